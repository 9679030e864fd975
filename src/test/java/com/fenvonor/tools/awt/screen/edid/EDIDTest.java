/*
 * Tests EDID parsing on 128-byte blocks from EdidBytes.create: the fields read by createEDID, the
 * short and full text forms, and single descriptor and standard timing records read from a stream.
 * It also writes EDID and driver files under a temporary folder, in the path layout of the Windows
 * display registry key. It then runs EDIDEnumerator's main and this class's main in child JVMs,
 * with os.name set to Windows and the registry directory property pointing at that folder. It
 * checks which monitors are listed and how lookups by Plug and Play ID and by driver ID resolve,
 * and that off Windows the same calls find nothing.
 */
package com.fenvonor.tools.awt.screen.edid;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EDIDTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void createEDIDParsesEveryPart() throws Exception {
        // create sets every byte except the name, the serial text and the input type, so the other
        // expected values hold for any arguments.
        EDID edid = EDID.createEDID(EdidBytes.create("DELL U2410", "F525M0A2", true));
        assertEquals("DEL", edid.getManufacturerID());
        assertEquals("4321", edid.getProductIDCode());
        assertEquals("01020304", edid.getSerialNumber());
        assertEquals(12, edid.getWeekOfManufacture());
        // The year byte is an offset from 1990, so 20 is shown as 2010 in toShortString.
        assertEquals(20, edid.getYearOfManufacture());
        assertEquals(1, edid.getEdidVersionNumber());
        assertEquals(3, edid.getEdidRevisionNumber());
        assertTrue(edid.getVideoInputDefinition().isDigital());
        // The maximum size of 52 x 32 cm is shown as 520 x 320 mm, while the detailed timing gives
        // the exact 518 x 324 mm.
        assertEquals(52, edid.getMaximumHorizontalImageSizeCM());
        assertEquals(2.2, edid.getDisplayGamma(), 1e-9);
        assertEquals("DELL U2410", edid.getMonitorName());
        assertEquals("F525M0A2", edid.getMonitorSerialNumber());
        assertEquals(30, edid.getMinimumHorizontalFrequency());
        assertEquals(83, edid.getMaximumHorizontalFrequency());
        assertEquals(56, edid.getMinimumVerticalFrequency());
        assertEquals(76, edid.getMaximumVerticalFrequency());
        assertEquals(170, edid.getMaximumPixelClockFrequency());
        assertEquals(518, edid.getHorizontalImageSizeMM());
        assertEquals(324, edid.getVerticalImageSizeMM());
        // The five modes are three from the established timing bits and two from the standard
        // timings.
        assertEquals(5, edid.getSupportedVideoModes().size());

        String s = edid.toShortString();
        assertTrue(s, s.contains("Manufacturer ID       : DEL\nProduct ID Code       : 0x4321\nProduct Serial Number : 0x01020304"
                + "\nMonitor Name          : DELL U2410\nMonitor Serial Number : F525M0A2"));
        assertTrue(s, s.contains("Manufacture Week      : 2010 / 12\nInput type            : Digital"
                + "\nMaximum Image Size    : 520 x 320 mm\nImage Size            : 518 x 324 mm\nDisplay Gamma         : 2.2"));
        assertTrue(s, s.contains("Maximum Resolution    : 1920 x 1080 @  60Hz\nHorizontal Frequency  : 30 - 83 kHz\nVertical Frequency    : 56 - 76 Hz"));
        String full = edid.toString();
        assertTrue(full, full.contains("Manufacturer ID                 : 0x10AC (DEL)"));
        assertTrue(full, full.contains("Supported Video Modes: \n     640 x  480 @  60Hz\n     800 x  600 @  60Hz\n    1024 x  768 @  60Hz\n    1280 x 1024 @  60Hz\n    1920 x 1080 @  60Hz"));
        // Chromaticity is a 10-bit fraction over 1024: red x is (163<<2|1)/1024=0.6376953125, red
        // y is (84<<2)/1024=0.328125, and white x is 320/1024=0.3125.
        assertTrue(full, full.contains("Red x, y                    : 0.6376953125, 0.328125"));
        assertTrue(full, full.contains("White x, y                  : 0.3125, "));
        assertTrue(full, full.contains("Descriptor Block 2: \n    Monitor name                : DELL U2410"));
        assertTrue(full, full.contains("Maximum pixel clock (MHz)   : 170"));
        // The checksum is printed unsigned; create picks it so that all 128 bytes add up to a
        // multiple of 256.
        assertTrue(full, full.endsWith("Checksum: " + (EdidBytes.create("DELL U2410", "F525M0A2", true)[127] & 0xFF)));
        assertFalse(EDID.createEDID(EdidBytes.create("A", "B", false)).getVideoInputDefinition().isDigital());
    }

    @Test
    public void descriptorTagsDecideTheContent() {
        byte[] b = EdidBytes.create("NAME", "SERIAL", true);
        // The four 18-byte descriptors start at offsets 54, 72, 90 and 108 and are numbered 1 to
        // 4.
        DescriptorBlock timing = new DescriptorBlock(new ByteArrayInputStream(b, 54, 18), 1);
        assertEquals(518, timing.getHorizontalImageSizeMM());
        assertNull(timing.getMonitorName());
        DescriptorBlock name = new DescriptorBlock(new ByteArrayInputStream(b, 72, 18), 2);
        // The block keeps the newline and space padding up to 13 bytes, which EDID.getMonitorName
        // leaves out, as the first test shows.
        assertEquals("NAME\n        ", name.getMonitorName());
        // A name block has no image size, and the timing block has no name.
        assertEquals(0, name.getHorizontalImageSizeMM());
        DescriptorBlock range = new DescriptorBlock(new ByteArrayInputStream(b, 108, 18), 4);
        assertEquals(170, range.getMaximumPixelClock());
        assertNull(range.getMonitorSerialNumber());
        // Replacing the 0xFC name tag with 0xFE makes the same bytes a text block, so it has no
        // monitor name and is shown as Text.
        b[72 + 3] = (byte) 0xFE;
        DescriptorBlock text = new DescriptorBlock(new ByteArrayInputStream(b, 72, 18), 2);
        assertNull(text.getMonitorName());
        assertTrue(text.toString(), text.toString().contains("Text                        : NAME"));
    }

    @Test
    public void standardTimingBytesAndManufacturerLetters() throws Exception {
        // Two standard timing bytes, which must read as 1280 x 960.
        TimingIdentification t = new TimingIdentification(new ByteArrayInputStream(new byte[] {(byte) 0x81, 0x40}), 0);
        assertEquals(1280, t.getHorizontalResolution());
        assertEquals(960, t.getVerticalResolution());
        byte[] b = EdidBytes.create("A", "B", true);
        b[8] = 0x04; // A A A
        b[9] = 0x21;
        assertEquals("AAA", EDID.createEDID(b).getManufacturerID());
    }

    /**
     * Writes the display key path under root, with Device Parameters/EDID holding the raw bytes
     * and DRIVER holding the driver ID in UTF-8; the Control folder is added only when control is
     * true.
     */
    static void putMonitor(File root, String monitor, String instance, byte[] edid, String driver, boolean control) throws Exception {
        File key = new File(root, "HKEY_LOCAL_MACHINE/SYSTEM/CurrentControlSet/Enum/DISPLAY/" + monitor + "/" + instance);
        new File(key, "Device Parameters").mkdirs();
        if (control) {
            new File(key, "Control").mkdirs();
        }
        FileOutputStream out = new FileOutputStream(new File(key, "Device Parameters/EDID"));
        out.write(edid);
        out.close();
        out = new FileOutputStream(new File(key, "DRIVER"));
        out.write(driver.getBytes("UTF-8"));
        out.close();
    }

    /** Probe for the lookups of EDIDEnumerator in a JVM that sees the registry stand-in. */
    public static void main(String[] args) {
        // Prints the name found by Plug and Play ID, the name found by driver ID, and the result
        // for an unknown ID, joined by |.
        EDIDEnumerator e = EDIDEnumerator.getEDIDEnumerator();
        System.out.println(e.getEDIDFromPnPID("5&1&UID1").getMonitorName() + "|"
                + e.getEDIDFromDriverID("{4d36e96e}\\0002").getMonitorName() + "|" + e.getEDIDFromPnPID("none"));
    }

    @Test
    public void enumeratorPrintsTheMonitorsOfTheRegistry() throws Exception {
        File root = tmp.getRoot();
        // Of the four monitors, only the two with a Control folder that are not under
        // Default_Monitor are listed, SECOND before FIRST.
        putMonitor(root, "DEL4321", "5&1&UID1", EdidBytes.create("FIRST", "S1", true), "{4d36e96e}\\0002", true);
        putMonitor(root, "DEL4322", "5&2&UID2", EdidBytes.create("SECOND", "S2", true), "{4d36e96e}\\0001", true);
        putMonitor(root, "DEL4323", "5&3&UID3", EdidBytes.create("NOCONTROL", "S3", true), "{4d36e96e}\\0003", false);
        putMonitor(root, "Default_Monitor", "1&1", EdidBytes.create("DEFAULT", "S4", true), "{4d36e96e}\\0004", true);
        // The forced os.name sends the child down its Windows path, and the property points it at
        // the written folder tree.
        java.util.List<String> win = Arrays.asList("-Dos.name=Windows 10", "-Dregistry.stub.dir=" + root);

        Jvm r = Jvm.run(null, win, EDIDEnumerator.class);
        assertEquals(r.err, 0, r.exitCode);
        String[] monitors = r.out.split("----------------------------------------\n");
        assertEquals(r.out, 2, monitors.length);
        assertTrue(monitors[0], monitors[0].startsWith("EDID Version 1.3\n") && monitors[0].contains("Monitor Name          : SECOND"));
        assertTrue(monitors[1], monitors[1].contains("Monitor Name          : FIRST\n"));
        // The VESA ID is the monitor folder name, and the driver ID is the DRIVER file's text.
        assertTrue(monitors[1].contains("VESA Monitor ID       : DEL4321\nDriver ID             : {4d36e96e}\\0002"));

        // -v prints the long form, which includes the Plug and Play ID, that is, the instance
        // folder name.
        r = Jvm.run(null, win, EDIDEnumerator.class, "-v");
        assertTrue(r.out, r.out.startsWith("Extended Display Identification Data (EDID) Version 1.3"));
        assertTrue(r.out, r.out.contains("Plug and Play ID                : 5&2&UID2"));

        r = Jvm.run(null, win, EDIDTest.class);
        // Both lookups reach FIRST, and the unknown ID gives null.
        assertEquals(r.err, "FIRST|FIRST|null\n", r.out);

        // off Windows the registry is not read: no monitors, no lookups
        r = Jvm.run(null, Arrays.<String>asList(), EDIDEnumerator.class);
        assertEquals(r.err, 0, r.exitCode);
        assertEquals("", r.out);
        // These run in the test JVM itself, with no forced os.name and no registry folder.
        assertNull(EDIDEnumerator.getEDIDEnumerator().getEDIDFromPnPID("5&1&UID1"));
        assertNull(EDIDEnumerator.getEDIDEnumerator().getEDIDFromDriverID("{4d36e96e}\\0002"));
    }
}
