/*
 * Runs the CustomUninstall and ValbezaUninstaller programs in child JVMs against a temporary
 * installation made before each test; that folder is both working directory and user.home. The
 * instructions file mixes preference removal, script-line removal, commands that fail and succeed,
 * a manifest move and empty-folder deletion, and assertUninstalled checks the files, console
 * output and customUninstall.log left afterwards. Windowed runs start this class's main, which
 * clicks the first button of each new frame or dialog and then calls the named program's main. The
 * last test builds CustomUninstall in this JVM to check the system property it sets.
 */
package com.valbeza.JExpress.Uninstaller;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Both uninstaller programs on an instructions file, through the host stand-in. */
public class UninstallerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The temporary root, set in makeAnInstallation; file and read resolve their names against it.
     */
    private File dir;

    /** Probe: clicks the first button of each window the program opens, then runs the program's main. */
    public static void main(String[] args) throws Exception {
        // Polls the open windows every 200 ms until interrupted; the daemon flag keeps it from
        // holding the JVM open.
        Thread clicker = new Thread() {
            public void run() {
                // Remembers clicked windows so one that stays on screen is clicked only once.
                List<Window> clicked = new ArrayList<Window>();
                while (true) {
                    for (final Window w : Window.getWindows()) {
                        if (w.isShowing() && (w instanceof JFrame || w instanceof JDialog) && !clicked.contains(w)) {
                            // Only windows that contain a button are marked as clicked, so a
                            // window whose button appears later is tried again.
                            final JButton button = findButton(w);
                            if (button != null) {
                                clicked.add(w);
                                // The click runs on the event dispatch thread; "click <text>" is
                                // printed first, and the tests look for it in stdout.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        System.out.println("click " + button.getText());
                                        button.doClick();
                                    }
                                });
                            }
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        clicker.setDaemon(true);
        clicker.start();
        // args[0] names the program and the rest become its arguments; the cast to Object passes
        // the array as one argument instead of spreading it as varargs.
        Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }

    /**
     * Depth-first search that returns the first JButton in component order, or null when there is
     * none.
     */
    static JButton findButton(Component c) {
        if (c instanceof JButton) {
            return (JButton) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JButton b = findButton(child);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private File file(String name, String text) throws Exception {
        File f = new File(dir, name);
        // Creates parent folders for nested names such as app/META-INF/MANIFEST.MF.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    @Before
    public void makeAnInstallation() throws Exception {
        dir = tmp.getRoot();
        // Sits in user.home because run sets that to this folder; only app/key should be removed.
        file(".com.fenvonor.jivex.properties", "app/key=1\nkeep/key=2\n");
        // "rm -rf /tmp/app" appears twice, once padded with spaces, next to a longer line with the
        // same start, so only whole trimmed lines may be removed.
        file("start.sh", "a\n  rm -rf /tmp/app  \nrm -rf /tmp/app/x\nrm -rf /tmp/app\nb\n");
        file("app/META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
        // "empty" holds only folders and must vanish completely, while "kept" has a file, so only
        // kept/none/deeper and kept/none may go.
        new File(dir, "empty/a/b").mkdirs();
        new File(dir, "empty/c").mkdirs();
        file("kept/sub/data.txt", "x");
        new File(dir, "kept/none/deeper").mkdirs();
        // The second prefsDelete lacks a key and must fail without stopping the run; the first
        // tryExec names a missing program, which must be logged while the rest still runs.
        file("instructions", "# uninstall\n"
                + "prefsDelete USER app/key\n"
                + "prefsDelete User\n"
                + "removeScriptLine start.sh \"rm -rf /tmp/app\"\n"
                + "tryExec /no/such/program\n"
                + "tryExec sh -c \"echo done > marker\"\n"
                + "deleteManifest app\n"
                + "deleteEmptyDir empty\n"
                + "deleteEmptyDir kept\n");
    }

    private void assertUninstalled(Jvm r) throws Exception {
        assertEquals(r.err, 0, r.exitCode);
        // Saving properties writes a "#" comment header, so comment lines are removed before
        // comparing what is left.
        assertEquals("keep/key=2", read(".com.fenvonor.jivex.properties").replaceAll("(?m)^#.*\n", "").trim());
        // The argument error goes to stderr, yet the exit code is still 0.
        assertTrue(r.err, r.err.contains("prefsDelete failed - wrong number of arguments"));
        // Both exact copies are gone, the padded one as well, while "rm -rf /tmp/app/x" stays.
        assertEquals("a\nrm -rf /tmp/app/x\nb\n", read("start.sh"));
        // The backup keeps the original text, padding included.
        assertTrue(read("start.sh.bak").contains("  rm -rf /tmp/app  \n"));
        assertTrue(r.out, r.out.contains("Executing command /no/such/program"));
        assertTrue(r.out, r.out.contains("Executing command sh"));
        // The quoted part must reach sh as one argument, or the echo would not write "done" to
        // marker.
        assertEquals("done\n", read("marker"));
        // deleteManifest moves app/META-INF to app/JExpress/META-INF with its content unchanged.
        assertFalse(new File(dir, "app/META-INF").exists());
        assertEquals("Manifest-Version: 1.0\n", read("app/JExpress/META-INF/MANIFEST.MF"));
        assertFalse(new File(dir, "empty").exists());
        assertTrue(new File(dir, "kept/sub/data.txt").isFile());
        assertFalse(new File(dir, "kept/none").exists());
        String log = read("customUninstall.log");
        // The failure of the missing program is written to the log in the working folder.
        assertTrue(log, log.contains("java.io.IOException: Cannot run program \"/no/such/program\""));
    }

    private Jvm run(Class<?> program, String... args) throws Exception {
        // Working folder and user.home are both the installation, so relative paths and the prefs
        // file resolve there.
        return Jvm.run(dir, Arrays.asList("-Duser.home=" + dir), program, args);
    }

    @Test
    public void customUninstallQuietRunsEveryCommand() throws Exception {
        // With -q no window opens and every command runs at once.
        Jvm r = run(CustomUninstall.class, "-q", "instructions");
        assertUninstalled(r);
        // Without debug the log has no runInternalCommand lines.
        assertFalse(read("customUninstall.log").contains("runInternalCommand removeScriptLine"));
    }

    @Test
    public void customUninstallWindowRunsOnClickAndDebugLogs() throws Exception {
        // Runs through this class's main so the clicker presses the Uninstall button; debug adds
        // runInternalCommand lines to the log.
        Jvm r = Jvm.run(dir, Arrays.asList("-Duser.home=" + dir, "-Ddebug=true", "-Dautoexit=true"), UninstallerTest.class,
                CustomUninstall.class.getName(), "instructions");
        assertTrue(r.out, r.out.contains("click Uninstall"));
        assertUninstalled(r);
        // The logged line has two spaces between the command name and its arguments.
        assertTrue(read("customUninstall.log").contains("runInternalCommand removeScriptLine  start.sh rm -rf /tmp/app"));
    }

    @Test
    public void valbezaUninstallerQuietAndWindowedEndByThemselves() throws Exception {
        assertUninstalled(run(ValbezaUninstaller.class, "-q", "instructions"));
        // The quiet run changed the installation, so it is built again; marker is deleted because
        // makeAnInstallation does not rewrite it and the second run must create it anew.
        makeAnInstallation();
        new File(dir, "marker").delete();
        Jvm r = Jvm.run(dir, Arrays.asList("-Duser.home=" + dir, "-Dcom.fenvonor.jivex.installer.debuglog=true"), UninstallerTest.class,
                ValbezaUninstaller.class.getName(), "instructions");
        assertTrue(r.out, r.out.contains("click Uninstall"));
        assertUninstalled(r);
        // The debuglog property makes the program log "end of main".
        assertTrue(read("customUninstall.log").contains("end of main"));

        // without a display the uninstaller can't be built, and main still ends
        r = Jvm.run(dir, Arrays.asList("-Duser.home=" + dir, "-Djava.awt.headless=true"), ValbezaUninstaller.class, "-q", "instructions");
        assertEquals(r.err, 0, r.exitCode);
        // The HeadlessException is written to the log while the exit code stays 0.
        assertTrue(read("customUninstall.log").contains("java.awt.HeadlessException"));
    }

    @Test
    public void aPrefsFileThatFailsToLoadIsNotOverwritten() throws Exception {
        String prefs = "app/key=1\nbad=\\uZZZZ\nkeep/key=2\n";
        file(".com.fenvonor.jivex.properties", prefs);
        // Two deletes, so the file would be saved twice if a failed load were ignored.
        file("twice", "prefsDelete User none\nprefsDelete User app/key\n");
        Jvm r = run(CustomUninstall.class, "-q", "twice");
        assertEquals(r.err, 0, r.exitCode);
        // The file must stay byte for byte as written.
        assertEquals(prefs, read(".com.fenvonor.jivex.properties"));
    }

    @Test
    public void withoutInstructionsTheUsageIsShown() throws Exception {
        // Without an instructions file the usage goes to stderr and the log, and the exit code is
        // 0.
        Jvm r = run(CustomUninstall.class, "-q");
        assertEquals(0, r.exitCode);
        assertTrue(r.err, r.err.startsWith("usage: java [-Ddebug=true] -cp <classpath> com.valbeza.JExpress.Uninstaller.CustomUninstall"));
        assertTrue(read("customUninstall.log").startsWith("usage: java"));
        // In windowed mode the usage appears in a window whose OK button the clicker presses.
        r = Jvm.run(dir, Arrays.<String>asList(), UninstallerTest.class, CustomUninstall.class.getName());
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("click OK"));

        r = run(ValbezaUninstaller.class, "-q");
        assertEquals(0, r.exitCode);
        assertTrue(r.err, r.err.contains("usage: java -cp <classpath> com.valbeza.JExpress.Uninstaller.ValbezaUninstaller"));
        r = Jvm.run(dir, Arrays.<String>asList(), UninstallerTest.class, ValbezaUninstaller.class.getName());
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("click OK"));
    }

    @Test
    public void customUninstallMarksTheUninstallInThisJvm() throws Exception {
        // Uses an absolute quoted path, because this run's working folder is not the temporary
        // one.
        file("harmless", "deleteEmptyDir \"" + new File(dir, "empty") + "\"\n");
        // Cleared so the assertion proves the constructor set the property.
        System.clearProperty("jx.customUninstall");
        CustomUninstall u = new CustomUninstall(new File(dir, "harmless").getPath(), true, new String[] {""});
        u.dispose();
        // The property is set in this JVM, and the instructions have already run, since the empty
        // folder is gone.
        assertEquals("true", System.getProperty("jx.customUninstall"));
        assertFalse(new File(dir, "empty").exists());
    }
}
