/*
 * Tests the file helpers against files in a temporary folder, class-path resources and a loopback
 * HTTP server. The per-user temp folder is tested through child JVMs. Custom-resource lookup reads
 * system properties when its class loads, so the static block sets them first. A second copy of
 * that class is loaded through an isolated class loader to check the marker-file case. Tests that
 * flip static switches put them back in finally, because later tests share them.
 */
package com.fenvonor.tools.io;

import static org.junit.Assert.*;

import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.io.directories.TempDirJiveX;
import com.fenvonor.tools.io.directories.TempDirUser;
import com.fenvonor.testutil.Jvm;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileAccessTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static {
        // read by CustomFileAccess when it loads: a set value is kept unless oem.properties forces it
        System.setProperty("oem.test.preset", "mine");
        System.setProperty("oem.test.forced", "mine");
    }

    private File write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void readsStreamsAndBytesFromClassPathAndFiles() throws Exception {
        // The same resource exists in a default and a custom version; this plain lookup returns
        // the default text even though custom lookup is on.
        assertEquals("default\n", new String(FileAccess.getResourceBytes("iotest/res.txt"), "UTF-8"));
        assertTrue(FileAccess.existsInternalResourceFile("/iotest/res.txt"));
        File f = write(tmp.newFile("a.txt"), "0123456789");
        assertEquals("0123456789", new String(FileAccess.getByteArray(FileAccess.getStream(f.getPath())), "UTF-8"));
        // The length argument limits the read: 5 of the 10 bytes come back.
        assertEquals("01234", new String(FileAccess.getFileLocal(f, 5), "UTF-8"));
        assertEquals("0123456789", new String(FileAccess.getFileLocal(f), "UTF-8"));
        try {
            FileAccess.getStream(new File(tmp.getRoot(), "missing").getPath());
            fail();
        } catch (FileNotFoundException e) {
            // expected
        }
        // The four bytes are read big-endian: 1, 2, 3, 4 gives 0x01020304.
        assertEquals(0x01020304, FileAccess.readInt(new ByteArrayInputStream(new byte[] {1, 2, 3, 4})));
        byte[] b = new byte[5];
        // The five-byte array is filled from the six bytes available, so the last one stays
        // unread.
        FileAccess.readArray(new ByteArrayInputStream("abcdef".getBytes()), b, 2);
        assertEquals("abcde", new String(b));
        try {
            // Three bytes are one short of an int, and that must end in EOFException rather than a
            // partial value.
            FileAccess.readInt(new ByteArrayInputStream(new byte[] {1, 2, 3}));
            fail();
        } catch (EOFException e) {
            // expected
        }
    }

    @Test
    public void readsFileThroughTheChannel() throws Exception {
        File f = write(tmp.newFile("c.txt"), "channel");
        // This private static switch picks the read path. It is forced on to cover the channel
        // read, then restored because every test shares it.
        java.lang.reflect.Field useChannel = FileAccess.class.getDeclaredField("useChannel");
        useChannel.setAccessible(true);
        boolean old = useChannel.getBoolean(null);
        useChannel.setBoolean(null, true);
        try {
            assertEquals("channel", new String(FileAccess.getFileLocal(f), "UTF-8"));
        } finally {
            useChannel.setBoolean(null, old);
        }
    }

    @Test
    public void textFilesPathsAndChecks() throws Exception {
        File f = write(tmp.newFile("t.txt"), "a\r\nb\rc");
        String sep = System.getProperty("line.separator");
        // A CRLF and a lone CR both become the platform line separator, and the last line gets
        // none added.
        assertEquals("a" + sep + "b" + sep + "c", FileAccess.readTextFile(f, "UTF-8"));
        // In source, "C:\\\\a b\\c" is C:\\a b\c: the doubled backslash collapses and the path,
        // which has a space, gets quoted. The UNC prefix on the next line stays as two backslashes
        // and is not quoted.
        assertEquals("\"C:\\a b\\c\"", FileAccess.makeWindowsPath("C:\\\\a b\\c"));
        assertEquals("\\\\srv\\share", FileAccess.makeWindowsPath("\\\\srv\\share"));
        // The Unix form escapes the space with a backslash and collapses the double slash.
        assertEquals("/a\\ b/c", FileAccess.makeUnixPath("/a b//c"));
        // Backslashes become slashes and a trailing slash is added.
        assertEquals("a/b/", FileAccess.niceNativePath("a\\b"));
        assertTrue(FileAccess.fileExists(f.getPath()));
        // A directory does not count as a file, and a plain file has no folder write access.
        assertFalse(FileAccess.fileExists(tmp.getRoot().getPath()));
        assertTrue(FileAccess.folderExists(tmp.getRoot().getPath()));
        assertTrue(FileAccess.folderWriteAccess(tmp.getRoot().getPath()));
        assertFalse(FileAccess.folderWriteAccess(f.getPath()));
        // Only the text after the last dot counts, and a name with no dot gives an empty string.
        assertEquals("gz", FileAccess.getFileExtension("a.tar.gz"));
        assertEquals("", FileAccess.getFileExtension(new File("noext")));
        assertTrue(FileAccess.isHTTPURL("https://x"));
        assertFalse(FileAccess.isHTTPURL("ftp://x"));
        assertTrue(FileAccess.isFILEURL("file:///x"));
        // Missing levels are created and the doubled slash is tolerated; a path that names an
        // existing file is refused with IOException.
        String dir = FileAccess.checkFolder(tmp.getRoot().getPath() + "/x//y", LoggerFactory.getInstance("test"));
        assertTrue(new File(dir).isDirectory());
        try {
            FileAccess.checkFolder(f.getPath(), LoggerFactory.getInstance("test"));
            fail();
        } catch (java.io.IOException e) {
            // expected
        }
        // A relative name is resolved against user.dir.
        assertEquals(System.getProperty("user.dir") + "/conf/x.xml", FileAccess.adjustFileName("conf/x.xml"));
        File deep = new File(tmp.newFolder("p", "q", "r"), "find.me");
        write(deep, "");
        // The search goes down through nested folders, and an absent name gives null.
        assertEquals(deep, FileAccess.findFile(tmp.getRoot(), "find.me"));
        assertNull(FileAccess.findFile(tmp.getRoot(), "nothere"));
    }

    @Test
    public void getIconLoadsAnImage() throws Exception {
        File png = tmp.newFile("i.png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // The 3x2 image reports width 3, and a missing file gives null instead of an exception.
        assertEquals(3, FileAccess.getIcon(png.getAbsolutePath()).getIconWidth());
        assertNull(FileAccess.getIcon(new File(tmp.getRoot(), "none.png").getAbsolutePath()));
    }

    @Test
    public void remoteBytesFromLoopbackServer() throws Exception {
        // Port 0 lets the system pick a free port. The handler echoes the Cookie header, so "got
        // null" shows that the plain fetch sent none.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            byte[] body = ("got " + cookie).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f";
            assertEquals("got null", new String(FileAccess.getFileRemote(url), "UTF-8"));
            assertEquals("got id=7", new String(FileAccess.getFileRemoteWithCookie(url, "id=7"), "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void customResourcesComeFirstAndOemPropertiesApply() throws Exception {
        // These values come from the custom copy of the resource and the oem.properties on the
        // test class path.
        assertTrue(CustomFileAccess.isUseCustomJar());
        assertEquals("custom\n", new String(FileAccess.getByteArray(CustomFileAccess.getCustomStream("iotest/res.txt")), "UTF-8"));
        assertTrue(CustomFileAccess.getCustomResource("iotest/res.txt").getPath().endsWith("custom/iotest/res.txt"));
        assertEquals("oem", System.getProperty("oem.test.plain"));
        // A property set before loading keeps its value unless oem.properties forces it, as
        // oem.test.forced shows.
        assertEquals("mine", System.getProperty("oem.test.preset"));
        assertEquals("oem", System.getProperty("oem.test.forced"));
        CustomFileAccess.setUseCustomJar(false);
        try {
            assertEquals("default\n", new String(FileAccess.getByteArray(CustomFileAccess.getCustomStream("iotest/res.txt")), "UTF-8"));
        } finally {
            // The switch is static, so it is turned back on even if the assertion fails.
            CustomFileAccess.setUseCustomJar(true);
        }
    }

    @Test
    public void markerResourceTurnsCustomLookupOff() throws Exception {
        File marker = tmp.newFolder("marker");
        write(new File(marker, "no_custom_resources.txt"), "");
        List<URL> urls = new ArrayList<URL>();
        urls.add(marker.toURI().toURL());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(entry).toURI().toURL());
        }
        // A null parent stops this loader from delegating to the one that already loaded
        // CustomFileAccess. The class is therefore loaded and initialized afresh, with the marker
        // folder first on its path. Reflection is needed because this copy is a different class
        // from the test's.
        URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), null);
        Class<?> c = Class.forName(CustomFileAccess.class.getName(), true, loader);
        assertEquals(Boolean.FALSE, c.getMethod("isUseCustomJar").invoke(null));
        loader.close();
    }

    @Test
    public void tempDirUserPrintsBothFolders() throws Exception {
        File tmpDir = tmp.newFolder("sys");
        // Each run starts TempDirUser's main in a child with its own temp dir and user name, and
        // expects the per-user folder to be created under the temp dir.
        Jvm r = Jvm.run(null, Arrays.asList("-Djava.io.tmpdir=" + tmpDir, "-Duser.name=tester"), TempDirUser.class);
        assertEquals(r.err, "tempDir    =" + tmpDir + "\ntempDirUser=" + tmpDir + "/tester\n", r.out);
        assertTrue(new File(tmpDir, "tester").isDirectory());
        // When the temp dir already ends in the user's name, it is used as it is, with no second
        // level nested inside.
        r = Jvm.run(null, Arrays.asList("-Djava.io.tmpdir=" + tmpDir + "/tester", "-Duser.name=tester"), TempDirUser.class);
        assertEquals(r.err, "tempDir    =" + tmpDir + "/tester\ntempDirUser=" + tmpDir + "/tester\n", r.out);

        // a per-user folder that another user made first is not taken (setting its owner needs root)
        File other = new File(tmpDir, "other");
        other.mkdir();
        Files.setOwner(other.toPath(), other.toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("nobody"));
        r = Jvm.run(null, Arrays.asList("-Djava.io.tmpdir=" + tmpDir, "-Duser.name=other"), TempDirUser.class);
        assertTrue(r.out, r.out.startsWith("tempDir    =" + tmpDir + "\n") && r.out.endsWith("\ntempDirUser=null\n"));
    }

    @Test
    public void jivexTempDirAndFiles() throws Exception {
        File dir = TempDirJiveX.getTempDir();
        // The program's temp folder is the jivex subfolder of the per-user temp folder, and
        // created files land directly in it.
        assertEquals(new File(TempDirUser.getTempDirUser(), "jivex"), dir);
        File f = TempDirJiveX.createTempFile("abc", ".reg");
        assertEquals(dir, f.getParentFile());
        assertTrue(f.getName().endsWith(".reg"));
        f.delete();
        try {
            // The three-character prefix above works, while two characters are refused with
            // IllegalArgumentException.
            TempDirJiveX.createTempFile("ab", null);
            fail();
        } catch (IllegalArgumentException e) {
            // expected
        }
    }
}
