package com.fenvonor.tools.lang.process;

/**
 * The state strings are compared with equals and held by the join waiter. VProcess itself only
 * sets INITIALIZED, FINISHED and ABORTED.
 */
public interface VProcessConstants {

    /** <code>STATE_INITIALIZED</code> state
     * <p>In this state the Process will not be running.
     */
    public static final String STATE_INITIALIZED = "INITIALIZED";

    /** <code>STATE_RUNNING</code> state
     * <p>The process is running.
     */
    public static final String STATE_RUNNING = "RUNNING";

    /** <code>STATE_FINISHED</code> state
     * <p>In this state the Process has completed but no error occured.
     */
    public static final String STATE_FINISHED = "FINISHED";

    /** <code>STATE_ABORTED</code> state
     * <p>In this state any error has occured (including external abort) and the process has aborted.
     */
    public static final String STATE_ABORTED = "ABORTED";

    /** Identifier for <code>STDOUT</code>. */
    public static final int STD_OUT = 0;

    /** Identifier for <code>STDERR</code>. */
    public static final int STD_ERR = 1;

}
