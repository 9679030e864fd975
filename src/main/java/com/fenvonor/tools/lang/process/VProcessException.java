package com.fenvonor.tools.lang.process;

import com.fenvonor.tools.lang.ChainedException;

/**
 * Checked exception for VProcess failures; start throws it while a run is still in progress. It
 * inherits the cause printing of ChainedException.
 */
public class VProcessException extends ChainedException {

    /**
     * Creates a new VProcessException
     */
    public VProcessException() {
        super();
    }

    /**
     * Creates a new VProcessException
     *
     * @param msg String containing description of the exception
     */
    public VProcessException(String msg) {
        super(msg);
    }

    /**
     * Creates a new VProcessException
     *
     * @param msg the error
     * @param t   the throwable, which may be null
     */
    public VProcessException(String msg, Throwable t) {
        super(msg, t);
    }

}
