package com.fenvonor.tools.control.log;

import com.fenvonor.log.ClientAccessTTCCLayout;
import com.fenvonor.log.DailyBackupFileAppender;
import com.fenvonor.log.TriggeringEventTrueEvaluator;
import com.fenvonor.log.VisusRollingFileAppender;
import com.fenvonor.log.VisusTTCCLayout;
import com.fenvonor.log.net.VisusSocketAppender;
import com.fenvonor.tools.control.log.deobfus.StackTraceDeObfuscator;
import com.fenvonor.tools.net.Java15ProxySelectorFix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.lf5.LF5Appender;

public class Log4JLogger implements Logger {

    /**
     * Names the configuration to load, with "log4j.properties" as the default; it is tried as a
     * file path, then as a classpath resource, then as a URL.
     */
    public static final String PROP_LOG4J_CONFIG = "log4j.configuration";
    // classes referenced by name in log4j configurations
    static final Class[] log4jClassByNameClasses4compiler = {
            VisusSocketAppender.class,
            DailyBackupFileAppender.class,
            VisusRollingFileAppender.class,
            TriggeringEventTrueEvaluator.class,
            RollingFileAppender.class,
            VisusTTCCLayout.class,
            ClientAccessTTCCLayout.class,
            BeepAppender.class,
            RollingCategoryFileAppender.class
    };
    
    static {
        // Configuration runs first because the log file lookup reads the configured root
        // appenders; a failure in one step skips the steps after it.
        try {
            initLogginFrameworkConfig();
            initRedirectJavaLogging();
            initSetLogfileProperty();
        } catch (Exception e) {
            System.err.println("FAILED to initialize log4j logging framework:"+e);
            e.printStackTrace();
        }
    }

    Category cat;
    /**
     * Becomes false only through setLevel(OFF); all log methods check it before reaching log4j.
     */
    private boolean isOn = true;

    /**
     * Guards against adding the GUI appender more than once.
     */
    static boolean showGUILoggerInitialized = false;
    /**
     * Limits the unknown-level report to one per JVM.
     */
    private static boolean unknownLogger = false;

    Log4JLogger(String name) {
        // The name must be non-null; an empty name maps to the log4j root logger.
        if (name.length() == 0) {
            cat = org.apache.log4j.Logger.getRootLogger();
        } else {
            cat = org.apache.log4j.Logger.getLogger(name);
        }
    }


