/*
 * Passes to its superclass only those log4j events whose logger name equals the configured
 * category. Every constructor sets an ERROR threshold.
 */
package com.fenvonor.tools.control.log;

import com.fenvonor.log.VisusRollingFileAppender;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class RollingCategoryFileAppender extends VisusRollingFileAppender {

    
    
    /**
     * Matched by exact string equality, so events from child loggers such as category.sub are not
     * written; the empty default matches only a logger with an empty name.
     */
    private String category = "";

    /**
     * The default constructor only sets the threshold to ERROR.
     */
    public RollingCategoryFileAppender() 
    {
        super();
        init();
    }
    
    public  RollingCategoryFileAppender(Layout layout, String filename, boolean append)throws IOException
    {
        super(layout,filename,append);
        init();
    }
    public  RollingCategoryFileAppender(Layout layout, String filename)throws IOException
    {
        super(layout,filename);
        init();
    }
    
    private void init()
    {
        setThreshold(Level.ERROR);

    }
    
    /**
     * Route all events to this file which match the category
     */
    public void append(LoggingEvent le)
    {
        if(le != null && le.getLoggerName() != null &&
                le.getLoggerName().equals(category))
        {
            super.append(le);
        }
    }
    
    /**
     * The same name check guards doAppend, append and subAppend, so events are filtered whichever
     * entry point is called.
     */
    public void doAppend(LoggingEvent le)
    {
        if(le != null && le.getLoggerName() != null &&
                le.getLoggerName().equals(category))
        {
            super.doAppend(le);
        }
    }
    
    public void subAppend(LoggingEvent le)
    {
        if(le != null && le.getLoggerName() != null &&
                le.getLoggerName().equals(category))
        {
            super.subAppend(le);
        }
    }

    public String getCategory()
    {
        return category;
    }

    /**
     * A null category lets no event through, since equals(null) is false.
     */
    public void setCategory(String v)
    {
        category = v;
    }
}
