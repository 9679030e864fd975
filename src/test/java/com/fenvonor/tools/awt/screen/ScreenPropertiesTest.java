/*
 * Tests ScreenProperties by running this class's main as a probe in a child JVM on an Xvfb display
 * built per test, then comparing the printed text with expected strings. The probe prints each
 * detected monitor, summary counts and lookups by position, and, when not headless, resolution,
 * colour and default frame values. With an argument, it instead checks that two threads asking for
 * the monitors at once get the same first Monitor object. The window test runs in the test JVM
 * itself and needs a display, and the last two tests build Monitor objects directly.
 */
package com.fenvonor.tools.awt.screen;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;
import com.fenvonor.testutil.Xvfb;
import com.fenvonor.tools.awt.event.MousePositionHandler;
import com.fenvonor.tools.awt.screen.edid.EDID;
import com.fenvonor.tools.awt.screen.edid.EdidBytes;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Monitor detection and the window calls under X. */
public class ScreenPropertiesTest {

    /** The default frame for a parent of 200x100 at x, 100. */
    private static Rectangle frameFor(int x) {
        // A 200x100 parent at (x,100), so the frame size can be compared for a parent on a given
        // monitor or off every monitor.
        Canvas parent = new Canvas();
        parent.setBounds(x, 100, 200, 100);
        return ScreenProperties.getDefaultFrameSize(parent);
    }

    /**
     * Probe started on an X display of the test's own: prints what ScreenProperties detects; with an
     * argument, whether two threads that asked for the monitors at once got the same monitor.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            // The main thread fills index 0 and the other thread index 1; true is printed only if
            // both and a third later call return the identical object, not just equal ones.
            final Monitor[][] seen = new Monitor[2][];
            Thread other = new Thread(() -> seen[1] = ScreenProperties.getMonitors());
            other.start();
            seen[0] = ScreenProperties.getMonitors();
            // Joining before reading seen[1] makes the other thread's write visible here.
            other.join();
            System.out.println(seen[0].length + " " + (seen[0][0] == seen[1][0] && seen[0][0] == ScreenProperties.getMonitors()[0]));
            System.exit(0);
        }
        StringBuilder sb = new StringBuilder();
        for (Monitor m : ScreenProperties.getMonitors()) {
            // Each line shows bounds as x:y:width:height, then the spanned and gray markers, then
            // the matrix cell as column,row.
            sb.append(m.getBoundsAsString()).append(m.isSpannedScreen() ? " spanned" : "").append(m.isColor() ? "" : " gray")
                    .append(" @").append(m.getMatrixPosition().x).append(',').append(m.getMatrixPosition().y).append('\n');
        }
        sb.append("multi=").append(ScreenProperties.hasMultiMonitor()).append(" rows=").append(ScreenProperties.getMonitorRows())
                .append(" cols=").append(ScreenProperties.getMonitorColumns())
                .append(" biggest=").append(ScreenProperties.getBiggestMonitor().getBoundsAsString())
                .append(" smallest=").append(ScreenProperties.getSmallestMonitor().getBoundsAsString());
        // x 1300 lies just right of a 1280-wide first monitor, and cell (2,1) is column 2 of row
        // 1, so both find a second monitor only when there are two columns.
        Monitor at = ScreenProperties.getMonitorAtScreenPosition(1300, 10);
        sb.append(" at1300=").append(at == null ? null : at.getBoundsAsString());
        Monitor cell = ScreenProperties.getMonitorAtPositon(2, 1);
        sb.append(" cell2=").append(cell == null ? null : cell.getBoundsAsString());
        // A headless run skips this part, which is why the headless expectation goes straight from
        // cell2 to large.
        if (!ScreenProperties.isHeadless()) {
            sb.append("\nres=").append(ScreenProperties.getCurrentResolution().width).append('x')
                    .append(ScreenProperties.getCurrentResolution().height)
                    .append(" depth=").append(ScreenProperties.getCurrentColorDepth())
                    .append(" cs=").append(ScreenProperties.getColorSpaceType())
                    .append(" gray=").append(ScreenProperties.isGrayscaleMonitor())
                    .append(" lowfps=").append(System.getProperty("com.fenvonor.jiveX.viewer.showExclamationMarkOnLowFps"))
                    .append(" supports=").append(ScreenProperties.supportsResolution(1024, 768))
                    .append('/').append(ScreenProperties.supportsResolution(4096, 4096))
                    .append(" frame=").append(ScreenProperties.getDefaultFrameSize(null))
                    .append(" at1400=").append(frameFor(1400)).append(" off=").append(frameFor(9000));
        }
        sb.append(" large=").append(ScreenProperties.isUseLargeIcons());
        System.out.println(sb);
        System.exit(0);
    }

    /**
     * Fails with the child's stderr as the message unless it exits with 0, then returns its
     * standard output.
     */
    private String probe(String display, String... jvmArgs) throws Exception {
        Jvm r = Jvm.run(null, display, Arrays.asList(jvmArgs), ScreenPropertiesTest.class);
        assertEquals(r.err, 0, r.exitCode);
        return r.out;
    }

