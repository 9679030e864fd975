/*
 * Checks the OSVersion, JavaVersion and SystemProperties answers that come from system properties,
 * plus ByteNumberConverter. Those answers are read from properties that cannot simply be changed
 * in a running JVM, so probe starts a new JVM with -D overrides, and this class's main prints one
 * line of name=value pairs that the tests compare as text. JavaVersion is instead loaded again in
 * an isolated class loader after java.version is changed in this JVM and then restored. The
 * converter tests also run formatting and parsing in four threads at once and collect any wrong
 * result.
 */
package com.fenvonor.tools.system;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;
import com.fenvonor.tools.number.ByteNumberConverter;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class SystemTest {

    /** Probe started in a new JVM: prints the answers that depend on the system properties. */
    public static void main(String[] args) {
        // The order and single spaces matter: one test compares whole lines, others look for "
        // w81=true " with its spaces, and heap must stay last because the heap test uses endsWith
        // and the text after "heap=".
        System.out.println("windows=" + OSVersion.isWindows() + " nt=" + OSVersion.isWindowsNTOrLater()
                + " 9x=" + OSVersion.isWindows9x() + " linux=" + OSVersion.isLinux() + " solaris=" + OSVersion.isSolaris()
                + " x86=" + OSVersion.isArchX86() + " vm64=" + JavaVersion.is64BitVM()
                + " java16=" + JavaVersion.isJava16orLater() + " w81=" + OSVersion.isWindows8Point1()
                + " heap=" + SystemProperties.getMaxHeapSize());
    }

    private static String probe(String... jvmArgs) throws Exception {
        // Each call starts a separate JVM, so overrides made in one probe never leak into another.
        Jvm r = Jvm.run(null, Arrays.asList(jvmArgs), SystemTest.class);
        // A failed child shows its stderr as the assertion message.
        assertEquals(r.err, 0, r.exitCode);
        // Trimming drops the trailing newline from println so whole-line comparisons match.
        return r.out.trim();
    }

    @Test
    public void osAndJavaVersionAnswerFromSystemProperties() throws Exception {
        // -Xmx512m gives heap 536870912, which is 512 × 1048576. Only this probe sets
        // jx.arch.data.model=32, and it is the only one expecting vm64=false; Windows XP with
        // version 5.1 must count as NT but not 9x.
        assertEquals("windows=true nt=true 9x=false linux=false solaris=false x86=true vm64=false java16=true w81=false heap=536870912",
                probe("-Xmx512m", "-Dos.name=Windows XP", "-Dos.version=5.1", "-Dos.arch=x86", "-Djx.arch.data.model=32"));
        assertEquals("windows=true nt=false 9x=true linux=false solaris=false x86=false vm64=true java16=true w81=false heap=536870912",
                probe("-Xmx512m", "-Dos.name=Windows 95", "-Dos.version=4.0", "-Dos.arch=amd64"));
        assertEquals("windows=false nt=false 9x=false linux=true solaris=false x86=false vm64=true java16=true w81=false heap=536870912",
                probe("-Xmx512m", "-Dos.name=Linux", "-Dos.arch=amd64"));
        // Version 6.2 is not 8.1, but 6.3 is, even under the generic name "Windows NT (unknown)".
        assertTrue(probe("-Dos.name=Windows 8", "-Dos.version=6.2").contains(" w81=false "));
        assertTrue(probe("-Dos.name=Windows 8.1", "-Dos.version=6.3").contains(" w81=true "));
        assertTrue(probe("-Dos.name=Windows NT (unknown)", "-Dos.version=6.3").contains(" w81=true "));
    }

    /** Loads JavaVersion anew under the given java.version; answers "java17orLater subversion". */
    private static String javaVersion(String version) throws Exception {
        // Saved so the finally block can restore it for the rest of this JVM.
        String own = System.getProperty("java.version");
        System.setProperty("java.version", version);
        // With a null parent the loader cannot hand back the copy already loaded, so JavaVersion
        // is loaded again and reads the changed java.version; the loader is closed on exit.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {JavaVersion.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
            Class<?> c = loader.loadClass(JavaVersion.class.getName());
            // Reflection is needed because the class from this loader is not the compile-time
            // JavaVersion type.
            return c.getMethod("isJava17orLater").invoke(null) + " " + c.getMethod("getJavaSubversion").invoke(null);
        } finally {
            // Restored even when loading or invoking fails, so later tests see the real version.
            System.setProperty("java.version", own);
        }
    }

    @Test
    public void javaVersionReadsOldAndNewVersionStrings() throws Exception {
        // Old "1.x.0_N" strings give the number after the underscore, e.g. 20; new ones give the
        // third number, e.g. 2 for "11.0.2", and 0 when there is none, as for "17".
        assertEquals("false 20", javaVersion("1.6.0_20"));
        assertEquals("true 372", javaVersion("1.8.0_372"));
        assertEquals("true 2", javaVersion("11.0.2"));
        assertEquals("true 0", javaVersion("17"));
    }

    @Test
    public void maxHeapSizeFallsBackThroughTheMbPropertiesAndJnlp() throws Exception {
        // The quoted 300 is accepted and wins over max_heap_size: 300 × 1048576 = 314572800.
        assertTrue(probe("-Dcom.fenvonor.jre.mem.max=\"300\"", "-Dcom.fenvonor.jre.max_heap_size=400").endsWith("heap=314572800"));
        // Alone, 400 MB gives 400 × 1048576 = 419430400.
        assertTrue(probe("-Dcom.fenvonor.jre.max_heap_size=400").endsWith("heap=419430400"));
        // Of "64m,256m" the second value is used: 256 × 1048576 = 268435456.
        assertTrue(probe("-Djnlpx.heapsize=64m,256m").endsWith("heap=268435456"));
        // Without any property the real JVM limit is reported, so only a positive value is
        // checked.
        String own = probe();
        long heap = Long.parseLong(own.substring(own.indexOf("heap=") + 5));
        assertTrue(heap > 0);
    }

    @Test
    public void nativeWrappersFallBackWithoutTheLibrary() {
        assertFalse(SystemProperties.killProcess("x"));
        assertFalse(SystemProperties.isProcessRunning("x"));
        assertFalse(SystemProperties.winOS_isWin64());
        assertFalse(SystemProperties.winOS_setSystemFileCacheSize(1024));
        assertEquals(Runtime.getRuntime().availableProcessors(), SystemProperties.winOS_getNumberOfProcessors());
        assertEquals("0.0.0.0", SystemProperties.winOS_getDLLVersion("x"));
        assertEquals("", SystemProperties.winOS_getCurrentUserName());
        assertFalse(SystemProperties.winOS_isUserAdmin());
        assertTrue(SystemProperties.getProgramStartTime() <= System.currentTimeMillis());
    }

    @Test
    public void byteNumberConverterParsesConvertsAndFormats() {
        // Units are 1024-based and case-free, with or without a space: 15 KB is 15 × 1024 = 15360,
        // and 1.5mb is 1.5 × 1048576 = 1572864; a bare number or "Bytes" means bytes.
        assertEquals(15360, ByteNumberConverter.getBytes("15 KB"));
        assertEquals(1572864, ByteNumberConverter.getBytes("1.5mb"));
        assertEquals(512L << 20, ByteNumberConverter.getBytes("512m"));
        assertEquals(2L << 40, ByteNumberConverter.getBytes("2 TB"));
        assertEquals(12, ByteNumberConverter.getBytes("12 Bytes"));
        assertEquals(12, ByteNumberConverter.getBytes("12"));
        assertEquals(2, ByteNumberConverter.getMegaBytes(2L << 20));
        assertEquals(1.5, ByteNumberConverter.getKiloBytesAsDouble(1536), 0.0);
        // With true, 1024 becomes "1 KB" but 1536 stays "1,536 Bytes" with a grouping comma; with
        // false, 1536 becomes "1.5 KB".
        assertEquals("1 KB", ByteNumberConverter.toString(1024, true));
        assertEquals("1.5 KB", ByteNumberConverter.toString(1536, false));
        assertEquals("1,536 Bytes", ByteNumberConverter.toString(1536, true));
        assertEquals("1,536 Bytes", new ByteNumberConverter(1536).toString());
        // The true flag lets the grouping comma parse: 1234.5 × 1024 = 1264128.
        assertEquals(1264128, new ByteNumberConverter("1,234.5 KB", true).getBytes());
        // Empty text, a unit with no number and two decimal points must all throw
        // NumberFormatException.
        for (String bad : Arrays.asList("", "KB", "1.2.3 KB")) {
            try {
                ByteNumberConverter.getBytes(bad);
                fail(bad);
            } catch (NumberFormatException e) {
                // expected
            }
        }
    }

    @Test
    public void byteNumberConverterFormatsAndParsesInManyThreadsAtOnce() throws Exception {
        // Synchronized because all four threads may add to it at once.
        final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        List<Thread> threads = new ArrayList<Thread>();
        for (int n = 1; n <= 4; n++) {
            // Gives 1111111, 2222222, 3333333 and 4444444 bytes, one value per thread.
            final long bytes = n * 1111111L;
            // The expected text is made once, before the thread starts, so every later result is
            // compared with it.
            final String text = ByteNumberConverter.toString(bytes, false, true);
            Thread t = new Thread() {
                public void run() {
                    // Every thread stops early once any thread has recorded a failure.
                    for (int i = 0; i < 20000 && wrong.isEmpty(); i++) {
                        try {
                            String s = ByteNumberConverter.toString(bytes, false, true);
                            long parsed = new ByteNumberConverter(text, true).getBytes();
                            // Each pass both formats and parses, and any difference from the
                            // expected text or byte count is recorded.
                            if (!s.equals(text) || parsed != bytes) {
                                wrong.add(s + " " + parsed + " for " + bytes);
                            }
                        } catch (RuntimeException e) {
                            // Caught and recorded, because an exception escaping run would end
                            // only that thread and not fail the test.
                            wrong.add(e + " for " + bytes);
                        }
                    }
                }
            };
            threads.add(t);
            t.start();
        }
        // Joins every thread so the list is complete before the assertion.
        for (Thread t : threads) {
            t.join();
        }
        // Comparing with an empty list puts every recorded failure into the failure message.
        assertEquals(Collections.emptyList(), wrong);
    }
}
