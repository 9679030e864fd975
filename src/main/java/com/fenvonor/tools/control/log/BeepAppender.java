/*
 * A log4j appender that sounds the AWT system beep for events at or above a configurable minimum
 * level, and never more often than a configurable gap in milliseconds. Levels are ranked by their
 * position in a fixed name array, and the event's level is compared with the configured minimum by
 * index.
 */
package com.fenvonor.tools.control.log;

import java.awt.Toolkit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class BeepAppender extends AppenderSkeleton {

    /**
     * Array position is the rank used for comparison; a level name missing from this list cannot
     * be matched.
     */
    private static final String[] levelNames = {"DEFAULT", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF"};
    /**
     * Starts at 0, so the first qualifying event always beeps.
     */
    private long lastBeepTimestamp = 0;
    private int minimumGapBetweenBeeps = 10000;
    private String minimumBeepLevel = "WARN";


    /**
     * Constructs a beep appender.
     */
    public BeepAppender() {
    }

    /**
     * The beep appender has nothing to release.
     */
    public void close() {
    }

    /**
     * This class just does not require any layout.
     */
    public boolean requiresLayout() {
        return false;
    }

    /**
     * Beeps the Java Toolkit.
     */
    protected void append(LoggingEvent loggingEvent) {
        long currentTimeStamp = System.currentTimeMillis();

        String level = loggingEvent.getLevel().toString();

        // Stays -1 when the event's level name is not in the list, so that event is always
        // skipped.
        int levelIndex = -1;
        int minimumIndex = 1;

        for(int i=0; i<levelNames.length; i++) {
            if (levelNames[i].equals(level)) {
                levelIndex = i;
            }
            if (levelNames[i].equals(minimumBeepLevel)) {
                minimumIndex = i;
            }
        }

        // For example, with minimum WARN (index 3), an INFO event (index 2) returns without
        // beeping.
        if (levelIndex < minimumIndex) {
            return;
        }

        // The comparison is strict, and skipped events do not move the timestamp; with the 10000
        // ms default, the next beep needs more than 10 s since the last one.
        if ((currentTimeStamp - lastBeepTimestamp) > minimumGapBetweenBeeps) {
            lastBeepTimestamp = currentTimeStamp;
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public int getMinimumGapBetweenBeeps() {
        return minimumGapBetweenBeeps;
    }

    public void setMinimumGapBetweenBeeps(int minimumGapBetweenBeeps) {
        this.minimumGapBetweenBeeps = minimumGapBetweenBeeps;
    }

    public String getMinimumBeepLevel() {
        return minimumBeepLevel;
    }

    /**
     * Names are matched case-sensitively against the list, so "warn" throws and the previous value
     * is kept.
     */
    public void setMinimumBeepLevel(String minimumBeepLevel) {
        boolean found = false;
        for(int i=0; i<levelNames.length; i++) {
            if (levelNames[i].equals(minimumBeepLevel)) {
                found = true;
            }
        }
        if (found) {
            this.minimumBeepLevel = minimumBeepLevel;
        } else {
            throw new IllegalArgumentException("Illegal logger level " + minimumBeepLevel);
        }
    }
}