    @Test
    public void oneScreenGivesOneMonitorOfItsSize() throws Exception {
        try (Xvfb x = new Xvfb("1600x1200x24")) {
            // On 1600x1200 the frame is 0.8125 of the screen, 1300x975, centred: (1600-1300)/2=150
            // and (1200-975)/2=112.5, shown as 112; a parent at x 1400 or at x 9000 gives the same
            // rectangle.
            assertEquals("0:0:1600:1200 @1,1\nmulti=false rows=1 cols=1 biggest=0:0:1600:1200 smallest=0:0:1600:1200 at1300=0:0:1600:1200 cell2=null\n"
                    + "res=1600x1200 depth=24 cs=RGB gray=false lowfps=null supports=true/false frame=java.awt.Rectangle[x=150,y=112,width=1300,height=975]"
                    + " at1400=java.awt.Rectangle[x=150,y=112,width=1300,height=975] off=java.awt.Rectangle[x=150,y=112,width=1300,height=975]"
                    + " large=false\n",
                    probe(x.display));
            // The race probe prints the monitor count and whether all three calls shared the first
            // Monitor.
            assertEquals("1 true\n", Jvm.run(null, x.display, Collections.<String>emptyList(), ScreenPropertiesTest.class, "race").out);
        }
    }

    @Test
    public void aWideScreenCountsAsTwoSpannedMonitorsUnlessAllowed() throws Exception {
        try (Xvfb x = new Xvfb("2560x1024x24")) {
            // 2560x1024 becomes two spanned 1280-wide halves in columns 1 and 2 of one row, so x
            // 1300 falls in the right half; only the text before the resolution line is compared.
            assertEquals("0:0:1280:1024 spanned @1,1\n1280:0:1280:1024 spanned @2,1\n"
                    + "multi=true rows=1 cols=2 biggest=0:0:1280:1024 smallest=0:0:1280:1024 at1300=1280:0:1280:1024 cell2=1280:0:1280:1024",
                    probe(x.display).split("\nres=")[0]);
            // With spanned.allowed set, the same screen stays one 2560x1024 monitor.
            assertTrue(probe(x.display, "-Dspanned.allowed=true").startsWith("0:0:2560:1024 @1,1\nmulti=false rows=1 cols=1"));
        }
    }

    @Test
    public void grayScreensAreMarkedForTheLowFpsWarning() throws Exception {
        // Both classes given to -cc must produce depth 8 with the low-fps flag set to true.
        for (String grayClass : new String[] {"0", "1"}) {
            try (Xvfb x = new Xvfb("1280x1024x8 -cc " + grayClass)) {
                String out = probe(x.display);
                assertTrue(out, out.contains(" depth=8 ") && out.contains(" lowfps=true "));
            }
        }
    }

    @Test
    public void twoScreensAndAUserDefinedGrayMonitor() throws Exception {
        try (Xvfb x = new Xvfb("1280x1024x24", "1024x768x24")) {
            // 1280, 0, 1024, 768 come back as the added monitor's bounds and g as its gray marker;
            // both X screens start at 0,0 and share cell 1,1, while the added monitor takes column
            // 2.
            String out = probe(x.display, "-Duserdef.screen.1=1280, 0, 1024, 768, 8, g");
            assertTrue(out, out.startsWith("0:0:1280:1024 @1,1\n0:0:1024:768 @1,1\n1280:0:1024:768 gray @2,1\n"
                    + "multi=true rows=1 cols=2 biggest=0:0:1280:1024 smallest=0:0:1024:768 at1300=1280:0:1024:768 cell2=1280:0:1024:768\n"
                    + "res=1280x1024 "));
            // The parent at x 1400 is on the added monitor, so the frame is 0.8125 of 1024x768,
            // 832x624, centred on it: 1280+(1024-832)/2=1376 and (768-624)/2=72.
            assertTrue(out, out.contains(" at1400=java.awt.Rectangle[x=1376,y=72,width=832,height=624] "));
        }
    }

