package com.fenvonor.tools.lang.process;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.io.Closeables;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.lang.process.thread.OutputRedirector;
import com.fenvonor.tools.util.ValueWaiter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.SwingUtilities;

/** This class wraps around java.lang.Process to support <code>STDIN</code>/<code>STDOUT</code>/
 * <code>STDERR</code>. Moreover the use of a timeout is supported, <code>start()</code> and
 * <code>joinProcess()</code> methods are present and it is guarding against wrong usage by throwing
 * exceptions.
 * Additionally <code>getExitCode()</code> returns the exit value of the process.
 *
 * <p>A simple method to start a process could look as follows: <br>
 * <code><pre>
 * ...
 * VProcess p = new VProcess(command);
 * p.start();
 * p.joinProcess();
 * ...</pre></code>
 * Here it has to be noted, that <code>joinProcess()</code>
 * should only be called after <code>start()</code> was called. <code>start()</code> returns
 * instantly. <br>
 * Throwing some kind of Exception or returning a certain state is up to <code>joinProcess()</code>.
 *
 * <p><code>joinProcess()</code> checks if it is called from the EDT and throws a
 * <code>java.lang.IllegalStateException</code> in that case, unless this check is suppressed.
 */
public class VProcess implements VProcessConstants {

    /** The logger. */
    private static Logger logger = LoggerFactory.getInstance("jx.util.process.vprocess");
    
    // this objects are used in methods to notify the ValueWaiter of Job completion states
    private static final Object[] PROCESS_END_STATES = {STATE_FINISHED, STATE_ABORTED};
            
    /** The command String */
    protected String cmd;
    
    /** Working directory if one is set. */
    String dir;
    
    /**
     * Set by RunThread while the process runs. It is cleared when the run ends or is aborted.
     */
    Process process;
    
    /** Stream for <code>STDOUT</code> output.
     * If this is <code>null</code>, <code>STDOUT</code> will proceeded with <code>System.out</code>.
     */
    protected OutputStream out;
    
    /** Stream for <code>STDERR</code> output.
     * If this is <code>null</code>, <code>STDERR</code> will proceeded with <code>System.err</code>.
     */
    protected OutputStream err;

    private boolean suppressAWTEDTCheck;

    /** This waiter is in waiting state for joinProcess method. Stored values can be either
     * FINISHED or ABORTED. The value is pre-initialized with INITIALIZED.
     */
    final ValueWaiter join_waiter;
    
    /** Exit code of the process, <code>-1</code> if not finished normally. */
    int exit_value;
    
    /** The thread running the process */
    Thread thread;

    /**
     * ProcessTimeout, unit: milliseconds Default = 0 for no timeout
     */
    long timeout;
    
    /** Declaration of arguments to call the command. */
    private String[] args;

    /** TRUE when timeout occured. */
    protected boolean timedout;

    /** TRUE when process aborted. */
    protected boolean aborted;

    /**
     * Creates a new VProcess with out STDOUT and STDERR redirect.
     * @param cmd the command
     */
    public VProcess(String cmd) {
        this(cmd, null, null);
    }

    /**
     * Creates a new VProcess starting from given working directory with out STDOUT and STDERR redirect.
     * @param cmd the command
     * @param dir working directory
     */
    public VProcess(String cmd, String dir) {
        this(cmd, dir, null);
    }

    /**
     * Creates a new VProcess
     * @param cmd the command
     * @param out the piped out stream or null
     */
    public VProcess(String cmd, OutputStream out) {
        // The same stream receives both STDOUT and STDERR.
        this(cmd, null, out, out);
    }

    /**
     * Creates a new VProcess starting from given working directory.
     * @param cmd the command
     * @param dir the working directory or <code>null</code>
     * @param out the piped out stream or <code>null</code>
     */
    public VProcess(String cmd, String dir, OutputStream out) {
        this(cmd, dir, out, out);
    }

