/*
 * Launches an external program on a background thread on top of VProcess, and exposes its state,
 * output lines and input stream. On Windows the constructors run init, which checks the command
 * and working directory and builds an argument array. Batch files, piped commands and forced cases
 * go through a doubled shell call. If init fails, or on other platforms, the run falls back to
 * executing the single command string. start spawns a RunThread that executes the process,
 * attaches one OutputConsumer each to stderr and stdout, waits under a timeout thread, records
 * exit state and code, then releases join_waiter. Consumers report each line through
 * handleNewOutput, which turns it into a ProcessOutputEvent for registered listeners; killProcess
 * ends the program by name through SystemProperties before calling abortProcess.
 */
package com.fenvonor.tools.lang.process;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.io.FileAccess;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.lang.process.event.ProcessOutputEvent;
import com.fenvonor.tools.lang.process.thread.OutputConsumer;
import com.fenvonor.tools.system.FilesystemProperties;
import com.fenvonor.tools.system.OSVersion;
import com.fenvonor.tools.system.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.event.EventListenerList;

/**
 * A process with extended handling.
 * Provides distinct Output-Streams for debugging and errorlevel.
 * works also with windows 9x.
 * <br><code>
 * <b>Attention:</b> if you want to process the data of the process-streams, you had to do that <br>
 * simultaneously to the lifetime of the thread, otherwise you will slow down the process <br>
 * because the buffers would be filled with data, which would stall <br><br>
 * The process-streams of this class are directly connected to the corresponding <br>
 * internal windows-streams.
 * </code>
 */
public class VisusProcess extends VProcess {
    static private Logger logger = LoggerFactory.getInstance("jx.util.process.visusprocess");

    /**
     * Path of the Windows shell program, resolved once by getWindowsShellCmd and shared by all
     * instances.
     */
    private static String shell = null;

    private String arguments = null;

    /**
     * Set once any of >, < or | appears in the command or arguments; init then routes the command
     * through the shell.
     */
    private boolean foundPipe;
    /**
     * Argument vector built by init; runProcess uses it only when cmdArrayOk is true.
     */
    private String[] commandArray = null;

    /**
     * Consumers of the process's stdout and stderr, created for each run in runProcess and cleared
     * by abortProcess; handleNewOutput tells the two streams apart by comparing against out.
     */
    private OutputConsumer out;

    private OutputConsumer err;

    /**
     * Passed to exec, where null means the child inherits this JVM's environment.
     */
    private String[] environment = null;

    /**
     * True only when init completed on Windows; it selects array exec over string exec in
     * runProcess.
     */
    private boolean cmdArrayOk = false;

    private String command;

    /**
     * When true, init routes the command through the shell even for plain executables.
     */
    private boolean forceShell = false;

    /**
     * Created on the first addProcessOutputListener call.
     */
    private EventListenerList listenerList = null;


    public VisusProcess(String cmd, String args) {
        this(cmd, args, (String[]) null, false);
    }

    public VisusProcess(String cmd, String args, String workdir) {
        this(cmd, args, workdir, (String[]) null, false);
    }

    public VisusProcess(String cmd, String args, String[] env) {
        this(cmd, args, env, false);
    }

    /**
     * The base command line handed to VProcess joins the trimmed command and arguments with one
     * space, so cmd and args must be non-null.
     */
    public VisusProcess(String cmd, String args, String[] env, boolean forceShell) {
        super(cmd.trim() + " " + args.trim());
        foundPipe = false;
        arguments = args.trim();
        command = cmd;

        this.forceShell = forceShell;

        // init runs only on Windows. A failure is logged, not thrown, and leaves cmdArrayOk false,
        // so runProcess falls back to the plain command string.
        if (OSVersion.isWindows()) {
            try {
                init();
                cmdArrayOk = true;
            } catch (Throwable e) {
                if (e instanceof ThreadDeath) {
                    throw ((ThreadDeath) e); // for stopping the thread
                }
                logger.error("init failed:" + e, e);
            }
        }

        // An environment array whose first entry is null is treated as absent, so the child
        // inherits the current environment.
        if (env != null && env.length > 0 && env[0] != null) {
            environment = env;
        }
    }

    public VisusProcess(String cmd, String args, String workdir, String[] env) {
        this(cmd, args, workdir, env, false);
    }

