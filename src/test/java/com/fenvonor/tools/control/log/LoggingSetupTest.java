/*
 * Checks the one-time logging setup from outside. Each test writes config files into a temporary
 * folder and starts main of this class in a child JVM with chosen system properties. It then
 * matches the line main prints, and what the child wrote to stdout, stderr or a log file. main
 * reports which logger class the factory chose, the resolved levels, the log-file property and the
 * root appenders. It then logs through both the factory and java.util.logging, so the routing can
 * be checked.
 */
package com.fenvonor.tools.control.log;

import static org.junit.Assert.*;

import com.fenvonor.testutil.Jvm;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The one-time setup of LoggerFactory and Log4JLogger, each run in a new JVM. */
public class LoggingSetupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Probe: logs through LoggerFactory and java.util.logging, prints what the setup gave. */
    public static void main(String[] args) {
        Logger logger = LoggerFactory.getInstance("a.b");
        StringBuilder sb = new StringBuilder(logger.getClass().getSimpleName());
        // Prints true when a repeated name gives back the same instance.
        sb.append(" same=").append(logger == LoggerFactory.getInstance("a.b"));
        for (String name : new String[] {"a.b", "c.d", "e", "x.y"}) {
            sb.append(' ').append(name).append('=').append(LoggerFactory.getInstance(name).getLevel());
        }
        // Only "a.b" was requested, so finding "a" shows that parent names get registered too.
        sb.append(" names=").append(LoggerFactory.getRegisteredLoggerNames().contains("a"));
        sb.append(" logfile=").append(System.getProperty(Logger.PROPKEY_LOGFILE));
        List<String> appenders = new ArrayList<String>();
        for (Enumeration e = org.apache.log4j.Logger.getRootLogger().getAllAppenders(); e.hasMoreElements();) {
            appenders.add(e.nextElement().getClass().getSimpleName());
        }
        sb.append(" appenders=").append(appenders);
        System.out.println(sb);
        LoggerFactory.getInstance("probe").info("info-line");
        LoggerFactory.getInstance("probe").warn("warn-line");
        java.util.logging.Logger.getLogger("jul.probe").warning("jul-warning");
        java.util.logging.Logger.getLogger("jul.probe").fine("jul-fine");
        java.util.logging.Logger.getLogger("jul.probe").severe("jul-severe");
        // Exiting explicitly ends the child with code 0, which probe asserts.
        System.exit(0);
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()), "UTF-8");
    }

    private Jvm probe(String... jvmArgs) throws Exception {
        // Files are read back by relative name from the temporary folder, which is where the child
        // is expected to run. A nonzero exit fails with the child's stderr as the message.
        Jvm r = Jvm.run(tmp.getRoot(), Arrays.asList(jvmArgs), LoggingSetupTest.class);
        assertEquals(r.err, 0, r.exitCode);
        return r;
    }

    @Test
    public void levelsComeFromTheLevelFileAndSystemProperties() throws Exception {
        write("loggerlevel.properties", "a.b.level=debug\nc.d.level=bogus\ne.level= ERROR \n");
        Jvm r = probe("-DLOGPROP=true", "-Dx.y.level=INFO");
        // Levels print as numbers: debug gives 1, INFO 2, ERROR 4, and an unknown name 0. The "
        // ERROR " entry shows that values are trimmed, and x.y comes from a system property, not
        // the file.
        assertTrue(r.out, r.out.startsWith("Log4JLogger same=true a.b=1 c.d=0 e=4 x.y=2 names=true"));
        assertTrue(r.err, r.err.contains("Unknown logging level:BOGUS"));

        // Without LOGPROP, neither the level file nor the x.y property takes effect, so x.y stays
        // 0.
        r = probe("-Dx.y.level=INFO");
        assertTrue(r.out, r.out.contains(" x.y=0 "));

        r = probe("-Djx.log4j.disabled=true");
        // With log4j disabled, the factory hands out BasicLogger and the level file is not
        // applied. The default level still lets WARN through to stderr but drops INFO.
        assertTrue(r.out, r.out.startsWith("BasicLogger same=true a.b=0 c.d=0 e=0"));
        assertTrue(r.err, r.err.contains("WARN probe - warn-line"));
        assertFalse(r.err, r.err.contains("info-line"));

        File other = write("other.properties", "e.level=FATAL\n");
        // A level file named explicitly, as a URI or as a relative name, is read even without
        // LOGPROP; FATAL prints as 5.
        r = probe("-Dloggerlevel.configuration=" + other.toURI());
        assertTrue(r.out, r.out.contains(" e=5 "));
        r = probe("-Dloggerlevel.configuration=other.properties");
        assertTrue(r.out, r.out.contains(" e=5 "));
    }

    @Test
    public void log4jConfigurationFromFileRoutesJavaLoggingAndSetsTheLogFile() throws Exception {
        write("log4j.properties", "log4j.rootLogger=INFO, F\n"
                + "log4j.appender.F=org.apache.log4j.FileAppender\n"
                + "log4j.appender.F.File=app.log\n"
                + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
                + "log4j.appender.F.layout.ConversionPattern=%p %c %m%n\n");
        // No property is passed here: a log4j.properties in the working folder is picked up on its
        // own, and its File value becomes the log-file property.
        Jvm r = probe();
        assertTrue(r.out, r.out.contains("logfile=app.log"));
        String log = read("app.log");
        assertTrue(log, log.contains("INFO probe info-line"));
        // java.util.logging records are routed into log4j: WARNING arrives as WARN and SEVERE as
        // FATAL, while FINE is dropped by the INFO root.
        assertTrue(log, log.contains("WARN jul.probe jul-warning"));
        assertTrue(log, log.contains("FATAL jul.probe jul-severe"));
        assertFalse(log, log.contains("jul-fine"));
    }

    @Test
    public void log4jConfigurationFromClassPathUrlOrFallback() throws Exception {
        probe("-Dlog4j.configuration=logtest/log4j-cp.properties");
        assertTrue(read("cp.log").contains("WARN probe warn-line"));

        File url = write("url.properties", new String(Files.readAllBytes(
                new File(getClass().getResource("/logtest/log4j-cp.properties").toURI()).toPath()), "UTF-8")
                .replace("cp.log", "url.log"));
        probe("-Dlog4j.configuration=" + url.toURI());
        assertTrue(read("url.log").contains("INFO probe info-line"));

        // A configuration that cannot be found falls back to a console setup on stdout that prints
        // WARN but not INFO.
        Jvm r = probe("-Dlog4j.configuration=none.properties");
        assertTrue(r.out, r.out.contains("WARN probe  - warn-line"));
        assertFalse(r.out, r.out.contains("info-line"));

        // With catalina.base set there is no fallback: the root logger has no appenders and
        // nothing is printed.
        r = probe("-Dlog4j.configuration=none.properties", "-Dcatalina.base=/tmp");
        assertFalse(r.out, r.out.contains("warn-line"));
        assertTrue(r.out, r.out.contains("appenders=[]"));
    }

    @Test
    public void showGUILoggerAddsTheLF5Window() throws Exception {
        Jvm r = probe("-Dlog4j.configuration=none.properties", "-Djx.log.showGUILogger=true");
        assertTrue(r.out, r.out.contains("LF5Appender"));
    }
}
