/*
 * Starts an Xvfb server on the first free display number from 90 up, for example ":90", for a
 * child JVM's DISPLAY; close stops it.
 */
package com.fenvonor.testutil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An Xvfb server of its own, with the given screens, e.g. "1280x1024x24" or "1280x1024x8 -cc 0". */
public class Xvfb implements AutoCloseable {

    public final String display;
    private final Process process;

    public Xvfb(String... screens) throws Exception {
        int n = 90;
        // A number counts as taken when its socket file or its lock file exists.
        while (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists()) {
            n++;
        }
        display = ":" + n;
        List<String> cmd = new ArrayList<String>(Arrays.asList("Xvfb", display, "-nolisten", "tcp"));
        for (int i = 0; i < screens.length; i++) {
            // Splitting at spaces turns extra options such as "-cc 0" into separate arguments.
            cmd.addAll(Arrays.asList(("-screen " + i + " " + screens[i]).split(" ")));
        }
        process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // Waits at most ten seconds for the socket; the constructor returns even if it never
        // appears.
        for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); i++) {
            Thread.sleep(100);
        }
    }

    public void close() {
        process.destroy();
    }
}
