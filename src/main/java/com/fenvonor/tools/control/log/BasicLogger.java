/*
 * A standalone logger that prints to System.err without any logging framework. Each instance holds
 * its own numeric level, and a message is printed when its level is at or above the effective
 * level. Loggers left at DEFAULT share one effective level: that of the most recently created root
 * logger (the one with an empty name), or the static WARN default while no root exists. Printed
 * lines carry the time, thread name, level and logger name, followed by the stack trace when one
 * is given.
 */
package com.fenvonor.tools.control.log;

import java.util.Date;

/**
 * A very basic implementation of {@link Logger} which does not depend on another framework.
 */
class BasicLogger implements Logger {
    // Level of the root logger (the logger with an empty string as name).
    private static int defaultLevel = WARN;
    /**
     * Set by the constructor whenever a logger with an empty name is created, so the last one
     * created wins; every DEFAULT-level instance reads its level.
     */
    private static BasicLogger rootLogger = null;


    private String name;
    /**
     * Precomputed once so print only concatenates; for example, the name "net" gives " net - ".
     */
    private String logName;
    private int level;

    /**
     * loggers' name must not be <code>null</code>, "" leads to the root logger
     */
    BasicLogger(String name) {
        this.name = name;
        this.logName = " " + name + " - ";
        // The name must not be null, since length() is called on it; an empty name makes this
        // instance the root.
        if (name.length() == 0) {
            // the root logger owns all other loggers
            rootLogger = this;
            setLevel(defaultLevel);
        } else {
            // Non-root loggers start at DEFAULT, so they follow the root's level until setLevel
            // gives them their own.
            setLevel(DEFAULT);
        }
    }

    // --- log methods --------------------------------------------------------------------------------

    public void debug(Object msg) {
        if (levelIsEnabled(DEBUG)) {
            print("DEBUG", msg);
        }
    }

    public void debug(Object msg, Throwable t) {
        if (levelIsEnabled(DEBUG)) {
            print("DEBUG", msg, t);
        }
    }

    public boolean debugIsEnabled() {
        return levelIsEnabled(DEBUG);
    }

    public void info(Object msg) {
        if (levelIsEnabled(INFO)) {
            print("INFO", msg);
        }
    }

    public void info(Object msg, Throwable t) {
        if (levelIsEnabled(INFO)) {
            print("INFO", msg, t);
        }
    }

    public boolean infoIsEnabled() {
        return levelIsEnabled(INFO);
    }

    public void warn(Object msg) {
        if (levelIsEnabled(WARN)) {
            print("WARN", msg);
        }
    }

    public void warn(Object msg, Throwable t) {
        if (levelIsEnabled(WARN)) {
            print("WARN", msg, t);
        }
    }

    public boolean warnIsEnabled() {
        return levelIsEnabled(WARN);
    }

    public void error(Object msg) {
        if (levelIsEnabled(ERROR)) {
            print("ERROR", msg);
        }
    }

    public void error(Object msg, Throwable t) {
        if (levelIsEnabled(ERROR)) {
            print("ERROR", msg, t);
        }
    }

    public boolean errorIsEnabled() {
        return levelIsEnabled(ERROR);
    }

    public void fatal(Object msg) {
        if (levelIsEnabled(FATAL)) {
            print("FATAL", msg);
        }
    }

    public void fatal(Object msg, Throwable t) {
        if (levelIsEnabled(FATAL)) {
            print("FATAL", msg, t);
        }
    }

    public boolean fatalIsEnabled() {
        return levelIsEnabled(FATAL);
    }

    // --- implementing level ------------------------------------------------------------------------

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Compares the numeric constants, where DEBUG=1 up to FATAL=5; for example, with this logger
     * at WARN (3), an INFO (2) message gives 2 >= 3, which is false.
     */
    public boolean levelIsEnabled(int level) {

        // DEFAULT level defers to the root logger
        if (this.level == DEFAULT) {
            if (rootLogger != null) {
                // Reads the root's current level on each call, so changing the root later changes
                // every DEFAULT logger at once.
                return level >= rootLogger.level;
            }
            // no root logger created yet
            return level >= defaultLevel;
        } else {
            // With OFF (6) set, no level from DEBUG to FATAL passes this test.
            return level >= this.level;
        }
    }

    public String getName() {
        return name;
    }
    
    // --- helpers -----------------------------------------------------------------------------------

    protected void print(String level, Object msg) {
        // Produces a line such as "<date> [main] WARN net - text"; msg goes through string
        // concatenation, so a null message prints as "null".
        System.err.println(getTime()
                + " [" + Thread.currentThread().getName() + "] "
                + level + logName
                + msg);
    }

    protected void print(String level, Object msg, Throwable t) {
        print(level, msg);
        // The stack trace follows the message line only when a throwable is given.
        if (t != null) {
            t.printStackTrace(System.err);
        }
    }

    protected String getTime() {
        return new Date().toString();
    }
 
}