    /**
     * Same as the four-argument constructor, but passes workdir to VProcess so init can resolve
     * the command against it.
     */
    public VisusProcess(String cmd, String args, String workdir, String[] env, boolean forceShell) {
        super(cmd.trim() + " " + args.trim(), workdir);
        foundPipe = false;
        arguments = args.trim();
        command = cmd;

        this.forceShell = forceShell;

        if (OSVersion.isWindows()) {
            try {
                init();
                cmdArrayOk = true;
            } catch (Throwable e) {
                if (e instanceof ThreadDeath) {
                    throw ((ThreadDeath) e); // for stopping the thread
                }
                logger.error("init failed:" + e, e);
            }
        }

        if (env != null && env.length > 0 && env[0] != null) {
            environment = env;
        }
    }

    private void checkForPipe(String param) {
        if (!foundPipe) {
            // indexOf gives -1 for an absent character, so the sum equals -3 only when none of the
            // three occurs; any hit makes it larger.
            foundPipe = (param.indexOf('>') + param.indexOf('<') + param.indexOf('|')) != -3;
        }
    }

    /**
     * Validates the command and working directory, then fills commandArray. Throws IOException
     * when the command is undefined or the directory does not exist. With a directory set, it also
     * throws when the resolved file is missing.
     */
    private void init() throws Exception {
        if (!StringTool.isDefined(command)) {
            throw new IOException("No filename defined.");
        }
        if (StringTool.isDefined(dir) && !FileAccess.folderExists(dir)) {
            throw new IOException("Workdir " + dir + " is not a valid directory.");
        }

        String filename = command;

        File file = new File(command);

        // A relative command is resolved against dir; with no dir set, the name is kept as given
        // and its existence is not checked.
        if (!file.isAbsolute()) {
            file = new File(dir, command);
        }

        if (StringTool.isDefined(dir)) {
            if (!file.exists()) {
                throw new IOException("File " + file + " not found.");
            } else {
                filename = file.getAbsolutePath();
            }
        }

        if (!StringTool.isDefined(arguments)) {
            arguments = "";
        }

        checkForPipe(command);
        checkForPipe(arguments);

        filename = FileAccess.makeWindowsPath(filename);

        List<String> paramArray = VProcessParamConverter.parseParams(arguments);

        int basicCmdArraySize = 1;
        boolean isDosBatch = false;

        if (OSVersion.isWindows()) {
            // Quotes are removed and case is ignored before the .bat check, so "Run.BAT" counts.
            if (forceShell || (filename.replace("\"", "").toLowerCase().endsWith(".bat") || foundPipe)) {
                basicCmdArraySize = 5;
                isDosBatch = true;
            }
        }

        commandArray = new String[basicCmdArraySize + paramArray.size()];

        // For example, run.bat with arguments -a "b c" yields the shell, /q/c, the shell, /q/c,
        // the batch path, -a and b c, because parseParams drops the quotes on Windows.
        if (isDosBatch) {
            commandArray[0] = getWindowsShellCmd();
            commandArray[1] = "/q/c";
            commandArray[2] = getWindowsShellCmd();
            commandArray[3] = "/q/c";
            commandArray[4] = filename;
        } else {
            commandArray[0] = filename;
        }

        for (int f = 0; f < paramArray.size(); f++) {
            commandArray[basicCmdArraySize + f] = paramArray.get(f);
        }
    }

    /**
     * Searches each semicolon-separated entry of java.library.path for command.com on Windows 9x,
     * or cmd.exe otherwise, and falls back to the bare program name. The result is cached in shell
     * for the rest of the JVM's life.
     */
    public static String getWindowsShellCmd() {
        if (shell == null) {
            String shellPrgName = OSVersion.isWindows9x() ? "command.com" : "cmd.exe";
            String javaLibraryPath = System.getProperty("java.library.path");

            if (javaLibraryPath != null) {
                StringTokenizer tok = new StringTokenizer(javaLibraryPath, ";");

                while (tok.hasMoreTokens() && shell == null) {
                    String candidate = tok.nextToken() + File.separator + shellPrgName;
                    if (new File(candidate).isFile()) {
                        shell = candidate;
                    }
                }
            }
            if (shell == null) {
                shell = shellPrgName;
            }
        }
        return shell;
    }

    /**
     * kills the running process (on windows)
     * Same as killProcess( boolean lookForHiddenProc ) with flag set to false
     *
     * @throws Exception -
     */
    public void killProcess() throws Exception {
        killProcess(false);
    }

    /**
     * kills the running process.<br>
     *
     * @param lookForHiddenProc - set if true, underline "_" is inserted before filename
     * @throws Exception -
     */
    public void killProcess(boolean lookForHiddenProc) throws Exception {
        killProcess(lookForHiddenProc, 1);
    }

