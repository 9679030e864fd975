package com.fenvonor.log.net;

import com.fenvonor.tools.net.Localhost;

import java.net.InetAddress;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

/**
 * This appender forwards LoggingEvents to a remote log4j server (SocketAppender-compatible).
 * Events without NDC get one built from the application name, the ip address and the
 * user name, as configured.
 * 
 */
public class VisusSocketAppender extends SocketAppender {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static long PRINT_HEADER_PERIOD = 24 * 60 * 60 * 1000;

    /*
     * *** bean properties ***
     */

    private boolean ndcIP = true;

    private boolean ndcUserName = false;

    private String ndcAppName = null;

    private long lastHeaderForward = 0;


    /*
     * *** constructors ***
     */

    /**
     * Constructor
     */
    public VisusSocketAppender() {
        super();
    }

    /**
     * Constructor
     * 
     * @param address remote log4j server
     * @param port remote port
     */
    public VisusSocketAppender(InetAddress address, int port) {
        super(address, port);
    }

    /**
     * Constructor
     * 
     * @param host remote log4j server
     * @param port remote port
     */
    public VisusSocketAppender(String host, int port) {
        super(host, port);
    }


    /*
     * *** runtime ***
     */

    /**
     * append the event to the socket appender
     * 
     * @param event logging event
     */
    public void append(LoggingEvent event) {
        String ndc = event.getNDC();
        // Only a null or blank NDC is replaced, and only if at least one part is enabled. With app
        // name "viewer", IP on and user off, the NDC is "viewer-<ip>".
        if ((ndc == null || ndc.trim().length() == 0) && (ndcIP || ndcUserName || ndcAppName != null)) {
            ndc = "";
            String sep = "";
            if (ndcAppName != null) {
                ndc = ndcAppName;
                sep = "-";
            }
            if (ndcIP) {
                ndc += sep + Localhost.getLocalHostIP();
                sep = "-";
            }
            if (ndcUserName) {
                ndc += sep + System.getProperty("user.name", "unkown_user");
                sep = "-";
            }
            // The rebuilt event keeps the level, message and throwable but gets a new timestamp
            // when it is constructed.
            Logger logger = Logger.getLogger(event.getLoggerName());
            ThrowableInformation ti = event.getThrowableInformation();
            event = new VisusLoggingEvent(logger.getName(), logger, event.getLevel(),
                    event.getMessage(), ti != null ? ti.getThrowable() : null, ndc);
        }
        // The header, when due, goes out before the event it accompanies.
        forwardHeader(event);
        super.append(event);
    }

    /**
     * forward header if the forward period was reached
     * 
     * @param event containing log information
     */
    private void forwardHeader(LoggingEvent event) {
        Layout layout = getLayout();
        String header = (layout != null) ? layout.getHeader() : null;
        if (header != null) {
            long time = System.currentTimeMillis();
            // lastHeaderForward starts at 0, so the first event sends the header. After that, it
            // is sent at most once per period, and only when the layout has a non-null header.
            if (time - lastHeaderForward > PRINT_HEADER_PERIOD) {
                Logger logger = Logger.getLogger(event.getLoggerName());
                // The header is always sent at INFO and carries the triggering event's NDC.
                event = new VisusLoggingEvent(logger.getName(), logger, Level.INFO, header, null,
                        event.getNDC());
                lastHeaderForward = time;
                super.append(event);
            }
        }
    }

    /**
     * Logger must have a layout
     * 
     * @return true
     */
    public boolean requiresLayout() {
        // forwardHeader reads the header from this layout.
        return true;
    }

    /*
     * *** bean setter ***
     */

    /**
     * @param ndcIP set true to use the IP address
     */
    public void setNDCIP(boolean ndcIP) {
        this.ndcIP = ndcIP;
    }

    /**
     * @param ndcUserName set true to use the user name
     */
    public void setNDCUserName(boolean ndcUserName) {
        this.ndcUserName = ndcUserName;
    }

    /**
     * @param ndcAppName application name put first into the NDC, or null
     */
    public void setNDCAppName(String ndcAppName) {
        this.ndcAppName = ndcAppName;
    }
}
