/*
 * Runs PrefsTool, the prefs factories and WindowsPrefsFactory's main in child JVMs through
 * Jvm.run, then checks their output, exit codes and the files they leave. User prefs land in a
 * properties file under a temporary user.home. System prefs go to a fixed file under /opt, which
 * the before/after pair saves and restores around each test. This class's main is the probe the
 * child JVMs run. Windows runs set os.name and point registry.stub.dir at a folder tree whose
 * files hold the registry values.
 */
package com.fenvonor.jiveX.installer.util.prefs;

import static org.junit.Assert.*;

import com.fenvonor.jiveX.installer.util.prefs.factory.WindowsPrefsFactory;
import com.fenvonor.testutil.Jvm;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** PrefsTool, the prefs API on Linux, OSX and Windows, WindowsPrefsFactory main. */
public class PrefsTest {

    /**
     * System puts write to this real path on the test machine, which is why each test backs it up
     * and restores it.
     */
    static final File SYSTEM_PREFS = new File("/opt/.com.fenvonor.jivex.properties");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private byte[] systemPrefsBefore;

    @Before
    public void keepSystemPrefs() throws Exception {
        // null records that no file existed, so the restore step deletes whatever the test
        // created.
        systemPrefsBefore = SYSTEM_PREFS.isFile() ? Files.readAllBytes(SYSTEM_PREFS.toPath()) : null;
    }

    @After
    public void restoreSystemPrefs() throws Exception {
        if (systemPrefsBefore != null) {
            Files.write(SYSTEM_PREFS.toPath(), systemPrefsBefore);
        } else {
            SYSTEM_PREFS.delete();
        }
    }

    private List<String> home() {
        // Points the child JVM's user.home at the temporary folder, so user prefs never reach the
        // real home directory.
        return Arrays.asList("-Duser.home=" + tmp.getRoot());
    }

