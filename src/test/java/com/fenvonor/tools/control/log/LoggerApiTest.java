/*
 * Exercises the logging API in the same JVM: one shared level check runs against both the
 * log4j-backed logger and the stderr-based logger, and each test captures the output to assert the
 * exact message and stack-trace layout. The beep appender test reads a private timestamp by
 * reflection to tell whether a beep happened. The last test compares trace text against
 * printStackTrace.
 */
package com.fenvonor.tools.control.log;

import static org.junit.Assert.*;

import com.fenvonor.tools.control.log.deobfus.StackTraceDeObfuscator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/** The Logger API on both implementations, BeepAppender, StackTraceDeObfuscator. */
public class LoggerApiTest {

    /**
     * Leaves the logger at OFF, and callers rely on that: the fatal message they log right after
     * must not appear. Enabled checks follow the threshold, so at ERROR warn is off while FATAL
     * still passes.
     */
    private void checkLevels(Logger logger) {
        logger.setLevel(Logger.INFO);
        assertEquals(Logger.INFO, logger.getLevel());
        assertFalse(logger.debugIsEnabled());
        assertTrue(logger.infoIsEnabled() && logger.warnIsEnabled() && logger.errorIsEnabled() && logger.fatalIsEnabled());
        logger.setLevel(Logger.ERROR);
        assertFalse(logger.warnIsEnabled());
        assertTrue(logger.levelIsEnabled(Logger.FATAL));
        logger.setLevel(Logger.OFF);
        assertEquals(Logger.OFF, logger.getLevel());
        assertFalse(logger.fatalIsEnabled());
    }

    @Test
    public void log4jLoggerLevelsOffAndThrowableText() {
        Log4JLogger logger = new Log4JLogger("api.log4j");
        StringWriter out = new StringWriter();
        logger.cat.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
        // Without this, events would also reach the root logger's appenders, and the captured text
        // would not be the only record of them.
        logger.cat.setAdditivity(false);
        checkLevels(logger);
        logger.fatal("silenced");
        logger.setLevel(Logger.DEFAULT);
        assertEquals(Logger.DEFAULT, logger.getLevel());
        logger.setLevel(Logger.DEBUG);
        logger.debug("plain");
        logger.error("with trace", new IllegalStateException("boom"));
        String text = out.toString();
        assertFalse(text.contains("silenced"));
        // The layout writes only level and message, so the exception's class, its message and the
        // first "at" frame come from the appender adding the trace after the line.
        assertTrue(text, text.startsWith("DEBUG plain\nERROR with trace\njava.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void basicLoggerLevelsOffAndThrowableText() {
        PrintStream old = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The logger writes to System.err, so a buffer is swapped in, and the finally block puts
        // the old stream back even when an assertion fails.
        System.setErr(new PrintStream(err, true));
        try {
            // Setting WARN on the empty-named logger is picked up by "api.basic", made afterwards,
            // as the next two assertions show.
            new BasicLogger("").setLevel(Logger.WARN);
            BasicLogger logger = new BasicLogger("api.basic");
            assertTrue(logger.warnIsEnabled());
            assertFalse(logger.infoIsEnabled());
            checkLevels(logger);
            logger.fatal("silenced");
            logger.setLevel(Logger.DEBUG);
            logger.error("with trace", new IllegalStateException("boom"));
        } finally {
            System.setErr(old);
        }
        String text = err.toString();
        assertFalse(text.contains("silenced"));
        assertTrue(text, text.contains("ERROR api.basic - with trace\njava.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void beepAppenderBeepsFromItsLevelOncePerGap() throws Exception {
        BeepAppender beep = new BeepAppender();
        beep.setMinimumBeepLevel("ERROR");
        beep.setMinimumGapBetweenBeeps(60000);
        // The field is private, and reading it is the only way to see whether a beep was
        // triggered; 0 means none yet.
        Field last = BeepAppender.class.getDeclaredField("lastBeepTimestamp");
        last.setAccessible(true);
        org.apache.log4j.Logger cat = org.apache.log4j.Logger.getLogger("beep");
        beep.doAppend(new LoggingEvent("x", cat, org.apache.log4j.Level.WARN, "w", null));
        assertEquals(0L, last.getLong(beep));
        beep.doAppend(new LoggingEvent("x", cat, org.apache.log4j.Level.ERROR, "e", null));
        long first = last.getLong(beep);
        assertTrue(first > 0);
        // The short sleep lets the clock move, so a second beep would store a larger value; FATAL
        // inside the 60000 ms gap must leave the timestamp equal.
        Thread.sleep(5);
        beep.doAppend(new LoggingEvent("x", cat, org.apache.log4j.Level.FATAL, "f", null));
        assertEquals(first, last.getLong(beep));
        try {
            beep.setMinimumBeepLevel("LOUD");
            fail();
        } catch (IllegalArgumentException e) {
            // A rejected level name keeps the previous minimum, here ERROR.
            assertEquals("ERROR", beep.getMinimumBeepLevel());
        }
    }

    @Test
    public void deObfuscatorLeavesTracesUnchangedWithoutTheChangeLog() {
        Exception e = new RuntimeException("outer", new IllegalStateException("inner"));
        StringWriter expected = new StringWriter();
        PrintWriter pw = new PrintWriter(expected);
        // With no change log present, the returned text must match printStackTrace exactly,
        // including the "Caused by" part for the inner exception.
        e.printStackTrace(pw);
        pw.flush();
        assertEquals(expected.toString(), StackTraceDeObfuscator.getDeObfuscatedStackTrace(e));
    }
}
