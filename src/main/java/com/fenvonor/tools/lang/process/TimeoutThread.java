package com.fenvonor.tools.lang.process;

import com.fenvonor.tools.control.log.Logger;

/**
 * Aborts a {@link VProcess} when it does not finish within its timeout.
 */
public class TimeoutThread extends Thread {
    
    /** The process. */
    private final VProcess process;
    
    /** The logger.  */
    private final Logger logger;

    /**
     * Creates a new TimeoutThread
     * @param process the process to watch
     * @param logger the logger
     */
    public TimeoutThread(VProcess process, Logger logger) {
        super("VProcess Timeout");
        this.process = process;
        this.logger = logger;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        try {
            //  join until time is over
            if (!process.joinProcess(process.timeout)) {
                process.timedOut();
            }
        }
        catch (InterruptedException ie) {
            // the process ended before the timeout was reached
        }
        catch (Throwable t) {
            // ThreadDeath is rethrown so that Thread.stop still ends this thread.
            if (t instanceof ThreadDeath) {
                throw ((ThreadDeath)t);
            }
            // An abort before the timeout arrives here as VProcessAbortedException and is not
            // logged.
            if (!(t instanceof VProcessAbortedException)) {
                logger.error("TimeoutThread failed:" + t, t);
            }
        }
    }
}