    private Properties userFile() throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File(tmp.getRoot(), ".com.fenvonor.jivex.properties"));
        p.load(in);
        in.close();
        return p;
    }

    /** Probe: put, get and delete through PrefsFactory, printing the answers. */
    public static void main(String[] args) throws Exception {
        // Only the exact word "User" selects user prefs; anything else gives system prefs. args[1]
        // is the key.
        Prefs prefs = "User".equals(args[0]) ? PrefsFactory.getUserPrefs() : PrefsFactory.getSystemPrefs();
        // Concatenation runs left to right, so the line shows get before put, put's return value,
        // then get after put. The expected strings show put returning the previous value, or null
        // when the key was absent.
        String s = prefs.getClass().getSimpleName() + " get=" + prefs.get(args[1], "dflt") + " put=" + prefs.put(args[1], "v2")
                + " get=" + prefs.get(args[1], "dflt");
        // The delete is tried separately so the get/put part is still printed if it fails.
        try {
            s += " delete=" + prefs.delete(args[1]) + " get=" + prefs.get(args[1], "dflt");
        } catch (PrefsChangeException e) {
            // the Windows delete imports a .reg file with REGEDIT, which only Windows has
            s += " delete failed";
        }
        System.out.println(s);
    }

    @Test
    public void prefsToolPutsAndDeletesUserAndSystemPrefs() throws Exception {
        // The file check reads "viewer/window" for the key "//Viewer/Window ", so stored keys lose
        // their leading slashes, case and trailing blank.
        Jvm r = Jvm.run(null, home(), PrefsTool.class, "put", "User", "//Viewer/Window ", "big");
        assertEquals(r.err, 0, r.exitCode);
        assertEquals("big", userFile().getProperty("viewer/window"));
        r = Jvm.run(null, home(), PrefsTest.class, "User", "viewer/window");
        // Traced: get finds big, put returns the old big, get sees v2, delete returns v2, and the
        // last get falls back to dflt.
        assertEquals("LinuxPrefsFactory get=big put=big get=v2 delete=v2 get=dflt\n", r.out);

        // The scope "user" and the command "DELETE" are accepted in any case, and "/A/B" matches
        // the stored "a/b".
        Jvm.run(null, home(), PrefsTool.class, "put", "user", "a/b", "1");
        Jvm.run(null, home(), PrefsTool.class, "DELETE", "User", "/A/B");
        assertNull(userFile().getProperty("a/b"));

        r = Jvm.run(null, home(), PrefsTool.class, "put", "System", "Tool/Key", "sys");
        assertEquals(r.err, 0, r.exitCode);
        Properties system = new Properties();
        FileInputStream in = new FileInputStream(SYSTEM_PREFS);
        system.load(in);
        in.close();
        assertEquals("sys", system.getProperty("tool/key"));
        Jvm.run(null, home(), PrefsTool.class, "delete", "System", "tool/key");
        assertFalse(new String(Files.readAllBytes(SYSTEM_PREFS.toPath())).contains("tool/key"));

        // Four bad argument lists: none, a missing value, an unknown scope and an unknown command.
        // Each must end with exit code 1 and a syntax message on stderr.
        for (List<String> bad : Arrays.asList(Collections.<String>emptyList(), Arrays.asList("put", "User", "k"),
                Arrays.asList("put", "Nobody", "k", "v"), Arrays.asList("remove", "User", "k"))) {
            r = Jvm.run(null, home(), PrefsTool.class, bad.toArray(new String[0]));
            assertEquals(bad.toString(), 1, r.exitCode);
            assertTrue(r.err, r.err.startsWith("SYNTAX: PrefsTool"));
        }

        // a store that fails ends the tool with exit code 1
        r = Jvm.run(null, Arrays.asList("-Duser.home=/dev/null/home"), PrefsTool.class, "put", "User", "k", "v");
        // /dev/null is a device and not a directory, so no prefs file can be created under this
        // home and the store fails.
        assertEquals(r.err, 1, r.exitCode);
        assertTrue(r.err, r.err.startsWith(PrefsChangeException.class.getName()));
    }

    @Test
    public void osxUsesTheLinuxFilesWithItsOwnSystemPath() throws Exception {
        // With os.name set to Mac OS X, user prefs still print as LinuxPrefsFactory and write the
        // same user file. put returns null because the key was new.
        Jvm r = Jvm.run(null, Arrays.asList("-Duser.home=" + tmp.getRoot(), "-Dos.name=Mac OS X"), PrefsTest.class, "User", "osx/key");
        assertEquals(r.err, "LinuxPrefsFactory get=dflt put=null get=v2 delete=v2 get=dflt\n", r.out);
        assertTrue(new File(tmp.getRoot(), ".com.fenvonor.jivex.properties").isFile());
        // Only the system path differs from Linux.
        assertEquals("/Library/Preferences/com.fenvonor.com.fenvonor.jivex.properties", new OsxPaths().system());
    }

    /**
     * Gives the test a package-visible way to read getSystemPrefsSrc without creating any prefs.
     */
    static class OsxPaths extends com.fenvonor.jiveX.installer.util.prefs.factory.OSXPrefsFactory {
        String system() {
            return getSystemPrefsSrc();
        }
    }

    @Test
    public void windowsPrefsReadAndWriteTheRegistry() throws Exception {
        // Under registry.stub.dir, each key path is a folder and each value is a file that holds
        // its text.
        File value = new File(tmp.getRoot(), "HKEY_LOCAL_MACHINE/SOFTWARE/fenvonor/JiveX/Path");
        value.getParentFile().mkdirs();
        Files.write(value.toPath(), "C:\\Program\u00A0Files".getBytes("UTF-8"));
        // headless: this JVM runs on Linux with os.name Windows and loads no Windows toolkit
        List<String> win = Arrays.asList("-Dos.name=Windows 10", "-Dregistry.stub.dir=" + tmp.getRoot(), "-Dfile.encoding=UTF-8",
                "-Djava.awt.headless=true");
        Jvm r = Jvm.run(null, win, PrefsTest.class, "System", "SOFTWARE/fenvonor/JiveX/Path");
        // The delete fails because it needs REGEDIT, but the put has already written v2 into the
        // value file.
        assertTrue(r.out, r.out.contains("WindowsPrefsFactory get=C:\\Program Files put=C:\\Program Files get=v2 delete failed\n"));
        assertEquals("v2", new String(Files.readAllBytes(value.toPath()), "UTF-8"));
        // A missing user key: put returns null and creates the value file under HKEY_CURRENT_USER.
        r = Jvm.run(null, win, PrefsTest.class, "User", "SOFTWARE/other/Key");
        assertTrue(r.out, r.out.contains("WindowsPrefsFactory get=dflt put=null get=v2"));
        assertTrue(new File(tmp.getRoot(), "HKEY_CURRENT_USER/SOFTWARE/other/Key").isFile());

        // without the registry the put fails after its five tries, with the registry's exception as cause
        r = Jvm.run(null, Arrays.asList("-Dos.name=Windows 10", "-Djava.awt.headless=true"), WindowsPrefsFactory.class);
        assertTrue(r.err, r.err.contains(PrefsChangeException.class.getName() + ": replace registry"));
        assertTrue(r.err, r.err.contains("Caused by: java.io.IOException: no registry folder set"));
    }

    @Test
    public void windowsPrefsFactoryMainRunsItsRoundsOnTheSystemPrefs() throws Exception {
        // Without a Windows os.name, main's rounds land in the system prefs file, where the test
        // entry holds the factory's class name.
        Jvm r = Jvm.run(null, home(), WindowsPrefsFactory.class);
        assertEquals(r.err, 0, r.exitCode);
        assertTrue(new String(Files.readAllBytes(SYSTEM_PREFS.toPath())).contains("software/test/testentry=" + WindowsPrefsFactory.class.getName()));
    }
}
