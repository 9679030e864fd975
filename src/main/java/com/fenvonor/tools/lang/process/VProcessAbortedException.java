package com.fenvonor.tools.lang.process;

/**
 * joinProcess throws this when the run ended in the ABORTED state, including after a timeout.
 */
public class VProcessAbortedException extends VProcessException {

	private static final long serialVersionUID = -3495926016676002533L;

	/**
     * Creates a new VProcessAbortedException
     * @param msg String containing description of the exception
     */
    public VProcessAbortedException(String msg) {
        super(msg);
    }
}
