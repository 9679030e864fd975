package com.fenvonor.tools.control.license.platform;

import static org.junit.Assert.*;

import com.fenvonor.tools.control.license.platform.linux.HWID;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class FingerprintTest {

    @Test
    public void linuxHwidBuildsTheFingerprintOfThisMachine() throws Exception {
        Fingerprint fingerprint = HWID.getFingerprint();
        assertTrue(fingerprint.getHWID(), fingerprint.getHWID().matches("[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}"));
        assertNotEquals("the MAC group comes from this machine's adapter", "0000", fingerprint.getNetworkAdapterID());
        assertNotEquals("the CPU group comes from the CPU", "0000", fingerprint.getCPUID());
        assertEquals(fingerprint, new Fingerprint(fingerprint.getHWID()));
        assertEquals(fingerprint.getNetworkAdapterID(), MACAddress.getMACAddressHWID().substring(0, 4).replaceAll("[G-Z]", "0"));
    }

    @Test
    public void toolsAreFoundByPathOrWhereis() {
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
        assertEquals("12AB-34CD-56EF", preliminary.getHWID());
        assertEquals(plain, preliminary);

        Fingerprint vm = new Fingerprint("12AB-3GCD-56EF");
        assertTrue(vm.isVirtualMachine());
        assertEquals("12AB-30CD-56EF", vm.getHWID());
        assertNotEquals(new Fingerprint("12AB-30CD-56EF"), vm);
        assertFalse(new Fingerprint("12AB-34CD-5GEF").isVirtualMachine());

        Fingerprint noNic = new Fingerprint("12AG-34CD-56EF");
        assertTrue(noNic.isIgnoreNICCompare());
        assertEquals(noNic, new Fingerprint("FFFF-34CD-56EF"));
        assertNotEquals(plain, new Fingerprint("FFFF-34CD-56EF"));
        assertEquals("JPAB-34CD-56EF", new Fingerprint("IOAB-34CD-56EF").getScrambledHWID());

        assertEquals("00EA0", Fingerprint.autoCorrectFingerprint("GREAT"));
        assertEquals("g0", Fingerprint.autoCorrectFingerprint("gH"));
    }

    @Test
    public void invalidFingerprintsAreRefused() {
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
