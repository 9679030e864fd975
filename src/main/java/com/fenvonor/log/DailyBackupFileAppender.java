package com.fenvonor.log;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.helpers.LogLog;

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
        File parentDir = new File(fileName).getAbsoluteFile().getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            if (parentDir.mkdirs()) {
                LogLog.debug("setFile '" + fileName + "' created dir '" + parentDir + "'");
            } else {
                LogLog.warn("setFile '" + fileName + "': failed to create dir '" + parentDir + "'");
            }
        }
        super.setFile(fileName, append, bufferedIO, bufferSize);
    }
}
