package com.fenvonor.tools.io;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.lang.Objects;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.system.OSVersion;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.swing.ImageIcon;

/**
 * This class provides helper methods for a byte oriented fileaccess.
 */
public class FileAccess {

    private static Logger logger = LoggerFactory.getInstance("jx.util.fileaccess");

    /**
     * Only the exact value "true" enables the channel read path.
     */
    private static boolean useChannel = System.getProperty("jx.util.fileaccess.useChannel", "false").equals("true");

    private static int MAX_FILE_BUFFER_SIZE = 0;
    static {
        // Chunk size for file reads; the default 8388608 is 8 * 1024 * 1024. An unparsable value
        // is logged and the default kept. Halved at runtime after an out-of-memory error.
        String s = System.getProperty("jx.util.fileaccess.maxFileBufferSize", "8388608"); // 8MB
        int i = 8388608; // 8MB
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {
            logger.warn("Illegal value for system property \"jx.util.fileaccess.maxFileBufferSize\":" + s, e);
        }
        MAX_FILE_BUFFER_SIZE = i;
    }

    /**
     * opens the File specified by the filename with classloading. If classloading
     * does not find the file, the system is searched for the file. If the file still
     * is not found then a FileNotFoundException is thrown.
     * @param filename The filename to search for.
     * @return The InputStream associated with the file with filename.
     */
    public static synchronized InputStream getStream(String filename) throws IOException {
        ClassLoader cl = FileAccess.class.getClassLoader();
        InputStream is = cl.getResourceAsStream(filename);

        if (is == null) {
            File file = new File(filename);

            if (!file.isFile() || !file.canRead())
                throw new FileNotFoundException(filename);

            is = new FileInputStream(filename);
        }

        return is;
    }

    /**
     * reads the InputStream in a byte array.
     * @param in The InputStream that has to be converted to a byte array.
     * @return The byte array.
     */
    public static final byte[] getByteArray(InputStream in) throws IOException {
        int available = in.available();
        int initialBuffSize = available > 0 ? available : 16 * 1024;
        byte[] buf = new byte[16 * 1024];
        FastByteArrayOutputStream os = new FastByteArrayOutputStream(initialBuffSize);
        boolean firstRun = false;
        try {
            int sum = 0;
            try {
                int cnt = 0;

                while ((cnt = (firstRun ? in.read(os.getInternalByteArray()) : in.read(buf))) != -1) {
                    sum += cnt;
                    if (firstRun)
                        os.setCount(cnt);
                    else
                        os.write(buf, 0, cnt);
                }
            } catch (IOException e) {
                System.err.println("Aborted after reading " + sum + " bytes");
                throw e;
            }
        } finally {
            os.close();
        }

        return os.toByteArray();
    }

    /**
     * Fills all of b, reading at most max bytes per call; EOFException if the stream ends first.
     * max must be positive: with 0 each read returns 0 and the loop never ends.
     */
    public static final void readArray(InputStream in, byte[] b, int max) throws IOException {
        int length = b.length;

        for (int n = 0; n < length;) {
            int count = in.read(b, n, length - n < max ? length - n : max);

            if (count < 0) {
                throw new EOFException();
            }

            n += count;
        }
    }