    /**
     * kills the running process.<br>
     * sometimes the process was again started by shells, so this method repeats the task.
     *
     * @param lookForHiddenProc - set if true, underline "_" is inserted before filename
     * @throws Exception -
     */
    public void killProcess(boolean lookForHiddenProc, int turns) throws Exception {

        // Reduces the command to the program path: the text inside a leading quote pair, or else
        // the text before the first space. For example, "C:\tools\run.exe" -x gives
        // C:\tools\run.exe and longName run.exe.
        String command = getCommand();
        if (command.startsWith("\"") && command.indexOf("\"", 1) > 0) {
            command = command.substring(1, command.indexOf("\"", 1));
        } else if (command.indexOf(" ") > 0) {
            command = command.substring(0, command.indexOf(" "));
        }

        String longName = command;
        if (longName.lastIndexOf(File.separatorChar) >= 0) {
            longName = longName.substring(longName.lastIndexOf(File.separatorChar) + 1);
        }

        String commandHidden = null;
        String longNameHidden = null;

        String shortNameHidden = null;

        // The hidden variant prefixes the file name with an underscore, for example
        // C:\tools\_run.exe. It is pursued only when the command contains a separator and that
        // file exists.
        if (lookForHiddenProc) {
            commandHidden = command;
            if (commandHidden.lastIndexOf(File.separatorChar) >= 0) {
                commandHidden = commandHidden.substring(0, commandHidden.lastIndexOf(File.separatorChar) + 1) + "_" + commandHidden.substring(commandHidden.lastIndexOf(File.separatorChar) + 1);

                if (!FileAccess.fileExists(commandHidden)) {
                    lookForHiddenProc = false;
                } else {
                    longNameHidden = commandHidden;
                    if (longNameHidden.lastIndexOf(File.separatorChar) >= 0) {
                        longNameHidden = longNameHidden.substring(longNameHidden.lastIndexOf(File.separatorChar) + 1);
                    }
                }
            } else {
                // a bare file name gives no hidden variant to look for
                lookForHiddenProc = false;
            }
        }

        String shortName = null;
        if (OSVersion.isWindows()) {
            // On Windows the short path form is killed too. Both names lose a trailing .exe, .ex
            // or .e and then a trailing dot, so run.exe becomes run.
            shortName = FilesystemProperties.winOS_getShortPath(command);

            if (shortName.lastIndexOf(File.separatorChar) >= 0) {
                shortName = shortName.substring(shortName.lastIndexOf(File.separatorChar) + 1);
            }

            if (longName.toLowerCase().endsWith(".exe")) {
                longName = longName.substring(0, longName.length() - 4);
            } else if (longName.toLowerCase().endsWith(".ex")) {
                longName = longName.substring(0, longName.length() - 3);
            } else if (longName.toLowerCase().endsWith(".e")) {
                longName = longName.substring(0, longName.length() - 2);
            }
            if (longName.toLowerCase().endsWith(".")) {
                longName = longName.substring(0, longName.length() - 1);
            }

            if (shortName.toLowerCase().endsWith(".exe")) {
                shortName = shortName.substring(0, shortName.length() - 4);
            } else if (shortName.toLowerCase().endsWith(".ex")) {
                shortName = shortName.substring(0, shortName.length() - 3);
            } else if (shortName.toLowerCase().endsWith(".e")) {
                shortName = shortName.substring(0, shortName.length() - 2);
            }
            if (shortName.toLowerCase().endsWith(".")) {
                shortName = shortName.substring(0, shortName.length() - 1);
            }

            if (lookForHiddenProc) {
                shortNameHidden = FilesystemProperties.winOS_getShortPath(commandHidden);

                if (shortNameHidden.lastIndexOf(File.separatorChar) >= 0) {
                    shortNameHidden = shortNameHidden.substring(shortNameHidden.lastIndexOf(File.separatorChar) + 1);
                }

                if (shortNameHidden.toLowerCase().endsWith(".exe")) {
                    shortNameHidden = shortNameHidden.substring(0, shortNameHidden.length() - 4);
                } else if (shortNameHidden.toLowerCase().endsWith(".ex")) {
                    shortNameHidden = shortNameHidden.substring(0, shortNameHidden.length() - 3);
                } else if (shortNameHidden.toLowerCase().endsWith(".e")) {
                    shortNameHidden = shortNameHidden.substring(0, shortNameHidden.length() - 2);
                }
                if (shortNameHidden.toLowerCase().endsWith(".")) {
                    shortNameHidden = shortNameHidden.substring(0, shortNameHidden.length() - 1);
                }
            }
        }

        // Every name is killed turns times, with the short names only on Windows. abortProcess
        // then stops the Java-side process and threads.
        for (int i = 0; i < turns; i++) {
            if (shortName != null) {
                SystemProperties.killProcess(shortName);
                if (lookForHiddenProc) {
                    SystemProperties.killProcess(shortNameHidden);
                }
            }
            SystemProperties.killProcess(longName);
            if (lookForHiddenProc) {
                SystemProperties.killProcess(longNameHidden);
            }
        }

        abortProcess();
    }

