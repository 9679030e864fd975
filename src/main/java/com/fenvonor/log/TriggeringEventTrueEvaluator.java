package com.fenvonor.log;

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

/**
 * A TriggeringEventEvaluator that triggers on every event, e.g. as evaluatorClass of log4j's
 * SMTPAppender.
 */
public class TriggeringEventTrueEvaluator implements TriggeringEventEvaluator {

    public boolean isTriggeringEvent(LoggingEvent event) {
        return true;
    }
}
