/*
 * Exercises the log appenders, layouts and LogUtil. Some tests run in-process, others over
 * loopback sockets or in a child JVM. The daily test configures log4j from a properties file
 * written to the temporary folder. It then forces a roll by backdating the file and resetting a
 * private field of log4j's appender. The socket test runs log4j's SimpleSocketServer on a thread,
 * with this class's main as the client in a child JVM. The SMTP test answers a minimal SMTP dialog
 * on a thread and collects the mail body. PropertyConfigurator.configure changes log4j's global
 * configuration for the rest of this JVM.
 */
package com.fenvonor.log;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.control.log.RollingCategoryFileAppender;
import com.fenvonor.tools.net.Localhost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.net.SimpleSocketServer;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The appenders, layouts and LogUtil. */
public class AppendersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * read decodes UTF-8 while write uses FileWriter's default charset. The texts written here are
     * ASCII, so the two agree.
     */
    private String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static LoggingEvent event(String logger, Level level, String msg) {
        // Logger.getLogger reuses the named logger from log4j's global repository, so loggers and
        // their appenders can outlive a single test. The event has no throwable.
        return new LoggingEvent("x", Logger.getLogger(logger), level, msg, null);
    }

    @Test
    public void rollingAppendersCreateDirsAndFilterTheCategory() throws Exception {
        File file = new File(tmp.getRoot(), "a/b/visus.log");
        // Neither a nor b exists yet, so the appender must create both directories before it opens
        // the file.
        VisusRollingFileAppender rolling = new VisusRollingFileAppender(new PatternLayout("%m%n"), file.getPath());
        rolling.doAppend(event("any", Level.INFO, "one"));
        rolling.close();
        assertEquals("one\n", read(file));

        File catFile = new File(tmp.getRoot(), "c/cat.log");
        RollingCategoryFileAppender cat = new RollingCategoryFileAppender(new PatternLayout("%p %c %m%n"), catFile.getPath());
        cat.setCategory("audit");
        // Only "kept" and "info now" may reach the file. The WARN before setThreshold is dropped,
        // and so are the child category audit.child and the unrelated category. So the category
        // must match exactly, and the starting threshold passes ERROR but not WARN.
        cat.doAppend(event("audit", Level.ERROR, "kept"));
        cat.doAppend(event("audit", Level.WARN, "below threshold"));
        cat.doAppend(event("audit.child", Level.ERROR, "child"));
        cat.doAppend(event("other", Level.FATAL, "other"));
        cat.setThreshold(Level.INFO);
        cat.doAppend(event("audit", Level.INFO, "info now"));
        cat.close();
        assertEquals("ERROR audit kept\nINFO audit info now\n", read(catFile));
    }

    @Test
    public void dailyBackupKeepsYesterdaysLogAndGoesOnInAFreshFile() throws Exception {
        File log = new File(tmp.getRoot(), "daily/app.log");
        // additivity=false keeps these events out of any root appenders, so only D writes them.
        write("props", "log4j.logger.daily.test=INFO, D\nlog4j.additivity.daily.test=false\n"
                + "log4j.appender.D=com.fenvonor.log.DailyBackupFileAppender\n"
                + "log4j.appender.D.File=" + log.getPath() + "\n"
                + "log4j.appender.D.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.D.layout.ConversionPattern=%m%n\n");
        PropertyConfigurator.configure(new File(tmp.getRoot(), "props").getPath());
        Logger logger = Logger.getLogger("daily.test");
        logger.info("yesterday");
        DailyBackupFileAppender appender = (DailyBackupFileAppender) logger.getAppender("D");
        assertTrue(log.isFile());

        // the file was last written yesterday, and the day has changed since
        long yesterday = System.currentTimeMillis() - 24L * 3600 * 1000;
        // activateOptions builds the backup name from the file's last-modified date plus the
        // default pattern '.'yyyy-MM-dd. Backdating the file by a day makes that name carry
        // yesterday's date.
        log.setLastModified(yesterday);
        appender.activateOptions();
        Field nextCheck = DailyRollingFileAppender.class.getDeclaredField("nextCheck");
        nextCheck.setAccessible(true);
        // Setting nextCheck to 0 makes the next append find its check time past and roll over. The
        // current file is renamed to yesterday's name because today's dated name differs. The
        // appender then reopens app.log fresh through setFile.
        nextCheck.setLong(appender, 0);
        logger.info("today");
        appender.close();

        // The expected backup name is the log path plus '.' and yesterday's date, the same pattern
        // the appender uses.
        File backup = new File(log.getPath() + new SimpleDateFormat("'.'yyyy-MM-dd").format(new Date(yesterday)));
        assertEquals("yesterday\n", read(backup));
        assertEquals("today\n", read(log));
    }

    /** Probe started in a new JVM: logs two events through the configured socket appender. */
    public static void main(String[] args) throws Exception {
        LoggerFactory.getInstance("remote.probe").info("first");
        LoggerFactory.getInstance("remote.probe").warn("second");
        // shutdown closes every appender, so the socket appender sends its events and closes
        // before the child JVM exits.
        org.apache.log4j.LogManager.shutdown();
    }

    @Test
    public void socketAppenderSendsEventsWithTheBuiltNDCAndTheHeaderOnce() throws Exception {
        // Binds port 0 on loopback to get a free port, then closes the socket so the log server
        // can bind that port.
        ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = free.getLocalPort();
        free.close();
        File received = new File(tmp.getRoot(), "received.log");
        final File serverConf = write("server.properties", "log4j.logger.remote=INFO, R\nlog4j.additivity.remote=false\n"
                + "log4j.appender.R=org.apache.log4j.FileAppender\n"
                + "log4j.appender.R.File=" + received.getPath() + "\n"
                + "log4j.appender.R.ImmediateFlush=true\n"
                + "log4j.appender.R.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.R.layout.ConversionPattern=%p [%x] %m%n\n");
        final String portString = String.valueOf(port);
        Thread server = new Thread() {
            public void run() {
                SimpleSocketServer.main(new String[] {portString, serverConf.getPath()});
            }
        };
        server.setDaemon(true);
        server.start();
        // Polls up to 50 times, 100 ms apart (about 5 s), until a connection succeeds, i.e. until
        // the server is listening.
        for (int i = 0; i < 50; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        File clientConf = write("client.properties", "log4j.logger.remote=INFO, S\n"
                + "log4j.appender.S=com.fenvonor.log.net.VisusSocketAppender\n"
                + "log4j.appender.S.RemoteHost=127.0.0.1\n"
                + "log4j.appender.S.Port=" + port + "\n"
                + "log4j.appender.S.NDCAppName=viewer\n"
                + "log4j.appender.S.NDCUserName=true\n"
                + "log4j.appender.S.layout=com.fenvonor.log.VisusTTCCLayout\n"
                + "log4j.appender.S.layout.Header=HEADER\n");
        // user.name is fixed so the NDC built by the socket appender ends predictably in
        // "-tester".
        Jvm r = Jvm.run(tmp.getRoot(), Arrays.asList("-Dlog4j.configuration=" + clientConf.getPath(), "-Duser.name=tester"),
                AppendersTest.class);
        assertEquals(r.err, 0, r.exitCode);
        // NDCAppName, the local IP and, because NDCUserName is true, the user name, joined with
        // '-'.
        String ndc = "viewer-" + Localhost.getLocalHostIP() + "-tester";
        // The layout header arrives once, as its own INFO event whose message is "\nHEADER\n \n".
        // It comes before the two logged messages, and each event carries the same NDC.
        String expected = "INFO [" + ndc + "] \nHEADER\n \n\nINFO [" + ndc + "] first\nWARN [" + ndc + "] second\n";
        // Events reach the server asynchronously, so this waits up to about 5 s for the file to
        // hold the full text.
        for (int i = 0; i < 50 && !expected.equals(received.isFile() ? read(received) : ""); i++) {
            Thread.sleep(100);
        }
        assertEquals(read(received), expected, read(received));
    }

    @Test
    public void layoutsReplacePlaceholdersAndSplitTheEnhancedLog() throws Exception {
        VisusTTCCLayout layout = new VisusTTCCLayout();
        layout.setMainID("testmain.TestViewer");
        layout.setHeader("start localhost.name localhost.ip");
        layout.setFooter("PROP_PRODUCT_NAME PROP_PRODUCT_VERSION|product.info");
        // Header text is framed as "\n" + text + "\n \n", with localhost.name and localhost.ip
        // replaced by this host's values.
        assertEquals("\nstart " + Localhost.getLocalHostName() + " " + Localhost.getLocalHostIP() + "\n \n", layout.getHeader());
        String footer = layout.getFooter();
        // The footer's placeholders must resolve to "TestViewer 9.8.7" for this main ID, and
        // product.info expands to a line beginning "* product=".
        assertTrue(footer, footer.startsWith("TestViewer 9.8.7|* product=TestViewer 9.8.7 null null, host="));
        // With no header set, getHeader returns null and not an empty frame.
        assertNull(new VisusTTCCLayout().getHeader());

        ClientAccessTTCCLayout cal = new ClientAccessTTCCLayout();
        cal.setDatePrinting(false);
        cal.setThreadMask("T");
        cal.setLevelPrinting(true);
        // The message holds a plain part and an enhanced part, split at the
        // <ENHANCED_CLIENT_ACCESS_LOG> marker.
        LoggingEvent e = event("access", Level.INFO, "plain<ENHANCED_CLIENT_ACCESS_LOG>enhanced");
        // With the enhanced log off, only the text before the marker is printed.
        assertEquals("<I> [T] INFO access plain\n", cal.format(e));
        cal.setEnhancedCALEnabled(true);
        cal.setThreadPrinting(false);
        cal.setCategoryPrefixing(false);
        // Turning on the enhanced log prints the text after the marker. Turning off thread
        // printing and category prefixing removes "<I>", "[T]" and "access".
        assertEquals("INFO enhanced\n", cal.format(e));
        cal.setLevelPrinting(false);
        cal.setDatePrinting(true);
        cal.setDateFormat("ISO8601");
        // An ISO8601 date replaces the level, and a message without the marker is printed whole.
        assertTrue(cal.format(event("access", Level.INFO, "no separator")).matches("\\d{4}-\\d\\d-\\d\\d [\\d:,]+ no separator\n"));
    }

    @Test
    public void smtpAppenderWithTrueEvaluatorSendsEveryEvent() throws Exception {
        // Loopback, port 0, backlog 1: the port is kept open for the single SMTPAppender
        // connection.
        final ServerSocket smtp = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        final StringBuilder mail = new StringBuilder();
        Thread server = new Thread() {
            public void run() {
                try {
                    Socket s = smtp.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    // Minimal SMTP server: greet with 220, answer each command with 250 and DATA
                    // with 354. Collect body lines until a lone "." ends them, then answer QUIT
                    // with 221 and stop.
                    out.print("220 localhost\r\n");
                    out.flush();
                    String line;
                    boolean data = false;
                    while ((line = in.readLine()) != null) {
                        if (data) {
                            if (line.equals(".")) {
                                data = false;
                                out.print("250 ok\r\n");
                            } else {
                                synchronized (mail) {
                                    // Appends under mail's lock, because the test thread reads
                                    // mail after the join.
                                    mail.append(line).append('\n');
                                }
                            }
                        } else if (line.startsWith("DATA")) {
                            data = true;
                            out.print("354 go\r\n");
                        } else if (line.startsWith("QUIT")) {
                            out.print("221 bye\r\n");
                            out.flush();
                            break;
                        } else {
                            out.print("250 ok\r\n");
                        }
                        out.flush();
                    }
                    s.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.start();
        // BufferSize=1 with the always-true evaluator means every event triggers its own mail.
        write("smtp.properties", "log4j.logger.smtp.test=INFO, M\nlog4j.additivity.smtp.test=false\n"
                + "log4j.appender.M=org.apache.log4j.net.SMTPAppender\n"
                + "log4j.appender.M.SMTPHost=127.0.0.1\n"
                + "log4j.appender.M.SMTPPort=" + smtp.getLocalPort() + "\n"
                + "log4j.appender.M.From=log@localhost\nlog4j.appender.M.To=admin@localhost\n"
                + "log4j.appender.M.Subject=log\nlog4j.appender.M.BufferSize=1\n"
                + "log4j.appender.M.EvaluatorClass=com.fenvonor.log.TriggeringEventTrueEvaluator\n"
                + "log4j.appender.M.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.M.layout.ConversionPattern=%p %m%n\n");
        PropertyConfigurator.configure(new File(tmp.getRoot(), "smtp.properties").getPath());
        Logger.getLogger("smtp.test").info("an info event");
        // Waits up to 10 s for the server thread to handle QUIT.
        server.join(10000);
        // Closing the listening socket also ends a thread still blocked in accept, by making
        // accept throw.
        smtp.close();
        assertTrue(mail.toString(), mail.toString().contains("INFO an info event"));
    }

    @Test
    public void logUtilListsAndCountsTheLogFilesSorted() throws Exception {
        File dir = tmp.newFolder("logs");
        String[] names = {"jivex.log", "jivex.log.1", "clientaccess.log", "x.err", "other.txt"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            f.createNewFile();
            // Modification times go back one minute per name: jivex.log is newest, and other.txt
            // is four minutes old.
            f.setLastModified(now - i * 60000L);
        }
        // The expected list drops other.txt and puts x.err ahead of the .log files, which follow
        // newest first.
        assertEquals(Arrays.asList("x.err", "jivex.log", "jivex.log.1", "clientaccess.log"),
                Arrays.asList(LogUtil.getLogLists(dir.getPath())));
        assertEquals(4, LogUtil.getNumberOfLogFile(dir.getPath()));
        // A directory that doesn't exist counts as 0 log files.
        assertEquals(0, LogUtil.getNumberOfLogFile(new File(dir, "none").getPath()));
        // A path to a single file lists only that file's name, even though .txt is not counted as
        // a log.
        assertEquals(Arrays.asList("other.txt"), Arrays.asList(LogUtil.getLogLists(new File(dir, "other.txt").getPath())));
    }
}