    @Override
    public void abortProcess() throws Exception {
        // The superclass error is held back so the consumer and run threads are still interrupted
        // and cleared; it is rethrown afterwards.
        Exception error = null;
        try {
            super.abortProcess();
        } catch (Exception e) {
            error = e;
        }

        if (err != null) {
            err.interrupt();
            err = null;
        }
        if (out != null) {
            out.interrupt();
            out = null;
        }
        if (this.thread != null) {
            this.thread.interrupt();
            this.thread = null;
        }

        if (error != null) {
            throw error;
        }
    }

    @Override
    public synchronized void start() throws Exception {
        // A second start is refused while a process or run thread still exists; both are cleared
        // at the end of a run.
        if (process != null || thread != null) {
            throw new VProcessException("process " + cmd + " already running");
        }

        timedout = false;
        aborted = false;

        // join_waiter is reset before the thread starts, so waiters see the new run rather than
        // the previous exit state.
        join_waiter.setValue(STATE_INITIALIZED);

        thread = new RunThread();
        thread.start();
    }


    /**
     * Subclasses may override this to supply their own consumer for each stream.
     */
    protected OutputConsumer createOutputConsumerThread(InputStream in) throws Exception {
        return new OutputConsumer(this, in);
    }


    public synchronized void handleNewOutput(OutputConsumer out, String line) {
        // Lines from the stdout consumer are tagged STD_OUT, and those from every other source
        // STD_ERR.
        int caller = (out == this.out) ? STD_OUT : STD_ERR;

        ProcessOutputEvent event = new ProcessOutputEvent(this);
        event.setOutputStream(caller);
        event.setLine(line);

        fireProcessOutputListenerProcessProcessOutputEvent(event);
    }

    /**
     * Returns the stream that feeds the child's standard input, or null before the process exists
     * or after runBody has ended.
     */
    public OutputStream getProcessInputStream() {
        OutputStream result = null;
        if (process != null) {
            result = process.getOutputStream();
        }
        return result;
    }

    /**
     * Returns null for an unknown stream id or when the matching consumer does not exist, for
     * example after abortProcess.
     */
    public String[] getProcessOutput(int whichStream) {
        switch (whichStream) {
        case STD_OUT:
            if (out != null) {
                return out.getOutputLines();
            }
            break;
        case STD_ERR:
            if (err != null) {
                return err.getOutputLines();
            }
            break;
        }
        return null;
    }

    /**
     * Returns false for an unknown stream id or a missing consumer, so false cannot tell an absent
     * key from absent output.
     */
    public boolean processOutputContainsString(int whichStream, String key) {
        switch (whichStream) {
        case STD_OUT:
            if (out != null) {
                return out.containsString(key);
            }
            break;
        case STD_ERR:
            if (err != null) {
                return err.containsString(key);
            }
            break;
        }
        return false;
    }

    /**
     * Delegates to the chosen consumer's getLastValueOf; returns null when the stream id is
     * unknown or the consumer is absent.
     */
    public String getProcessOutputLastValueOf(int whichStream, String key) {
        switch (whichStream) {
        case STD_OUT:
            if (out != null) {
                return out.getLastValueOf(key);
            }
            break;
        case STD_ERR:
            if (err != null) {
                return err.getLastValueOf(key);
            }
            break;
        }
        return null;
    }


    public synchronized void addProcessOutputListener(ProcessOutputListener listener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(ProcessOutputListener.class, listener);
    }


    public synchronized void removeProcessOutputListener(ProcessOutputListener listener) {
        if (listenerList == null) {
            return;
        }
        listenerList.remove(ProcessOutputListener.class, listener);
    }