    /**
     * Creates a new VProcess
     * @param cmd the command
     * @param dir the working directory or <code>null</code>
     * @param out the piped out stream or <code>null</code>
     * @param err the piped err stream or <code>null</code>
     */
    public VProcess(String cmd,
                    String dir,
                    OutputStream out,
                    OutputStream err) {

        setCommand(cmd);

        this.out = out;
        this.err = err;
        this.suppressAWTEDTCheck = false;
        // Stays -1 until a run finishes normally.
        this.exit_value = -1;
        this.timeout = 0;

        this.timedout = false;
        this.aborted = false;

        if (dir != null) {
            setDir(dir);
        }
        
        join_waiter = new ValueWaiter(STATE_INITIALIZED);
    }

    /**
     * Creates a new VProcess with out STDOUT and STDERR redirect.
     * @param cmdArray String array containing the commands and arguments
     */
    public VProcess(String[] cmdArray) {
        this(cmdArray, null, null);
    }

    /**
     * Creates a new VProcess
     * @param cmdArray String array containing the commands and arguments
     * @param dir the working directory or <code>null</code>
     * @param out the piped out stream or <code>null</code>
     */
    public VProcess(String[] cmdArray,
                    String dir,
                    OutputStream out) {
        this(cmdArray, dir, out, out);
    }

    /**
     * Creates a new VProcess
     * @param cmdArray String array containing the commands and arguments
     * @param dir the working directory or <code>null</code>
     * @param out the piped out stream or <code>null</code>
     * @param err the piped err stream or <code>null</code>
     */
    public VProcess(String[] cmdArray,
                    String dir,
                    OutputStream out,
                    OutputStream err) {

        setArgs(cmdArray);

        this.out = out;
        this.err = err;
        
        this.suppressAWTEDTCheck = false;
        this.exit_value = -1;
        this.timeout = 0L;

        this.timedout = false;
        this.aborted = false;
        
        if (dir != null) {
            setDir(dir);
        }
        
        join_waiter = new ValueWaiter(STATE_INITIALIZED);
    }

    /**
     * Joins trimmed arguments with spaces and quotes any argument containing a space unless it is
     * already wrapped in quotes. For example, {"ls", " my dir "} gives: ls "my dir".
     */
    private static String getCmdLine(String[] args) {
        StringBuffer sb = new StringBuffer();

        for (int n = 0; n < args.length; n++) {
            String s = args[n].trim();
            if (sb.length() > 0) {
                sb.append(" ");
            }
            
            boolean needsQuotes = (s.indexOf(' ') > -1 && (!s.startsWith("\"") || !s.endsWith("\"")));
            if (needsQuotes) {
                sb.append('"');
            }
            
            sb.append(s);
            
            if (needsQuotes) {
                sb.append('"');
            }
        }

        return sb.toString();
    }

    /** Set the working directory. */
    public void setDir(String dir) {
        
        if (dir == null || dir.trim().length() == 0) {
            this.dir = null;
            return;
        }

        // A trailing separator is appended before the checks. A blank path clears the working
        // directory instead.
        if (!dir.endsWith("\\") && !dir.endsWith("/")) {
            dir = dir + File.separator;
        }

        File test = new File(dir);
        if (!test.isDirectory()) {
            throw new IllegalArgumentException("file not a dir: " + dir);
        }
        if (!test.exists()) {
            throw new IllegalArgumentException("directory not found:" + (dir));
        }

        this.dir = dir;
    }

    /** Get the working directory. */
    public String getDir() {
        return this.dir;
    }

    /**
     * Setzt einen neuen Befehl
     * @param cmd the command
     */
    public void setCommand(String cmd) {
        if (cmd == null || cmd.trim().length() == 0) {
            throw new IllegalArgumentException("cmd not defined");
        }

        this.cmd = cmd;
    }