    @Test
    public void headlessGivesTheDefaultMonitor() throws Exception {
        // Headless gives one 1024x768 monitor, nothing at x 1300 and no display section.
        assertEquals("0:0:1024:768 @1,1\nmulti=false rows=1 cols=1 biggest=0:0:1024:768 smallest=0:0:1024:768 at1300=null cell2=null large=false\n",
                probe(null, "-Djava.awt.headless=true"));
    }

    /**
     * Builds and shows a 300x200 frame at (x,100) on the event dispatch thread, waits for it, and
     * passes it out through the one-element array.
     */
    private static JFrame show(final String title, final Color color, final int x) throws Exception {
        final JFrame[] f = new JFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                f[0] = new JFrame(title);
                f[0].getContentPane().setBackground(color);
                f[0].setBounds(x, 100, 300, 200);
                f[0].setVisible(true);
            }
        });
        return f[0];
    }

    @Test
    public void toFrontRaisesAFrameBehindAnotherAndTheWindowCallsRun() throws Exception {
        // Runs in this JVM, so a headless environment fails the test at once.
        assertFalse(GraphicsEnvironment.isHeadless());
        JFrame red = show("red", Color.RED, 100);
        JFrame blue = show("blue", Color.BLUE, 200);
        Robot robot = new Robot();
        try {
            robot.waitForIdle();
            robot.delay(500);
            // Red spans x 100 to 400 and blue 200 to 500, so this point, at x 350 and y 250, lies
            // where the two overlap and must show blue, the later frame.
            Point p = new Point(red.getX() + 250, red.getY() + 150);
            assertEquals(Color.BLUE, robot.getPixelColor(p.x, p.y));
            // toFront returns false here, yet the overlap pixel must turn red afterwards.
            assertFalse(ScreenProperties.toFront(red));
            robot.waitForIdle();
            robot.delay(500);
            assertEquals(Color.RED, robot.getPixelColor(p.x, p.y));

            ScreenProperties.setAlwaysOnTop(blue, true);
            assertTrue(blue.isAlwaysOnTop());
            assertFalse(ScreenProperties.windowExists(blue));
            assertFalse(ScreenProperties.toFront((String) null));

            blue.setExtendedState(Frame.NORMAL);
            // Once the frame is back in NORMAL state, getFrameBounds must equal its own bounds.
            assertEquals(blue.getBounds(), ScreenProperties.getFrameBounds(blue));
            Point inScreen = ScreenProperties.calculateInScreenPos(blue);
            Rectangle screen = ScreenProperties.getMonitorAtScreenPosition(inScreen).getScreenRect();
            assertTrue(screen.contains(inScreen));

            // Two different positions are checked, so one reading that stays put cannot pass both.
            robot.mouseMove(123, 234);
            robot.waitForIdle();
            assertEquals(new Point(123, 234), MousePositionHandler.getMousePosition());
            robot.mouseMove(456, 345);
            robot.waitForIdle();
            assertEquals(new Point(456, 345), MousePositionHandler.getMousePosition());
        } finally {
            // Disposing in finally removes both frames even when an assertion fails.
            red.dispose();
            blue.dispose();
        }
    }

    @Test
    public void monitorGeometryAndMegapixelClasses() {
        // left ends at x 0, where mid starts, and lower starts at y 1024, where mid ends, so these
        // pairs have touching edges.
        Monitor left = new Monitor(new Rectangle(-1280, 0, 1280, 1024), 24, 5, null, false);
        Monitor mid = new Monitor(new Rectangle(0, 0, 1280, 1024), 24, 5, null, false);
        Monitor lower = new Monitor(new Rectangle(0, 1024, 1280, 1024), 24, 5, null, false);
        assertTrue(left.isLeftOf(mid) && mid.isRightOf(left));
        assertFalse(mid.isLeftOf(left) || left.isRightOf(mid));
        assertTrue(lower.isBelow(mid) && mid.isAbove(lower));
        assertFalse(left.isAbove(mid) || mid.isBelow(lower));
        Monitor main = new Monitor(new Rectangle(0, 0, 2048, 1536), 24, 5, null, false);
        Monitor below = new Monitor(new Rectangle(0, 1536, 2560, 2048), 24, 5, null, false);
        // A 100x100 box at x -100 shares no area with main and fails even 1%; one at x -50 is half
        // inside and passes 50%.
        assertTrue(main.coversGivenPercentOrMore(new Rectangle(0, 0, 100, 100), 100));
        assertFalse(main.coversGivenPercentOrMore(new Rectangle(-100, 0, 100, 100), 1));
        assertTrue(main.coversGivenPercentOrMore(new Rectangle(-50, 0, 100, 100), 50));
        assertEquals("-1280:0:1280:1024", left.getBoundsAsString());
        // The hex form shows -1280 in two's complement as FFFFFB00, 1280 as 500 and 1024 as 400.
        assertEquals("FFFFFB00:0:500:400", left.getBoundsAsHexValue());
        // Pixel counts are 1280*1024=1,310,720, 2048*1536=3,145,728 and 2560*2048=5,242,880, which
        // places each monitor in its megapixel class.
        assertTrue(left.is1dot3MegaPixelOrHigher() && !left.is2MegaPixelOrHigher());
        assertTrue(main.is3MegaPixel() && !main.is2MegaPixel());
        assertTrue(below.is5MegaPixel() && below.is5MegaPixelOrHigher() && !below.is8MegaPixelOrHigher());
        assertFalse(new Monitor(new Rectangle(0, 0, 1280, 1024), 8, java.awt.color.ColorSpace.TYPE_GRAY, null, false).isColor());
        // With an empty division array, the divided size equals the whole monitor.
        Monitor whole = new Monitor(new Rectangle(0, 0, 1280, 1024), new Rectangle[0], 24, 5, null, false, "", Collections.emptyList(), false);
        assertEquals(new Dimension(1280, 1024), new Dimension(whole.getDividedWidth(), whole.getDividedHeight()));
        // A monitor built without EDIDs has a null name and a gamma of -1.
        assertNull(main.getName());
        assertEquals(-1, main.getGamma(), 0);
        List<Monitor> sorted = Arrays.asList(main, left);
        Collections.sort(sorted);
        assertEquals(Arrays.asList(left, main), sorted);
    }

    @Test
    public void monitorAnswersFromItsEdids() throws Exception {
        EDID b = EDID.createEDID(EdidBytes.create("DELL B", "SERIAL-B", true));
        EDID a = EDID.createEDID(EdidBytes.create("DELL A", "SERIAL-A", true));
        a.setVesaMonitorID("DEL4321");
        // EDIDs are passed as b, then a; getName gives b's name first, but after getMonitorID,
        // which lists the serials as A/B, it gives a's, so the order of calls changes the answer.
        Monitor m = new Monitor(new Rectangle(0, 0, 2560, 1600), 24, 5, null, true, "board", Arrays.asList(b, a));
        assertEquals("DELL B", m.getName());
        assertEquals("SERIAL-A/SERIAL-B", m.getMonitorID());
        assertEquals("DELL A", m.getName());
        assertEquals("SERIAL-A", m.getSerialNumber());
        assertEquals("DEL4321", m.getVESAID());
        assertEquals(2.2, m.getGamma(), 1e-9);
        // 518 mm comes from the EDID's detailed timing, so the pixel size is 518/2560, about
        // 0.2023 mm.
        assertEquals(518, m.getHorizontalImageSizeMM());
        assertEquals(518.0 / 2560, m.getHorizontalPixelSizeMM(), 1e-9);
        assertTrue(m.hasEDID() && m.isSpannedScreen());
        // Without EDIDs, the monitor ID falls back to the bounds string.
        assertEquals("0:0:2560:1600", new Monitor(new Rectangle(0, 0, 2560, 1600), 24, 5, null, false).getMonitorID());
    }
}
