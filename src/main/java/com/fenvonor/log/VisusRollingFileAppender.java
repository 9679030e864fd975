/*
 * A RollingFileAppender that creates a missing parent directory for its log file before log4j
 * opens that file.
 */
package com.fenvonor.log;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

public class VisusRollingFileAppender extends RollingFileAppender  {
    
    
    
    public VisusRollingFileAppender() {
        super();
    }

    
    public VisusRollingFileAppender(Layout layout, String fn, boolean append) throws IOException {
        super(layout, fn, append);
    }
    
    public VisusRollingFileAppender(Layout layout, String fn) throws IOException {
        super(layout, fn);
    }
    
    /**
     * Creates the missing parent directory before opening the file.
     */
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		// This must run before super.setFile, which opens the file inside that directory.
		createParentDir(fileName);
		super.setFile(fileName, append, bufferedIO, bufferSize);
	}

	/**
	 * Creates the missing parent directory of the file; DailyBackupFileAppender uses it too.
	 */
	static void createParentDir(String fileName) {
		// The absolute form gives a relative name such as "app.log" a real parent, the working
		// directory. parentDir is then null only for a filesystem root.
		File file = new File(fileName).getAbsoluteFile();
		File parentDir = file.getParentFile();
		if (parentDir != null && ! parentDir.exists()){
			// mkdirs builds every missing level. A failure is only logged, and the open is still
			// attempted.
			if (parentDir.mkdirs()) {
				LogLog.debug("setFile '"+fileName+"' created dir '"+parentDir+"'");
			} else {
				LogLog.warn("setFile '"+fileName+"': faied to create dir '"+parentDir+"'");
			}
		}
	}

}