    /**
     * Set the command with the argument declarations.
     * @param args String array containing commands and arguments
     */
    public void setArgs(String[] args) {
        if (args == null || args.length == 0) {
            throw new IllegalArgumentException("args not defined");
        }

        // The array is kept by reference, not copied.
        this.args = args;

        // analyze command for null objects
        for (int n = 0; n != args.length; n++) {
            if (args[n] == null) {
                // The message lists every element, for example "illegal null argument: [ls]
                // [null]".
                String msg = "illegal null argument:";
                for (int m = 0; m != args.length; m++) {
                    msg = msg + " [" + args[m] + "]";
                }

                throw new NullPointerException(msg);
            }
        }
    }

    public String getCommand() {
        // The string command wins. The array constructors leave cmd null, so the joined array is
        // returned instead.
        if (this.cmd != null) {
            return this.cmd;
        }
        if (this.args != null) {
            return getCmdLine(this.args);
        }
        return null;
    }

    /** Starts the process. This method will not wait for process to finish but return immediately.
     * The thread is not a daemon thread. To cancel the process call
     * <code>abortProcess()</code>.
     */
    public synchronized void start() throws Exception {
        // runBody clears both fields when a run ends, so a VProcess can be started again
        // afterwards.
        if (process != null || thread != null) {
            throw new VProcessException("process " + this.getCommand() + " already running");
        }

        timedout = false;
        aborted = false;
        // Resetting to INITIALIZED keeps joinProcess from seeing the end state of an earlier run.
        join_waiter.setValue(VProcess.STATE_INITIALIZED);
        
        // Starts the thread and runs it
        thread = new RunThread();
        thread.start();
    }

    /** Return the state the VProcess is in. Can be one of
     * {@link #STATE_ABORTED}, {@link #STATE_FINISHED}, {@link #STATE_INITIALIZED}
     * @return one of state Strings
     */
    public String getState() {
        // VProcess never stores RUNNING, so a running process reports INITIALIZED.
        return join_waiter.getValue().toString();
    }

    /** Return the exit Code of the process.
     * @return The returned value is the exit code or <code>-1</code> when the process did not
     *         finish normally.
     */
    public int getExitCode() {
        return this.exit_value;
    }

    /** Waits without timeout until the process has ended.
     * Returns a <code>boolean</code> value for the state:
     * <ul>
     *   <li><code>true</code>  = <code>STATE_FINISHED</code>
     *   <li><code>VProcessAbortedException</code> = <code>STATE_ABORTED</code>
     * </ul>
     *
     * @see #joinProcess(long)
     *
     */
    public boolean joinProcess() throws InterruptedException, Exception {
        return joinProcess(0);
    }

    /** This method acts like {@link #joinProcess()}, but a timeout is added. The process will not be
     *  killed, so this is only a catch statement. To use a killing timeout use {@code timeout}.
     *  @param timeout_milli The timeout value in milliseconds. 0 for no timeout.
     */
    public boolean joinProcess(long timeout_milli) throws InterruptedException, Exception {
        // Blocking the event dispatch thread would freeze the UI.
        assertNotAWTThread();

        // wait until the process has finished or aborted, or the timeout elapsed
        Object state = join_waiter.waitForValues(PROCESS_END_STATES, timeout_milli);

        // no end state was reached, use the current state
        if (state == null) {
            // No end state arrived in time. The result is false unless an end state was set just
            // now.
            state = join_waiter.getValue();
        }

        // if we are aborted by any way, at least throw an exception
        if (STATE_ABORTED.equals(state)) {
            throw new VProcessAbortedException("aborted '" + getCommand() + "'");
        }

        return STATE_FINISHED.equals(state);
    }

    /**
     * Called when the process thread finishes either normally or with an exception.
     * The superclass implementation does nothing.
     */
    public void processFinished(Throwable throwable) {
    }

