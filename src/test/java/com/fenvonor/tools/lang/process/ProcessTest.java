/*
 * Drives the process wrappers with real shell commands and temp scripts. It covers start, join,
 * exit codes, stream redirection, timeouts, aborts and restarting the same object, then output
 * capture, listener events and the parameter quoting helpers. Several tests time their runs to
 * show that a background child holding the pipes open delays a join only by a bounded amount. The
 * restart cases rely on a wrapper being reusable after setArgs, whatever state its previous run
 * ended in.
 */
package com.fenvonor.tools.lang.process;

import static org.junit.Assert.*;

import com.fenvonor.tools.lang.process.event.ProcessOutputEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void emptyStdin() {
        // the test runner's stdin would block VProcess's stdin probe
        System.setIn(new ByteArrayInputStream(new byte[0]));
    }

    private String script(String body) throws Exception {
        // Scripts go to a fresh temp file and are passed to sh by absolute path, so the working
        // directory does not matter.
        File f = tmp.newFile();
        FileWriter w = new FileWriter(f);
        w.write(body);
        w.close();
        return f.getAbsolutePath();
    }

    @Test
    public void vprocessRunsJoinsAndRedirectsStreams() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The command exits with 3, which must come back through getExitCode, while stdout and
        // stderr go to separate buffers.
        VProcess p = new VProcess(new String[] {"sh", "-c", "echo out; echo err >&2; exit 3"}, null, out, err);
        p.start();
        assertTrue(p.joinProcess());
        assertEquals(3, p.getExitCode());
        assertEquals(VProcessConstants.STATE_FINISHED, p.getState());
        assertEquals("out\n", out.toString());
        assertEquals("err\n", err.toString());

        // a background child keeps the pipes open: all output, then a single 5 s wait at most
        out.reset();
        p.setArgs(new String[] {"sh", script("sleep 15 &\necho started\nsleep 0.5\n")});
        long start = System.currentTimeMillis();
        p.start();
        assertTrue(p.joinProcess());
        long took = System.currentTimeMillis() - start;
        // The script itself takes 0.5 s. The 7000 ms limit leaves room for the bounded 5 s wait,
        // yet is far short of the 15 s sleep.
        assertTrue(took < 7000);
        assertEquals("started\n", out.toString());
    }

    @Test
    public void vprocessStringCommandRunsInItsDir() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VProcess p = new VProcess("pwd", tmp.getRoot().getAbsolutePath(), out);
        p.start();
        assertTrue(p.joinProcess());
        // The output is trimmed of its newline and compared with the canonical form of the folder.
        assertEquals(tmp.getRoot().getCanonicalPath(), out.toString().trim());
    }

    @Test
    public void vprocessTimeoutAbortsAndCanStartAgain() throws Exception {
        VProcess p = new VProcess(new String[] {"sleep", "10"});
        // A 300 ms timeout on a 10 s sleep must make joinProcess throw VProcessAbortedException,
        // mark the run as timed out and report exit code -1.
        p.setTimeout(300);
        long start = System.currentTimeMillis();
        p.start();
        try {
            p.joinProcess();
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            // expected
        }
        assertTrue(p.isTimedOut());
        assertEquals(-1, p.getExitCode());
        assertTrue(System.currentTimeMillis() - start < 5000);

        // a child that keeps the pipes open doesn't hold up the timeout
        p.setArgs(new String[] {"sh", script("sleep 15 & wait\n")});
        start = System.currentTimeMillis();
        p.start();
        try {
            p.joinProcess();
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            // expected
        }
        assertTrue(System.currentTimeMillis() - start < 2000);

        // With timeout 0, a short command finishes normally, and the timed-out flag from the
        // previous run is cleared.
        p.setArgs(new String[] {"true"});
        p.setTimeout(0);
        p.start();
        assertTrue(p.joinProcess());
        assertFalse(p.isTimedOut());
        assertEquals(0, p.getExitCode());
    }

    @Test
    public void vprocessAbortAndRestart() throws Exception {
        VProcess p = new VProcess(new String[] {"sleep", "10"});
        p.start();
        try {
            // A second start while the first run is still going is refused with VProcessException.
            p.start();
            fail("already running expected");
        } catch (VProcessException e) {
            // expected
        }
        // Gives the sleep time to launch before it is aborted.
        Thread.sleep(200);
        p.abortProcess();
        try {
            p.joinProcess();
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            assertEquals(VProcessConstants.STATE_ABORTED, p.getState());
        }
        p.setArgs(new String[] {"true"});
        p.start();
        assertTrue(p.joinProcess());
        assertEquals(0, p.getExitCode());

        // a failed launch ends ABORTED and the process can be started again
        p.setArgs(new String[] {"/no/such/tool"});
        p.start();
        try {
            p.joinProcess();
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            // expected
        }
        p.setArgs(new String[] {"true"});
        p.start();
        assertTrue(p.joinProcess());
    }

    @Test
    public void vprocessJoinIsRefusedOnTheEventThread() throws Exception {
        final VProcess p = new VProcess(new String[] {"true"});
        final List<Throwable> thrown = new ArrayList<Throwable>();
        // joinProcess on the Swing event thread must refuse with IllegalStateException. It is
        // caught inside the runnable because invokeAndWait would otherwise wrap it in
        // InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    p.joinProcess();
                } catch (Throwable t) {
                    thrown.add(t);
                }
            }
        });
        assertTrue(thrown.get(0) instanceof IllegalStateException);
    }

    @Test
    public void visusProcessCollectsOutputLinesAndNotifiesListeners() throws Exception {
        String s = script("echo \"Size: 1\"\necho \"Size: 42\"\necho \"dir=$(pwd) foo=$FOO\"\necho oops >&2\n");
        // The arguments are the program, the script, the working folder and an environment entry,
        // which the script echoes back.
        VisusProcess p = new VisusProcess("sh", s, tmp.getRoot().getAbsolutePath(), new String[] {"FOO=bar"});
        final List<String> events = new ArrayList<String>();
        p.addProcessOutputListener(new ProcessOutputListener() {
            public void processProcessOutputEvent(ProcessOutputEvent e) {
                // Listener calls take the list's lock because they need not arrive on the test
                // thread.
                synchronized (events) {
                    events.add(e.getOutputStream() + ":" + e.getLine());
                }
            }
        });
        p.start();
        assertTrue(p.joinProcess());
        assertEquals(0, p.getExitCode());
        // Stream index 0 holds the stdout lines and index 1 the stderr lines.
        assertEquals(Arrays.asList("Size: 1", "Size: 42", "dir=" + tmp.getRoot().getCanonicalPath() + " foo=bar"),
                Arrays.asList(p.getProcessOutput(0)));
        assertEquals("oops", p.getProcessOutput(1)[0]);
        // The search is case-insensitive and matches substrings, so "size: 4" matches "Size: 42";
        // stderr holds only "oops".
        assertTrue(p.processOutputContainsString(0, "size: 4"));
        assertFalse(p.processOutputContainsString(1, "size"));
        // Among the lines starting with "Size:", the last one wins, and the rest of that line
        // comes back trimmed: 42, not 1.
        assertEquals("42", p.getProcessOutputLastValueOf(0, "Size:"));
        assertTrue(events.contains("0:Size: 42"));
        assertTrue(events.contains("1:oops"));

        // each byte becomes the char of the same value
        VisusProcess bytes = new VisusProcess("sh", script("printf '\\374 M\\303\\274ller'"));
        bytes.start();
        assertTrue(bytes.joinProcess());
        // Octal 374 is byte 252 and becomes U+00FC. The two bytes 303 and 274 become two chars,
        // U+00C3 and U+00BC, not one decoded letter.
        assertEquals("\u00fc M\u00c3\u00bcller", bytes.getProcessOutput(0)[0]);
    }

    @Test
    public void visusProcessKillAbortsOffWindows() throws Exception {
        VisusProcess p = new VisusProcess("sleep", "10");
        p.start();
        Thread.sleep(300);
        // Killing a running sleep makes the join end aborted within its 5000 ms limit.
        p.killProcess();
        try {
            p.joinProcess(5000);
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            // expected
        }

        // a failed launch ends ABORTED and the process can be started again
        p = new VisusProcess("/no/such/tool", "");
        p.start();
        try {
            p.joinProcess(5000);
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            // expected
        }
        // The same object, after a failed launch, is started again and aborts again rather than
        // getting stuck.
        p.start();
        try {
            p.joinProcess(5000);
            fail("aborted expected");
        } catch (VProcessAbortedException e) {
            // expected
        }
    }

    @Test
    public void paramConverterEncodesDecodesAndParses() {
        String encoded = VProcessParamConverter.encodeParam("a b$c");
        // The space and the dollar sign are escaped with a backslash. Decoding reverses this and
        // also strips surrounding double quotes.
        assertEquals("a\\ b\\$c", encoded);
        assertEquals("a b$c", VProcessParamConverter.decodeParam(encoded));
        assertEquals("a b", VProcessParamConverter.decodeParam("\"a b\""));
        // A backslash in the input survives an encode and decode round trip.
        assertEquals("dir\\name", VProcessParamConverter.decodeParam(VProcessParamConverter.encodeParam("dir\\name")));
        // Splitting happens on whitespace that is outside quotes and not after a backslash, with
        // leading and trailing blanks ignored.
        assertEquals(Arrays.asList("x", "b c", "d e"), VProcessParamConverter.parseParams(" x \"b c\" d\\ e "));
    }
}