    private static void initRedirectJavaLogging() {
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                Level level = record.getLevel();
                // Fine-grained records are dropped before any logger lookup.
                if (level.equals(Level.FINE) || level.equals(Level.FINER) || level.equals(Level.FINEST)) {
                    return;
                }

                Logger logger = LoggerFactory.getInstance(record.getLoggerName());
                // The message parameters are filled in, as java.util.logging's own formatters do.
                String msg = new SimpleFormatter().formatMessage(record);
                // The trim removes surrounding whitespace, such as trailing line breaks, from the
                // formatted text.
                if (msg != null) {
                    msg = msg.trim();
                }
                Throwable t = record.getThrown();

                // ALL and INFO map to info, WARNING to warn, SEVERE to fatal and CONFIG to debug;
                // any other level, such as OFF or a custom one, is dropped.
                if (level.equals(Level.ALL)) {
                    logger.info(msg, t);
                } else if (level.equals(Level.INFO)) {
                    logger.info(msg, t);
                } else if (level.equals(Level.WARNING)) {
                    logger.warn(msg, t);
                } else if (level.equals(Level.SEVERE)) {
                    logger.fatal(msg, t);
                } else if (level.equals(Level.CONFIG)) {
                    logger.debug(msg, t);
                }
            }
            public void flush() {}
            public void close() throws SecurityException {}
        };

        // The handler is added to the java.util.logging root, and existing handlers stay in place,
        // so records that reach the root go to both.
        java.util.logging.Logger.getLogger("").addHandler(handler);
    }

    /**
     * Entry method to configure the used logging framework (Log4j).
     */
    private static void initLogginFrameworkConfig() throws IOException {

        // Under Tomcat (catalina.base set), all setup is skipped, including the GUI appender and
        // logger pre-creation, unless the jivexweb.forceLogging property is true.
        if (isLoggingConfigredByWebServer()) {
            return;
        }
        // Existing root appenders mean log4j was configured elsewhere, so only the optional GUI
        // appender is added and logger pre-creation is skipped.
        if (org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            // already initialized
            initLogginFrameworkConfig_optionalshowGUIAppender();
            return;
        }
        String resourceName = System.getProperty(PROP_LOG4J_CONFIG, "log4j.properties");
        boolean configured = false;

        if (!configured) {// try file
            try {
                File file = new File(resourceName);
                if (file.exists() && file.isFile()) {
                    // log4j re-reads the watched file when it changes; an exception here is
                    // printed and the classpath attempt follows.
                    PropertyConfigurator.configureAndWatch(file.getAbsolutePath());
                    configured = true;
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        if (!configured) {// try classpath
            // Every matching resource is applied in turn; an IOException from the lookup
            // propagates to the static block.
            Enumeration resources = Log4JLogger.class.getClassLoader().getResources(
                    resourceName);
            while (resources.hasMoreElements()) {
                URL url = (URL) resources.nextElement();
                PropertyConfigurator.configure(url);
                configured = true;
            }
        }

        if (!configured) {// try URL
            try {
                // A name that is not a URL throws MalformedURLException, which is an IOException,
                // so it falls through to the default setup.
                URL url = new URL(resourceName);
                Properties props = new Properties();
                InputStream in = Java15ProxySelectorFix.openStream(url);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                if (!props.isEmpty()) {
                    PropertyConfigurator.configure(props);
                }
                // Reached even when the properties are empty, and then the default setup below is
                // skipped.
                configured = true;
            } catch (IOException e) {
                // try next way
            }
        }

        if (!configured) {
            // Fallback: the root logger is set to WARN and log4j's basic console appender is
            // added.
            org.apache.log4j.Logger.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
            BasicConfigurator.configure();
        }

        // Runs after configuration, so the GUI appender is added alongside the configured ones.
        initLogginFrameworkConfig_optionalshowGUIAppender();

        // ---> create logger instances hierarchical in order of hierarchy
        // otherwise logger specific configurations are not given to other loggers under their line of ancestors
        LoggerFactory.getInstance("");
        // Creates a logger through LoggerFactory for every name currently known to
        // java.util.logging.
        Enumeration names = LogManager.getLogManager().getLoggerNames();
        while (names.hasMoreElements()) {
            LoggerFactory.getInstance(names.nextElement().toString());
        }
        // <---
    }

    private static boolean isLoggingConfigredByWebServer() {
        return (System.getProperty("catalina.base", null) != null  // tomcat
                && !Boolean.getBoolean("jivexweb.forceLogging"));
    }
 
    private static void initSetLogfileProperty() {
        // note: if we have more than one file appender
        // then the first one with a file name wins
        try {
            // Only the root logger's appenders are checked; the first FileAppender with a
            // non-blank file name sets Logger.PROPKEY_LOGFILE, and when none qualifies the
            // property stays unset.
            for (Enumeration appenders = org.apache.log4j.Logger.getRootLogger().getAllAppenders(); appenders.hasMoreElements(); ) {
                Appender appender = (Appender) appenders.nextElement();
                if(appender instanceof FileAppender) {
                    FileAppender fileAppender = (FileAppender) appender;
                    String file = fileAppender.getFile();
                    if(file!=null && file.trim().length()!=0) {
                        System.setProperty(Logger.PROPKEY_LOGFILE, file);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private static void initLogginFrameworkConfig_optionalshowGUIAppender() {
        if (!showGUILoggerInitialized) {
            // The flag is set before the attempt, so a failed attempt is not retried.
            showGUILoggerInitialized = true;
            boolean doShow = Boolean.getBoolean("jx.log.showGUILogger");
            if (doShow) {
                try {
                    // Added only when the jx.log.showGUILogger property is true; any Throwable is
                    // printed rather than thrown.
                    LF5Appender appender = new LF5Appender();
                    org.apache.log4j.LogManager.getRootLogger().addAppender(appender);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // --- log methods --------------------------------------------------------------------------------

    public void debug(Object msg) {
        // The single-argument methods check only isOn and leave level filtering to log4j.
        if (isOn) cat.debug(msg);
    }

    private static Object getDeobfuscated(Object msg, Throwable t) {
        if (msg != null) {
            if (t != null) {
                StringBuffer sb = new StringBuffer(msg.toString());
                sb.append("\n");
                sb.append(StackTraceDeObfuscator.getDeObfuscatedStackTrace(t));
                return sb.toString();
            } else {
                return msg;
            }
        } else {
            if (t != null) {
                return StackTraceDeObfuscator.getDeObfuscatedStackTrace(t);
            } else {
                return "null";
            }
        }
    }
    
    public void debug(Object msg, Throwable t) {
        // The enabled check comes first, so the trace is not formatted for a level that is off.
        if (debugIsEnabled()) {
            cat.debug(getDeobfuscated(msg, t));
        }
    }

    public boolean debugIsEnabled() {
        if (isOn) return cat.isDebugEnabled();
        return false;
    }

    public void info(Object msg) {
        if (isOn) cat.info(msg);
    }

    public void info(Object msg, Throwable t) {
        if (infoIsEnabled()) {
            cat.info(getDeobfuscated(msg, t));
        }
    }

    public boolean infoIsEnabled() {
        if (isOn) return cat.isInfoEnabled();
        return false;
    }

    public void warn(Object msg) {
        if (isOn) cat.warn(msg);
    }

    public void warn(Object msg, Throwable t) {
        if (warnIsEnabled()) {
            cat.warn(getDeobfuscated(msg, t));
        }
    }

    public boolean warnIsEnabled() {
        // The level is checked with isEnabledFor, because log4j categories have dedicated checks
        // only for debug and info.
        if (isOn) return cat.isEnabledFor(org.apache.log4j.Priority.WARN);
        return false;
    }

    public void error(Object msg) {
        if (isOn) cat.error(msg);
    }

    public void error(Object msg, Throwable t) {
        if (errorIsEnabled()) {
            cat.error(getDeobfuscated(msg, t));
        }
    }

    public boolean errorIsEnabled() {
        if (isOn) return cat.isEnabledFor(org.apache.log4j.Priority.ERROR);
        return false;
    }

    public void fatal(Object msg) {
        if (isOn) cat.fatal(msg);
    }

    public void fatal(Object msg, Throwable t) {
        if (fatalIsEnabled()) {
            cat.fatal(getDeobfuscated(msg, t));
        }
    }

    public boolean fatalIsEnabled() {
        if (isOn) return cat.isEnabledFor(org.apache.log4j.Priority.FATAL);
        return false;
    }

    // -------------------------------------------------------------------------------------------

    public int getLevel() {
        if (!isOn) {
            return OFF;
        }
        org.apache.log4j.Priority priority = cat.getLevel();
        // A null log4j level means the logger inherits from its parent, which is reported as
        // DEFAULT.
        if (priority == null ) {
            return DEFAULT;
        }
        int prio = priority.toInt();
        // Levels other than these four, such as TRACE, ALL, OFF or custom levels, are reported as
        // FATAL.
        if    (prio == org.apache.log4j.Level.DEBUG_INT)  return DEBUG;
        else if (prio == org.apache.log4j.Level.INFO_INT)   return INFO;
        else if (prio == org.apache.log4j.Level.WARN_INT)   return WARN;
        else if (prio == org.apache.log4j.Level.ERROR_INT)  return ERROR;
        else {
            // any other level counts as fatal
            return FATAL;
        }
    }

    public void setLevel(int level) {
        // DEFAULT maps to null, which clears the log4j level so the logger inherits again; OFF is
        // stored as FATAL with isOn false.
        isOn = (level != OFF);
        cat.setLevel(getLog4JLevel(level));
    }


    private org.apache.log4j.Level getLog4JLevel(int level) {
        if (level == DEBUG)  return org.apache.log4j.Level.DEBUG;
        if (level == INFO)   return org.apache.log4j.Level.INFO;
        if (level == WARN)   return org.apache.log4j.Level.WARN;
        if (level == ERROR)  return org.apache.log4j.Level.ERROR;
        if (level == FATAL)  return org.apache.log4j.Level.FATAL;
        // Returns null for DEFAULT and any unlisted value.
        if (level == OFF)    return org.apache.log4j.Level.FATAL;
        // OFF is mapped to FATAL; switching off is handled by isOn
        return null;
    }

    public boolean levelIsEnabled(int level) {
        // Asking about OFF answers whether this logger is switched off.
        if (level == OFF) {
            return !isOn;
        }
        org.apache.log4j.Level log4jLevel = getLog4JLevel(level);
        // For example, levelIsEnabled(DEFAULT) prints one stack trace per JVM and then answers as
        // if WARN had been asked.
        if (log4jLevel == null) {
            if (!unknownLogger) {
                unknownLogger = true;
                RuntimeException ex = new RuntimeException("Unknown Logger Level:" + level);
                ex.fillInStackTrace();
                ex.printStackTrace(System.err);
            }
            log4jLevel = org.apache.log4j.Level.WARN;
        }
        return isOn && cat.isEnabledFor(log4jLevel);
    }

    public String getName() {
        return cat.getName();
    }
    
    public String toString() {
        // For example, a logger named "net" at WARN gives "Log4JLogger(net)L=3".
        return "Log4JLogger("+getName()+")L="+getLevel();
    }
}
