/*
 * Launches a main class in a child JVM that uses the running JVM's java.home and class path, and
 * returns its exit code and its standard output and error as UTF-8 text. The two shorter run
 * overloads feed into the environment-map one, adding no variables or just DISPLAY. The child
 * reads stdin from /dev/null, while its output and error are drained on separate threads. A child
 * still alive after sixty seconds is killed and reported as an AssertionError.
 */
package com.fenvonor.testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Starts a main class in a new JVM on the test class path, as the README commands do. */
public class Jvm {

    /**
     * Set only by run; a Jvm made with new keeps 0 and null here.
     */
    public int exitCode;
    public String out;
    public String err;

    /**
     * No extra variables, so the child gets this JVM's environment unchanged.
     */
    public static Jvm run(File dir, List<String> jvmArgs, Class<?> main, String... args) throws Exception {
        return run(dir, Collections.<String, String>emptyMap(), jvmArgs, main, args);
    }

    /** Runs the main class with DISPLAY set to the given X display, unless it is null. */
    public static Jvm run(File dir, String display, List<String> jvmArgs, Class<?> main, String... args) throws Exception {
        // A null display adds nothing, so the child keeps whatever DISPLAY this JVM has, if any.
        return run(dir, display == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("DISPLAY", display),
                jvmArgs, main, args);
    }

    /** Runs the main class with the given environment variables set. */
    public static Jvm run(File dir, Map<String, String> env, List<String> jvmArgs, Class<?> main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // Same Java installation and class path as the test JVM, so the child sees the test
        // classes and their libraries.
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // JVM options must come before the class name; anything after it reaches main as a program
        // argument.
        cmd.addAll(jvmArgs);
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (dir != null) {
            pb.directory(dir);
        }
        // putAll overrides or adds variables; every other inherited variable stays as it was.
        pb.environment().putAll(env);
        Process p = pb.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        Jvm result = new Jvm();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Both pipes are drained at once; a full pipe left unread would block the child on
        // writing, and it would never end.
        Thread errReader = copy(p.getErrorStream(), err);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(p.getInputStream(), out).join(60000);
        errReader.join(60000);
        // If the process is still running after sixty more seconds, it is killed, and the message
        // holds the command and the output gathered so far.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("did not end: " + cmd + "\n" + out + err);
        }
        result.exitCode = p.exitValue();
        result.out = out.toString("UTF-8");
        result.err = err.toString("UTF-8");
        return result;
    }

    /**
     * Copies in 4096-byte chunks until read reports end of stream, then returns the started thread
     * so the caller can join it.
     */
    private static Thread copy(final InputStream in, final ByteArrayOutputStream to) {
        Thread t = new Thread() {
            public void run() {
                try {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        to.write(b, 0, n);
                    }
                } catch (Exception e) {
                    // the process ended
                }
            }
        };
        t.start();
        return t;
    }
}
