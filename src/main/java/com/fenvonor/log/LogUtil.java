package com.fenvonor.log;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 *  Collection of helper functions for log maintenance
 * 
 */
public abstract class LogUtil {
    
  private static final Comparator<File> COMPARATOR = new MyLogFileComparator();   
  private static final FileFilter FILTER = new MyFileFilter();
    
    /**
     * Returns an array list containing all logs
     * 
     *
     * @param aDir directory which contains log files
     * @return sorted array list
     */
    public static String[] getLogLists(String aDir) {
        return getLogLists(aDir, FILTER);
    }
    
    
    /**
     * Returns an array list containing logs which are accepted 
     * by {@link java.io.FileFilter fnFilter}.
     *
     * @param aDir directory which contains log files
     * @param fnFilter filter out log files you'd like to see 
     * @return sorted array list
     */
    public static String[] getLogLists(String aDir, FileFilter fnFilter) {
        // A null directory means the current working directory.
        if (aDir == null) {
            aDir = ".";
        }
        File[] list;
        File f = new File(aDir);

        // A plain file gives a one-element list and bypasses the filter. A path that does not
        // exist gives an empty array.
        if (f.isDirectory()) {
            list = f.listFiles(fnFilter);
        } else if (f.isFile()){
            list = new File[] {f};
        } else {
            return new String[0];
        }
        // sort it by name, then by last modification
        Arrays.sort(list, COMPARATOR);
        
        String[] newList = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            newList[i] = list[i].getName();
        }
        return newList;
    }
    
    /**
     * Returns the number of available log files
     * @param aDir directory which contains log files
     * @return number of log files
     */
    public static int getNumberOfLogFile(String aDir) {
        return getNumberOfLogFile(aDir,FILTER);
    }

    
    /**
     * Returns the number of available log files accepted by FILE FILTER
     * @param aDir directory which contains log files
     * @param filter filter for log files
     * @return number of log files
     */
    public static int getNumberOfLogFile(String aDir, FileFilter filter) {
        return getLogLists(aDir, filter).length;
    }

    
    /**
     * File Filter which is used by Jivex
     * @see com.fenvonor.log.LogUtil#getLogLists(String)
     */
    private static class MyFileFilter implements FileFilter {
        
      public boolean accept(File file) {
        String fn = file.getName().toLowerCase();
        // Matching ignores case. Only the "jivex" test requires a regular file; the other three
        // patterns also accept directories.
        return (file.isFile() && fn.indexOf("jivex") >= 0)
        || fn.endsWith(".err") 
        || fn.indexOf("clientlog") >= 0
        || fn.indexOf("clientaccess.") >= 0;
      }
    }
    
    /**
     *  Comparator for sorting log files based on 
     *  <ul>file name</ul>
     *  <ul>date of last modification</ul> 
     */
    static class MyLogFileComparator implements Comparator<File> {
        
        public int compare(File file0, File file1) {
            long lastModified0 = 0, lastModified1 = 0, ld = 0L;
            String name0 = "";
            String name1 = "";
            // A null file sorts as an empty name with time 0.
            if (file0 != null) {
                lastModified0 = file0.lastModified();
                name0 = file0.getName();
                // Every name starting with "jivex" collapses to one key, so those files group
                // together and are ordered only by time.
                if (name0.toLowerCase().startsWith("jivex")) {
                    name0 = "jivex";
                }
            }
            if (file1 != null) {
                lastModified1 = file1.lastModified();
                name1 = file1.getName();
                if (name1.toLowerCase().startsWith("jivex")) {
                    name1 = "jivex";
                }
            } 
            // Names sort in descending order, and files with equal keys sort newest first.
            ld = name1.compareTo(name0);
            if (ld == 0) {
                ld = lastModified1 - lastModified0;
            }
            // Clamps to -1, 0 or 1 because a raw long time difference can overflow int. For
            // example, 3,000,000,000 ms cast to int becomes negative.
            if (ld > 0) {
                ld = 1L;
            }
            if (ld < 0) {
                ld = -1L;
            }
            return (int)ld;
        }
        
    }

    
}
