/*
 * Tests the Fingerprint value and the Linux HWID code that builds one. A fingerprint has three
 * dash-separated groups of four characters, for the network adapter, BIOS and CPU, plus an
 * optional trailing '*'. A G in the first or second group sets a flag. The BIOS group is read in a
 * child JVM whose PATH starts with a folder holding a shell script named dmidecode, which prints
 * the base board and chassis records the test chooses.
 */
package com.fenvonor.tools.control.license.platform;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;
import com.fenvonor.tools.control.license.platform.linux.HWID;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FingerprintTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Probe: prints the BIOS group of this machine's fingerprint. */
    public static void main(String[] args) throws Exception {
        System.out.println(HWID.getFingerprint().getBiosID());
    }

    /** The BIOS group read through a made-up dmidecode with the given base board and chassis lines. */
    private String biosGroup(String baseBoard, String chassis) throws Exception {
        File bin = tmp.newFolder();
        File dmidecode = new File(bin, "dmidecode");
        // The quoted heredoc keeps the shell from expanding the text; sections start with Handle
        // lines for DMI type 2 (base board) and 3 (chassis), and fields are tab-indented.
        Files.write(dmidecode.toPath(), ("#!/bin/sh\ncat <<'EOF'\nHandle 0x0002, DMI type 2, 15 bytes\nBase Board Information\n"
                + "\tManufacturer: Maker\n" + baseBoard + "Handle 0x0003, DMI type 3, 22 bytes\nChassis Information\n"
                + "\tManufacturer: Maker\n" + chassis + "Handle 0x0004, DMI type 4, 42 bytes\nEOF\n").getBytes("UTF-8"));
        dmidecode.setExecutable(true);
        // With the folder first on PATH, the child finds this script before any other dmidecode.
        Jvm r = Jvm.run(null, Collections.singletonMap("PATH", bin + ":" + System.getenv("PATH")), Arrays.<String>asList(),
                FingerprintTest.class);
        assertEquals(r.err, 0, r.exitCode);
        return r.out.trim();
    }

    @Test
    public void dmidecodeBiosFallsBackToTheChassis() throws Exception {
        // A base board serial gives the group; the same group must come from a chassis serial,
        // from a base board serial of Not Available, or from a chassis OEM Information line when
        // the serial is 0000 and the base board one is None.
        String serial = biosGroup("\tSerial Number: CH 12345\n", "");
        assertNotEquals("0000", serial);
        assertEquals(serial, biosGroup("", "\tSerial Number: CH 12345\n"));
        assertEquals(serial, biosGroup("\tSerial Number: Not Available\n", "\tSerial Number: CH 12345\n"));
        assertEquals(serial, biosGroup("\tSerial Number: None\n", "\tSerial Number: 0000\n\tOEM Information: CH 12345\n"));
    }

    @Test
    public void linuxHwidBuildsTheFingerprintOfThisMachine() throws Exception {
        Fingerprint fingerprint = HWID.getFingerprint();
        // Reads this machine, so it needs a network adapter and CPU data; the MAC group is the
        // first four characters of the MAC HWID with G to Z replaced by 0.
        assertTrue(fingerprint.getHWID(), fingerprint.getHWID().matches("[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}"));
        assertNotEquals("the MAC group comes from this machine's adapter", "0000", fingerprint.getNetworkAdapterID());
        assertNotEquals("the CPU group comes from the CPU", "0000", fingerprint.getCPUID());
        assertEquals(fingerprint, new Fingerprint(fingerprint.getHWID()));
        assertEquals(fingerprint.getNetworkAdapterID(), MACAddress.getMACAddressHWID().substring(0, 4).replaceAll("[G-Z]", "0"));
    }

    @Test
    public void toolsAreFoundByPathOrWhereis() {
        // whereis must find sh here; checkFileLocations skips paths that don't exist, trims spaces
        // around an entry and returns null for a null array.
        File sh = HWID.whereis("sh");
        assertNotNull(sh);
        assertTrue(sh.getPath().endsWith("/sh"));
        assertNull(HWID.whereis("no-such-tool-here"));
        assertEquals(new File("/bin/sh"), HWID.checkFileLocations(new String[] {"/no/such", " /bin/sh "}));
        assertNull(HWID.checkFileLocations(null));
    }

    @Test
    public void fingerprintGroupsAndFlags() throws Exception {
        Fingerprint plain = new Fingerprint("12AB-34CD-56EF");
        assertEquals("12AB", plain.getNetworkAdapterID());
        assertEquals("34CD", plain.getBiosID());
        assertEquals("56EF", plain.getCPUID());
        assertFalse(plain.isPrelimiray() || plain.isVirtualMachine() || plain.isIgnoreNICCompare());

        Fingerprint preliminary = new Fingerprint("12AB-34CD-56EF*");
        assertTrue(preliminary.isPrelimiray());
        // getHWID drops the trailing *, and equals ignores it.
        assertEquals("12AB-34CD-56EF", preliminary.getHWID());
        assertEquals(plain, preliminary);

        Fingerprint vm = new Fingerprint("12AB-3GCD-56EF");
        assertTrue(vm.isVirtualMachine());
        // A G in the BIOS group reads as 0 in getHWID but marks a virtual machine, so equals tells
        // it apart from the same string with 0; a G in the CPU group sets no flag.
        assertEquals("12AB-30CD-56EF", vm.getHWID());
        assertNotEquals(new Fingerprint("12AB-30CD-56EF"), vm);
        assertFalse(new Fingerprint("12AB-34CD-5GEF").isVirtualMachine());

        Fingerprint noNic = new Fingerprint("12AG-34CD-56EF");
        // A G in the network group makes equals skip that group, so FFFF matches; without a G,
        // FFFF and 12AB differ.
        assertTrue(noNic.isIgnoreNICCompare());
        assertEquals(noNic, new Fingerprint("FFFF-34CD-56EF"));
        assertNotEquals(plain, new Fingerprint("FFFF-34CD-56EF"));
        assertEquals("JPAB-34CD-56EF", new Fingerprint("IOAB-34CD-56EF").getScrambledHWID());

        // In these examples, upper-case letters past F become 0, hex letters stay, and the
        // lower-case g is kept.
        assertEquals("00EA0", Fingerprint.autoCorrectFingerprint("GREAT"));
        assertEquals("g0", Fingerprint.autoCorrectFingerprint("gH"));
    }

    @Test
    public void invalidFingerprintsAreRefused() {
        // Refused: null, a short last group, a fourth group, a trailing character other than *,
        // and a separator other than a dash in either place.
        for (String bad : Arrays.asList(null, "12AB-34CD-56E", "12AB-34CD-56EF-0", "12AB-34CD-56EF#", "12AB034CD-56EF", "12AB-34CD056EF")) {
            try {
                new Fingerprint(bad);
                fail(bad);
            } catch (InvalidFingerprintException e) {
                // expected
            }
        }
        try {
            Fingerprint.autoCorrectFingerprint(null);
            fail();
        } catch (InvalidFingerprintException e) {
            // expected
        }
    }
}
