package com.fenvonor.tools.lang;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Checked exception that also keeps its cause in its own field. The cause is printed after this
 * trace, once: printStackTrace adds it only where the standard trace has not printed it as the
 * Throwable cause. It is appended in toString.
 */
public class ChainedException extends Exception {
	
	private static final long serialVersionUID = 7386120050806151661L;
	/**
     * Instance that the exception is based on
     */
    private Throwable exception = null;
    /**
     * Creates a new ChainedException
     * Default constructor
     */
    public ChainedException() {
    	// Uses an empty message rather than null.
    	this("", null);
    }
    /**
     * Creates a new ChainedException
     * @param msg the error
     */
    public ChainedException(String msg) {
    	this(msg, null);
    }
    /**
     * Creates a new ChainedException
     * @param e the exception to chain up
     */
    public ChainedException(Throwable e) {
    	// e must not be null; its message becomes the message of this exception.
    	this(e.getMessage(), e);
    }
    /**
     * Creates a new ChainedException
     * @param msg the error
     * @param t the throwable, which may be null
     */
    public ChainedException(String msg, Throwable t) {
    	super(msg, t);
    	exception = t;
    }
    /**
     * Prints the stack trace of this instance and its root exception
     * @param s the stream to print to
     */
    @Override
    public void printStackTrace (PrintStream s) {
        super.printStackTrace(s);
        if (exception != null && exception != getCause()) {
            s.println("caused by: ");
            exception.printStackTrace(s);
        }
    }
    /**
     * Prints the stack trace of this instance and its root exception
     * @param s the stream to print to
     */
    @Override
    public void printStackTrace (PrintWriter s) {
        super.printStackTrace(s);
        if (exception != null && exception != getCause()) {
            s.println("caused by: ");
            exception.printStackTrace(s);
        }
    }
    /**
     * Prints the stack trace of this instance and its root exception
     * to System.err by default
     */
    @Override
    public void printStackTrace () {
    	// Goes through the PrintStream overload, so the cause is printed here as well.
    	printStackTrace(System.err);
    }
    /**
     * Returns a complete description of this instance and
     * its root exception
     * @return a description of this instance
     */
    @Override
    public String toString() {
        if (exception != null) {
            // Example: "ChainedException: x (caused by: java.io.IOException: y)".
            return super.toString() + " (caused by: " + exception.toString() + ")";
        }
        return super.toString();
    }
    /**
     * Returns the root exception
     * @return the root exception or null
     */
    public Throwable getNextExceptionInChain() {
    	// Returns the throwable passed to the constructor, or null.
    	return exception;
    }
}
