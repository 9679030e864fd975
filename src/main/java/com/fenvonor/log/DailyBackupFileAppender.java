package com.fenvonor.log;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;

/**
 * A DailyRollingFileAppender that keeps the previous day's log as a dated backup and goes on in
 * a fresh file. It creates missing parent directories before opening its file.
 */
public class DailyBackupFileAppender extends DailyRollingFileAppender {

    public DailyBackupFileAppender() {
        super();
    }

    /**
     * Creates the missing parent directory before opening the file.
     */
    public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
        VisusRollingFileAppender.createParentDir(fileName);
        super.setFile(fileName, append, bufferedIO, bufferSize);
    }
}
