package com.fenvonor.tools.lang;

/**
 * Diese Exception wird geworfen wenn ein Objekt unerwarteterweise nicht gefunden
 * wurde bzw. der Fehler erst beim Aufruf einer Methode zu Tage kommt. Diese
 * Exception ist also als RuntimeException implementiert.
 */
public class UnknownEntityException
extends RuntimeException {

    /**
     * Creates a new UnknownEntityException
     */
    public UnknownEntityException() {
        // Unchecked, so callers need not declare or catch it. The message stays null here.
        super();
    }

    /**
     * Creates a new UnknownEntityException
     * @param msg the message
     */
    public UnknownEntityException(String msg) {
        super(msg);
    }

}
