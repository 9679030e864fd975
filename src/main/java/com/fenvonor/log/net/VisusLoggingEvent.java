package com.fenvonor.log.net;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LoggingEvent carrying its own NDC.
 */
public class VisusLoggingEvent extends LoggingEvent {
    /**
     * A fixed ID keeps the serialized form stable for events sent over a socket.
     */
    static final long serialVersionUID = -868428216207166145L;
    private String myNDC = null;
    
    /**
     * Constructor:
     * @param fqnOfCategoryClass
     * @param logger
     * @param priority
     * @param message
     * @param throwable
     * @param ndc
     */
    VisusLoggingEvent(String fqnOfCategoryClass, Category logger, Priority priority, Object message,
  		    Throwable throwable, String ndc) {
        super(fqnOfCategoryClass, logger, priority, message, throwable);
        this.myNDC = ndc;
    }

    /**
     *  @see org.apache.log4j.spi.LoggingEvent#getNDC()
     */
    public String getNDC() {
        // Returns the NDC given at construction instead of looking it up from the current thread's
        // NDC stack.
        return myNDC;
    }
}