    /**
     * Throws an IllegalStateException when called from the AWT event dispatch thread, unless
     * this check is suppressed.
     */
    private void assertNotAWTThread() {
        if (!suppressAWTEDTCheck) {
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    throw new IllegalStateException(
                        "Method can not be called from AWTEventDispatchThread.");
                }
            }
            catch (InternalError e) {
                // AWT not usable, the check is skipped
                handleError(e);
            }
            catch (NoClassDefFoundError e) {
                handleError(e);
            }
        }
    }

    private void handleError(Error e) {
        if (logger.debugIsEnabled()) {
            logger.debug("checking for AWT EDT thread failed! ", e);
        }
    }

    /**
     * Aborts the process. This destroys the process and closes its IO-Streams.
     */
    public void abortProcess() throws Exception {
        // Set before the process is destroyed, so runBody keeps exit_state ABORTED once waitFor
        // returns.
        aborted = true;

        // gc hack
        Process p = process;
        if (p != null) {
            freeResources(p);
            p = null;
            process = null;
        }
        
    }

    /**
     * Returns the timeout value.
     * @return Returns the time in milliseconds to wait for the process to finish before it is
     *         aborted.
     */
    public long getTimeout() {
        return this.timeout;
    }

    /**
     * Sets the timeout value. If the process has not finished within this time after
     * {@link #start()}, it is aborted.
     *
     * @param timeout The time in milliseconds to wait for the process to finish. A "0" value means
     *                no timeout.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isSuppressAWTEDTCheck() {
        return suppressAWTEDTCheck;
    }

    public void setSuppressAWTEDTCheck(boolean suppressAWTEDTCheck) {
        this.suppressAWTEDTCheck = suppressAWTEDTCheck;
    }
    
    /** TRUE when process timed out. */
    public boolean isTimedOut() {
        return timedout;
    }
    
    /** set the process to run into timeout state. */
    void timedOut() throws Exception {
        // Set before aborting, so isTimedOut is already true when joinProcess wakes with ABORTED.
        timedout = true;
        this.abortProcess();
    }

    protected static void freeResources(Process p) {
        if (logger.debugIsEnabled()) {
            logger.debug("free process resources... - " + p);
        }
        if (p != null) {
            // destroy makes waitFor in runBody return. The streams are closed afterwards to
            // release their handles.
            p.destroy();
            Closeables.close(p.getOutputStream());
            Closeables.close(p.getInputStream());
            Closeables.close(p.getErrorStream());
        }
    }
    
    /**
     * creates TimeoutThread for process only if process.timeout > 0.
     * 
     * @return The created Thread or <code>null</code>.
     */
    static TimeoutThread createAndStartTimeoutThread(VProcess process) throws InterruptedException {
        TimeoutThread timeout_thread = null;
        
        // A zero or negative timeout starts no watcher.
        if (process.timeout > 0) {
            // Polls every 80 ms until the watcher is alive. For example, timeout 1000 gives
            // tryCount 12, so it throws after 13 sleeps, about 1 s.
            long tryCount = (process.timeout / 80) ;
            int n = 0;
            timeout_thread = new TimeoutThread(process, logger);
            timeout_thread.start();
            while (!timeout_thread.isAlive()) {
                if (n > tryCount) {
                    throw new RuntimeException("Timeout " + process.timeout + " reached");
                }
                Thread.sleep(80);
                n++;
            }
        }
        return timeout_thread;
    }

    void logCommand() {
        if (logger.debugIsEnabled()) {
            logger.debug("Execute command: " + this.cmd + "; arguments: "
                + StringTool.toString(this.args, " "));
        }
    }
    
    void logExitCode() {
        if (logger.debugIsEnabled()) {
            logger.debug("Executed command: " + this.cmd + "; exitCode: "
                + Integer.toString(getExitCode()));
        }
    }


    class RunThread extends Thread {

        /**
         * Stays ABORTED unless runBody sees a normal end, so any exception reports ABORTED.
         */
        String exit_state = STATE_ABORTED;

        public RunThread() {
            super("VProcess RunThread");
        }

        @Override
        public void run() {
            OutputRedirector err_redir = null;
            OutputRedirector out_redir = null;
            OutputRedirector in_redir = null;
            Throwable t = null;

            logCommand();

            try {
                // Ausführen des Programms
                if (dir != null) {
                    // The array form passes each argument unsplit, while Runtime.exec splits the
                    // string form on whitespace.
                    if (cmd != null) {
                        process = Runtime.getRuntime().exec(cmd, null, new File(dir));
                    }
                    else {
                        process = Runtime.getRuntime().exec(args, null, new File(dir));
                    }
                }
                else {
                    if (cmd != null) {
                        process = Runtime.getRuntime().exec(cmd, null);
                    }
                    else {
                        process = Runtime.getRuntime().exec(args, null);
                    }
                }

                // create all OutputRedirectors
                err_redir =
                    new OutputRedirector("err", process.getErrorStream(), err != null ? err : System.err, false);
                out_redir =
                    new OutputRedirector("out", process.getInputStream(), out != null ? out : System.out, false);
                try {
                    // Probes System.in. An IOException means no usable stdin, and the process then
                    // gets no input redirector.
                    System.in.available();
                    // maybe these Streams are not available... which would lead to an exception!
                    in_redir = new OutputRedirector("in", System.in, process.getOutputStream(), true);
                }
                catch (IOException e) { // ignore all
                }

                // wait for the process to end
                this.runBody();
            }
            catch (Throwable e) {
                if (e instanceof ThreadDeath) {
                    throw ((ThreadDeath)e);
                }
                logger.error("RunThread failed:" + e, e);
                t = e;
            }
            finally {
                // The nested finally blocks make sure every redirector is finished even if an
                // earlier one throws. They also make sure joiners are always released and
                // processFinished is always called. After a normal end the output is copied for
                // 5 s at most in all; an aborted process's output is not waited for.
                long deadline = aborted ? 0 : System.currentTimeMillis() + 5000;
                try {
                    if (err_redir != null) {
                        err_redir.finishThread(deadline);
                        err_redir = null;
                    }
                }
                finally {
                    try {
                        if (out_redir != null) {
                            out_redir.finishThread(deadline);
                            out_redir = null;
                        }
                    }
                    finally {
                        try {
                            if (in_redir != null) {
                                in_redir.finishThread(deadline);
                                in_redir = null;
                            }
                        }
                        finally {
                            try {
                                // Cleared here too, as a launch that throws never reaches runBody.
                                thread = null;
                                // Set only after the redirectors are finished. This releases every
                                // joinProcess call.
                                join_waiter.setValue(exit_state);
                                logExitCode();
                            }
                            finally {
                                // Runs last; t is null after a normal run.
                                processFinished(t);
                            }
                        }
                    }
                }
            }
        }

        public void runBody() throws Exception {
            // Reset so a repeated start does not report the exit code of the previous run.
            exit_value = -1;
            TimeoutThread timeout_thread = null;

            try {
                // start the timeout thread
                timeout_thread = createAndStartTimeoutThread(VProcess.this);
                
                // final try and waiting for process
                process.waitFor();
                
                // only if the process was not aborted it finished successfully
                if (!aborted) {
                    // abortProcess sets aborted before destroying, so a destroyed process ends as
                    // ABORTED.
                    exit_state = STATE_FINISHED;
                }
            }
            finally {
                // gc hack
                Process p = process;
                if (p != null) {
                    // call exit value only if <code>STATE_FINISHED</code>,
                    // because otherwise the process may not have terminated
                    if (exit_state.equals(STATE_FINISHED)) {
                        // exitValue throws IllegalThreadStateException for a process that has not
                        // terminated.
                        exit_value = p.exitValue();
                    }

                }
                process = null;
                p = null;
                if (timeout_thread != null) {
                    // Stops the watcher when the process ended before the timeout.
                    timeout_thread.interrupt();
                }
                // Clearing thread allows start to be called again.
                thread = null;
            }
        }
    }

}
