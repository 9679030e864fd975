/*
 * Formats each log4j event as one text line built in the inherited buffer, which is cleared at the
 * start of every call. The fields, each behind its own switch, come in this order: date, "<I>
 * [thread] ", level, logger name, NDC, then the message and the line separator. A rendered message
 * that contains ECAL_SEPARATOR is cut at its first occurrence, and only one side is written, as
 * chosen by enhancedCALEnabled. Header and footer handling is inherited from VisusTTCCLayout.
 */
package com.fenvonor.log;

import org.apache.log4j.spi.LoggingEvent;

/**
 * 
 * Wrapper around log4j's TTCCLayout to prevent activation of
 * <ENHANCED_CLIENT_ACCESS_LOG> lines in output of jivex logfiles
 * controlled by enhancedCALEnabled option. 
 * 
 */
public class ClientAccessTTCCLayout extends VisusTTCCLayout
  implements EnhancedClientAccessLogConstants {


  /**
   * Defaults: level hidden, date shown, enhanced part suppressed, and the real thread name used.
   */
  private boolean levelPrinting = false;
  private boolean datePrinting = true;
  private boolean enhancedCALEnabled = false;
  private String threadMask = null;
  
  
  public ClientAccessTTCCLayout() {
  }

  public String format(LoggingEvent event) {
    // Reset working buffer.
    buf.setLength(0);

    if (datePrinting) {
        dateFormat(buf, event);
    }
    if (getThreadPrinting()) {
        buf.append("<I> [");
        // A non-null mask replaces every thread name with one fixed text.
        if (threadMask != null) {
            buf.append(threadMask);
        } else {
            buf.append(event.getThreadName());
        }
        buf.append("] ");
    }

    if (levelPrinting) {
        buf.append(event.getLevel().toString());
        buf.append(' ');
    }

    if (getCategoryPrefixing()) {
        buf.append(event.getLoggerName());
        buf.append(' ');
    }

    if (getContextPrinting()) {
        String ndc = event.getNDC();

        if (ndc != null) {
            buf.append(ndc);
            buf.append(' ');
        }
    }

    
    // Keep the part after the separator if enhanced output is enabled,
    // otherwise the part before it
    String msg = event.getRenderedMessage();
    // Only the first separator counts. For "abc<ENHANCED_CLIENT_ACCESS_LOG>xyz", enabled gives
    // "xyz" and disabled gives "abc". A message without the separator is written unchanged.
    if (msg.indexOf(ECAL_SEPARATOR) != -1) {
      if (enhancedCALEnabled) {
        msg = msg.substring(msg.indexOf(ECAL_SEPARATOR) + 
          ECAL_SEPARATOR.length());
      }
      else {
        msg = msg.substring(0, msg.indexOf(ECAL_SEPARATOR));
      }
    }
    buf.append(msg);
    
    
    buf.append(LINE_SEP);

    
    return buf.toString();
    
  }
  
  
  public void setThreadMask(String threadMask) {
    this.threadMask = threadMask;
  }
  
  public String getThreadMask() {
    return threadMask;
  }
  
  public void setEnhancedCALEnabled(boolean enhancedCALEnabled) {
    this.enhancedCALEnabled = enhancedCALEnabled;
  }
  
  public boolean getEnhancedCALEnabled() {
    return enhancedCALEnabled;
  }


  public void setLevelPrinting(boolean levelPrinting) {
      this.levelPrinting = levelPrinting;
  }
  
  public boolean getLevelPrinting() {
    return levelPrinting;
  }

public void setDatePrinting(boolean datePrinting) {
  this.datePrinting = datePrinting;
}

public boolean getDatePrinting() {
  return datePrinting;
}
}