    private void fireProcessOutputListenerProcessProcessOutputEvent(ProcessOutputEvent event) {
        if (listenerList == null) {
            return;
        }
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ProcessOutputListener.class) {
                ((ProcessOutputListener) listeners[i + 1]).processProcessOutputEvent(event);
            }
        }
    }


    public String getArguments() {
        return arguments;
    }

    @Override
    public String getCommand() {
        return command;
    }


    @Override
    public String toString() {
        // The exit code is shown only in the finished or aborted state.
        return "VisusProcess[" +
            ((getState().equals(STATE_FINISHED) || getState().equals(STATE_ABORTED)) ? "exitCode:" + getExitCode() + ";" : "") +
            "command:" + getCommand() + ";" +
            "arguments:" + getArguments() + ";" +
            "state:" + getState() + "]";
    }


    /**
     * process starter thread
     */
    protected class RunThread extends Thread {

        /**
         * Stays ABORTED when exec or stream setup fails, or when the aborted flag is set by the
         * time the wait ends.
         */
        String exit_state = STATE_ABORTED;

        public RunThread() {
            super("VisusProcess RunThread");

            setPriority(Thread.NORM_PRIORITY - 1);
        }

        @Override
        public void run() {
            try {
                runProcess();
            } catch (Throwable e) {
                if (e instanceof ThreadDeath) {
                    throw ((ThreadDeath) e); // for stopping the thread
                }
                logger.error("RunThread failed:" + e, e);
            }
        }

        private void runProcess() {
            err = null;
            out = null;
            try {
                logCommand();

                // Array exec passes each argument unsplit. The string path lets Runtime.exec split
                // on whitespace, and on Windows it prefixes a doubled shell call when the line
                // contains .bat followed by a space or starts with start.
                if (cmdArrayOk) {
                    if (dir != null) {
                        process = Runtime.getRuntime().exec(commandArray, environment, new File(dir));
                    } else {
                        process = Runtime.getRuntime().exec(commandArray, environment);
                    }
                } else {

                    String cmdTemp = cmd.toLowerCase();

                    if (OSVersion.isWindows()) {
                        if (cmdTemp.indexOf(".bat ") > 0 || cmdTemp.startsWith("start ")) {
                            if (OSVersion.isWindowsNTOrLater()) {
                                cmd = "cmd.exe /q/c cmd.exe /q/c " + cmd;
                            } else {
                                cmd = "command.com /q/c command.com /q/c " + cmd;
                            }
                        }
                    }
                    if (dir != null) {
                        process = Runtime.getRuntime().exec(cmd, environment, new File(dir));
                    } else {
                        process = Runtime.getRuntime().exec(cmd, environment);
                    }
                }
                // The error consumer is created before the output consumer, and both drain their
                // streams while waitFor blocks below.
                err = createOutputConsumerThread(process.getErrorStream());
                out = createOutputConsumerThread(process.getInputStream());

                runBody();
            } catch (Throwable e) {
                if (e instanceof ThreadDeath) {
                    throw ((ThreadDeath) e); // for stopping the thread
                }
                logger.error("RunThread failed:" + e, e);
            } finally {
                if (out != null) {
                    out.flush();
                }
                if (err != null) {
                    err.flush();
                }
                // Always reached, even when exec fails, so anyone waiting on join_waiter is
                // released and start accepts a new run.
                thread = null;
                join_waiter.setValue(exit_state);

                logExitCode();
            }
        }

        public void runBody() throws Exception {
            // exit_value stays -1 unless the exit state becomes FINISHED.
            exit_value = -1;
            TimeoutThread timeout_thread = null;

            try {
                timeout_thread = VProcess.createAndStartTimeoutThread(VisusProcess.this);

                try {
                    // An interrupt ends the wait early; the aborted flag, not the interrupt, then
                    // decides the exit state.
                    process.waitFor();
                } catch (InterruptedException ie) {
                }
                if (!aborted) {
                    exit_state = STATE_FINISHED;
                }
            } finally {
                Process p = process;
                if (p != null && exit_state.equals(STATE_FINISHED)) {
                    exit_value = p.exitValue();
                }

                // if aborted process-stream gets deleted and will be set to null...
                // the "join"-method has to check 2 variables to discover if the process
                // is running: 1 spot - 1 variable
                process = null;
                p = null;

                if (timeout_thread != null) {
                    // Stops the timeout watcher once the wait has ended, whether normally or cut
                    // short.
                    timeout_thread.interrupt();
                }
                thread = null;
            }
        }
    }

}