    /**
     * reads the four following bytes of the InputStream in an integer.
     * @param in The InputStream.
     * @return The integer represented by the four bytes.
     */
    public static final int readInt(InputStream in) throws IOException {
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();

        // read() returns -1 at end of stream, so the OR is negative exactly when any of the four
        // reads hit the end.
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();

        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    /**
     * Reads the content of a searched image file and creates an icon out of it.
     * @param filename The name of the searched file.
     * @return An icon for the file specified.
     */
    public static synchronized ImageIcon getIcon(String filename) {

        try
        {
            URL url = CustomFileAccess.getCustomResource(filename);
            return getIcon(url);
        }
        catch (IOException e)
        {
            logger.error("failed to retrieve icon resource '" + filename + "':" + e, e);
            return null;
        }
    }

    /**
     * Reads the content of a searched image file and creates an icon out of it.
     * @param url The URL of the searched file.
     * @return An icon for the file specified.
     */
    public static synchronized ImageIcon getIcon(URL url) {
        if (url == null)
            return null;

        byte[] imgArray = null;

        try
        {
            InputStream in = url.openStream();
            try
            {
                imgArray = getByteArray(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            logger.error("failed to retrieve resource \"" + url + "\": " + e, e);
            dumpThreads();
        }

        if (imgArray != null) {
            // the description helps to identify the source when the icon is logged
            return new ImageIcon(imgArray, "resource " + url.toExternalForm());
        } else {
            logger.error("failed to retrieve icon '" + url + "'");
        }


        return null;
    }

    /** logs all running threads. Used for debugging */
    private static void dumpThreads() {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();

        // Climbs to the root group so that list() prints every thread to System.out.
        while (tg.getParent() != null)
            tg = tg.getParent();

        tg.list();
    }

    public static boolean existsInternalResourceFile(String pathOfInternalResourceFile) {
        // Uses Class.getResource rules: a name without a leading "/" is taken relative to the
        // com.fenvonor.tools.io package.
        return (FileAccess.class.getResource(pathOfInternalResourceFile) == null) ? false : true;
    }

    /**
     * Reads the file as byte array. If it cannot be found locally, it is read as URL.
     * @param filename The name of the file.
     * @return The byte array for the searched file.
     */
    @Deprecated
    public static byte[] getByteArray(String filename) throws IOException {
        InputStream in = null;

        // Any IOException from the local lookup causes a retry as a URL; a plain missing file name
        // then fails in the URL constructor.
        try {
            in = getStream(filename);
        } catch (IOException ioe) {
            in = getHTTPStream(filename);
        }

        try {
            return getByteArray(in);
        } finally {
            in.close();
        }
    }

    /**
     * use class loader to get resource bytes.
     *
     * @param resourceName name of resource
     * @deprecated use FileAccess.getResourceBytes() instead
     */
    @Deprecated
    public static byte[] getFileLocal(String resourceName) throws IOException
    {
        return getResourceBytes(resourceName);
    }

    /**
     * @param resourceName name of resource
     */
    public static byte[] getResourceBytes(String resourceName) throws IOException
    {
        InputStream in = getStream(resourceName);
        try
        {
            return getByteArray(in);
        }
        finally
        {
            in.close();
        }
    }

    public static final byte[] getFileLocal(File f) throws IOException
    {
        return getFileLocal(f, Integer.MAX_VALUE);
    }

    /**
     * loads file. if the file exists, its content is loaded into memory.
     *
     * @return the content of the file as byte-array
     */
    public static final byte[] getFileLocal(File f, int max) throws IOException
    {
        byte[] b = null;
        FileInputStream in = null;

        try {
            long startTime = 0;

            if (logger.debugIsEnabled()) logger.debug("START loading '" + f + "' (useChannel=" + useChannel + ")");
            if (logger.infoIsEnabled()) startTime = System.currentTimeMillis();

            if (useChannel) {
                in = new FileInputStream(f);
                FileChannel fc = in.getChannel();
                b = new byte[Math.min((int) f.length(), max)];
                ByteBuffer bb = ByteBuffer.wrap(b);
                while (bb.hasRemaining() && fc.read(bb) >= 0);

            } else {
                int len = Math.min((int) f.length(), max);
                in = new FileInputStream(f);
                if (logger.debugIsEnabled())
                    logger.debug("    get lenght -> " + (System.currentTimeMillis() - startTime) + " ms");

                b = new byte[len];
                if (logger.debugIsEnabled())
                    logger.debug("    init array -> " + (System.currentTimeMillis() - startTime) + " ms");

                int n = 0;
                try {
                    // Reads in chunks of at most MAX_FILE_BUFFER_SIZE; EOFException if the file
                    // ends before len bytes.
                    while (n < len) {
                        int count = in.read(b, n, len - n < MAX_FILE_BUFFER_SIZE ? len - n : MAX_FILE_BUFFER_SIZE);

                        if (count < 0)
                            throw new EOFException();

                        n += count;
                    }
                } catch (VirtualMachineError t) {
                    // Halves the chunk size for later calls, then rethrows, so this call still
                    // fails.
                    if (t.toString().toLowerCase().indexOf("memory") != -1) {
                        if (logger.debugIsEnabled())
                            logger.debug("Getting file " + f.getAbsolutePath() +
                                    " with a buffer size of " + MAX_FILE_BUFFER_SIZE + " has thrown " +
                                    "a " + t.getClass() + "!!! Reducing " +
                                    " buffer size to " + (MAX_FILE_BUFFER_SIZE / 2) +
                                    " to prevent further trouble...");
                        MAX_FILE_BUFFER_SIZE /= 2;
                    }
                    throw t;
                }
            }

            if (logger.infoIsEnabled()) {
                long endTime = System
                      .currentTimeMillis();
                logger.info("    FINISHED loading '" + f + " (" + b.length + ")" + "' (" + (endTime - startTime) + " ms)");
            }

            return b;
        } finally {
            // Closes the stream on every path, including errors.
            if (in != null) {
                in.close();
                in = null;
            }
        }
    }

    /**
     * Opens a URLConnection to the file specified by the file URL.
     * @param file The URL for the file that should be read.
     * @return The URLConnectionStream of the file.
     */
    private static InputStream getHTTPStream(String file) throws IOException {
        // Accepts any scheme the URL constructor accepts, not only http.
        URL httpFile = new URL(file);
        return com.fenvonor.tools.net.Java15ProxySelectorFix.openStream(httpFile);
    }

    /**
     * Opens a URLConnection to the file specified by the url.
     * @param url The URL for the file that should be read.
     * @param cookie The cookie that should be sent to the server.
     * @return The URLConnectionStream of the file.
     */
    private static InputStream getCookieHTTPStream(String url, String cookie) throws IOException {
        URL httpFile = new URL(url);
        java.net.HttpURLConnection con = (HttpURLConnection) com.fenvonor.tools.net.Java15ProxySelectorFix.openConnection(httpFile);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setRequestMethod("GET");
        // The cookie string is sent as-is as the Cookie header.
        con.setRequestProperty("Cookie", cookie);
        con.connect();
        return con.getInputStream();
    }

    /**
     * Returns the remote file as byte array.
     */
    public static byte[] getFileRemote(String url) throws IOException {
        // Closing the buffered wrapper also closes the connection stream.
        InputStream in = new BufferedInputStream(getHTTPStream(url));

        try {
            return getByteArray(in);
        } finally {
            in.close();
        }
    }

    /**
     * Returns the remote file as byte array.
     */
    public static byte[] getFileRemoteWithCookie(String url, String cookie) throws IOException {
        InputStream in = new BufferedInputStream(getCookieHTTPStream(url, cookie));

        try {
            return getByteArray(in);
        } finally {
            in.close();
        }
    }

    public static final boolean isHTTPURL(String name) {
        if ((name == null) || (name.length() < "http://".length())) {
            return false;
        } else if (name.trim().toLowerCase().matches("http[s]?+://.*")) { // there should be only "http://" or "https://"
            return true;
        } else {
            return false;
        }
    }

    public static final boolean isFILEURL(String name) {
        if ((name == null) || (name.length() < "file://".length())) {
            return false;
        } else if (name.trim().toLowerCase().startsWith("file://")) {
            return true;
        } else {
            return false;
        }
    }

    public static final boolean fileExists(String fileName) {
        if (!StringTool.isDefined(fileName)) {
            return false;
        }

        String path = null;

        // Paths are normalized without quoting or escaping, so File gets the bare path; only
        // regular files count.
        if (OSVersion.isWindows()) {
            path = makeWindowsPath(fileName, false);
        } else {
            path = makeUnixPath(fileName, false);
        }

        File f = new File(path);

        if (!f.isFile()) {
            if (logger.debugIsEnabled()) {
                logger.debug("File does not exist: " + f.getAbsolutePath());
            }

            return false;
        }

        return true;
    }

    public static final boolean folderExists(String folderName) {
        if (!StringTool.isDefined(folderName)) {
            return false;
        }

        String path = null;

        if (OSVersion.isWindows()) {
            path = makeWindowsPath(folderName, false);
        } else {
            path = makeUnixPath(folderName, false);
        }

        File f = new File(path);

        if (!f.isDirectory()) {
            if (logger.debugIsEnabled()) {
                logger.debug("Folder does not exist: " + f.getAbsolutePath());
            }

            return false;
        }

        return true;
    }

    /**
     * Adds surrounding quotes when the path contains a space.
     */
    public static final String makeWindowsPath(String path) {
        return makeWindowsPath(path, true);
    }

    /**
     * Quotes are always removed. Doubled backslashes are collapsed, and a leading "\\" is rebuilt
     * by prepending one backslash.
     */
    private static final String makeWindowsPath(String path, boolean setQuotes) {
        if ((path == null) || (path.length() == 0)) {
            return path;
        }

        // remove existing quotes and put the path into
        // quotes if it contains spaces
        boolean doQuote = false;

        StringBuffer sb = new StringBuffer(path.length());

        for (int i = 0; i < path.length(); i++) {
            if (setQuotes && (path.charAt(i) == ' ')) {
                doQuote = true;
            }

            if (path.charAt(i) == '"') {
                continue;
            }

            sb.append(path.charAt(i));
        }

        String result = sb.toString();

        if (result.startsWith("\\\\")) {
            result = "\\" + StringTool.replaceString(result, "\\\\", "\\");
        } else {
            result = StringTool.replaceString(result, "\\\\", "\\");
        }

        return doQuote ? ("\"" + result + "\"") : result;
    }

    public static final String makeUnixPath(String path) {
        return makeUnixPath(path, true);
    }

    /**
     * Each space gets a backslash before it when escapeSpaces is set; quotes are dropped. Doubled
     * slashes are collapsed, keeping a leading "//".
     */
    public static final String makeUnixPath(String path, boolean escapeSpaces) {
        if ((path == null) || (path.length() == 0)) {
            return path;
        }

        // remove quotes and escape spaces if requested
        StringBuffer sb = new StringBuffer(path.length());

        for (int i = 0; i < path.length(); i++) {
            if ((path.charAt(i) == ' ') && escapeSpaces) { // escapes must be used on Unix
                sb.append("\\");
            }

            if (path.charAt(i) == '"') { // only works on Windows, so remove this stuff
                continue; // add nothing to output
            }

            sb.append(path.charAt(i));
        }

        String result = sb.toString();

        if (result.startsWith("//")) {
            result = "/" + StringTool.replaceString(result, "//", "/");
        } else {
            result = StringTool.replaceString(result, "//", "/");
        }

        return result;
    }

    /**
     * returns nice path. Slashes and backslashes are mapped to the native file separator,
     * and a non-empty path gets a trailing separator.
     *
     * @param path
     * @return path with native separators
     */
    public static final String niceNativePath(String path) {
        // On Unix "a\b" becomes "a/b/"; an empty path stays empty; null throws
        // IllegalArgumentException.
        if (path == null) {
            throw new IllegalArgumentException("niceNativePath: path-argument is null");
        }

        if (File.separatorChar == '/')  // then it is UNIX
        {
            path = path.replace('\\', File.separatorChar);
        } else // file separator is backslash
        {
            path = path.replace('/', File.separatorChar);
        }

        if (!(path.endsWith(File.separator) == true) && (path.length() != 0)) {
            path += (File.separatorChar);
        }

        return path;
    }

    /**
     * Probes by creating and deleting "<n>~.txt", using the first n whose file does not exist yet;
     * any exception means no write access.
     */
    public static boolean folderWriteAccess(String folderName)
    {
        if (!folderExists(folderName))
            return false;

        if (!folderName.endsWith(File.separator))
            folderName += File.separator;

        int i = 0;
        while (fileExists(folderName + String.valueOf(i) + "~.txt"))
            ++i;

        File testFile = new File(folderName + (String.valueOf(i) + "~.txt"));

        boolean canWriteFile = false;
        try
        {
            if (testFile.createNewFile()) {
                testFile.delete();
                canWriteFile = true;
            }
        }
        catch (java.lang.Exception ex)
        {
            ;
        }

        return canWriteFile;

    }

    /**
     * getExtension returns the filenameextension ('filename.jpg' -> 'jpg')
     * @deprecated use {@link #getFileExtension(String)} instead
     */
    @Deprecated
    public static String getExtension(String fileName)
    {
        if (!StringTool.isDefined(fileName)) {
            return null;
        }

        int idx = fileName.lastIndexOf('.');

        return fileName.substring(idx + 1);
    } // end of getExtension()

    /**
    * getFileExtension returns the filenameextension ('filename.jpg' -> 'jpg')
    * @param fileName
    * @return extension of the given name. If there no extension, an empty  {@link String} (not null) will be returned

    */
    public static final String getFileExtension(String fileName)
    {
        Objects.requireNonNull(fileName);

        int dotIndex = fileName.lastIndexOf('.');

        return dotIndex == -1 ? "" : fileName.substring(dotIndex + 1);
    }

    /**
    * getFileExtension returns the file extension ('filename.jpg' -> 'jpg')
    * @param file
    * @return extension of the given name. If there no extension, an empty  {@link String} (not null) will be returned
     */
    public static final String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    /**
     * checkFolder returns a clean folder and creates it if needed.
     * @param pathName config path name
     * @return the conifg path
     */
    public static String checkFolder(String pathName, Logger logger) throws IOException {
        if (logger.debugIsEnabled())
            logger.debug("Checking path '" + pathName + "'");

        // Non-overlapping replacement, left to right: "a//b" becomes "a/b", but "a///b" becomes
        // "a//b".
        pathName = pathName.replace(File.separator + "" + File.separator, File.separator); // on Unix a doubleslash is equal to slash

        String userDir = System.getProperty("user.dir");

        if (!userDir.endsWith(File.separator))
            userDir += File.separator;

        // if the config path is not absolute entry, take the user dir
        if (!new File(pathName).isAbsolute()) {
            pathName = userDir + pathName;

            if (logger.debugIsEnabled())
                logger.debug("Config Path is relative! Adapted it to '" + pathName + "'");
        }

        File dir = new File(pathName);

        if (dir.isFile())
            throw new IOException("Configuration path '" + pathName + "' is a file and not a folder!");

        if (!dir.exists())
            if (!dir.mkdirs())
                throw new IOException("Configuration path '" + pathName + "' check failed!");

        return pathName;
    }

    /**
     * Ignores exception
     * @param out
     */
    public static void closeOutputStreamQuietly(OutputStream out)
    {
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException e)
            {
                logger.warn("Could not close Output stream. Ignore ??", e);
            }
        }
    }

    /**
     * Ignores exception
     * @param in
     */
    public static void closeInputStreamQuietly(InputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                logger.warn("Could not close Output stream. Ignore ??", e);
            }
        }
    }

    /**
     * adapts file name, if needed.
     * if the file name is a relative path, the current working directory is prepended
     *
     * @return name points to an absolute file name
     */
    public static String adjustFileName(String configFile) {
        String userDir = System.getProperty("user.dir").replaceAll("\\\\", "/");

        if (!userDir.endsWith("/"))
            userDir += "/";

        if (!new File(configFile).isAbsolute()) {
            // The replacement also collapses any "//" inside configFile itself.
            configFile = (userDir + "/" + configFile).replaceAll("//", "/");

            if (logger.debugIsEnabled())
                logger.debug("Adapted config file to '" + configFile + "'");
        }

        return configFile;
    }

    /**
     * reads file content as text.
     * @param file
     * @param charset
     * @throws IOException
     */
    public static final String readTextFile(File file, String charset) throws IOException
    {
        FileInputStream in = new FileInputStream(file);

        try
        {
            return readTextFile(in, charset);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
                logger.error("Failed to close file imput stream! " + file.getAbsolutePath(), e);
            }
        }
    }

    /**
     * reads input stream as text.
     * Line breaks are replaced with the system line separator.
     *
     * @param in
     * @param charset name of character set to use
     * @return text read from stream
     * @throws IOException
     */
    public static final String readTextFile(InputStream in, String charset) throws IOException
    {
        StringWriter out = new StringWriter();
        BufferedWriter writer = new BufferedWriter(out);

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));

        //write the lines to the string writer
        String line = reader.readLine();
        if (line != null)
        {
            writer.append(line);

            while ((line = reader.readLine()) != null)
            {
                // getting content of custom file mac line breaks may ends up as "\r". replace line breaks with expected one
                writer.newLine();
                writer.append(line);
            }
        }
        writer.flush();
        return out.toString();
    }

    /**
     * finds a file in the given parent folder or subfolders
     * a complete path or relative path is not allowed. if a file could not be found, the returned object is <code>null</code>.
     * use case: finding a file in a plugin folder, where a file can be in an arbitrary application specific folder, which should be used, if a given file name is not a complete path.
     *
     * @param fileName name of file (behind the parente/sub folder)
     * @return found file or <code>null</code>
     */
    public static File findFile(File parent, String fileName)
    {
        if (parent == null || !StringTool.isDefined(fileName))
            return null;

        // direct check
        File s = new File(parent, fileName);
        if (s.canRead())
            return s;

        // recursive search
        s = null;
        File[] files = parent.listFiles();
        if (files == null)
            return null;
        for (int i = files.length - 1; i >= 0 && s == null; --i)
        {
            if (!files[i].isDirectory())
                continue;

            s = findFile(files[i], fileName);
        }

        // done
        return s;
    }

}
