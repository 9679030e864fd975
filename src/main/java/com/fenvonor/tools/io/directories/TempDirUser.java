/*
 * Finds a writable per-user temporary directory and caches it in two static fields. getTempDirUser
 * asks getTempDir for a base directory. getTempDir tries the system temp location, found as the
 * parent of a probe file, then user.home/temp, then user.dir/temp, checking each with
 * checkTempDir. If the base path lacks a segment equal to the user name, a child named after the
 * user is used and must pass isOwnDir. Either cache is recomputed when it is null or no longer
 * writable, and null is returned when no candidate passes.
 */
package com.fenvonor.tools.io.directories;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;

public class TempDirUser {

    private static Logger logger = LoggerFactory.getInstance("jx.util.io");

    private static File tempDir = null;
    private static File tempDirUser = null;

    private static File createTempDir() {
        File dir = null;
        
        try {
            // The file only locates the default temp directory, so it is deleted right away and
            // its parent is kept.
            dir = File.createTempFile("pre", "post");
            if (!dir.delete()) {
                logger.warn("Failed to delete tempDirFile '" + dir + "'");
            }

            dir = dir.getParentFile();
            if (checkTempDir(dir)) {
                return dir;
            }
        }
        catch (Throwable t) {
            logger.warn("failed to create tempDir:" + t, t);
        }

        
        // Reached when the system location fails its check or any throwable occurs above.
        dir = new File(System.getProperty("user.home", "."), "temp");
        if (checkTempDir(dir)) {
            return dir;
        }

        dir = new File(System.getProperty("user.dir", "."), "temp");
        if (checkTempDir(dir)) {
            return dir;
        }
        
        return null;
    }

    /**
     * Creates a missing directory, then requires a writable directory, and logs a warning on each
     * failed step.
     */
    private static boolean checkTempDir(File dir) {
        if (dir == null) {
            return false;
        }
        
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                logger.warn("failed to create tempdir '" + dir + "'.");
                return false;
            }
        }
        if (!dir.isDirectory()) {
            logger.warn("tempdir '" + dir + "' is not a directory");
            return false;
        }
        if (!dir.canWrite()) {
            logger.warn("can not write to tempdir '" + dir + "'");
            return false;
        }
        
        return true;
    }
    
    /**
     * True if dir is no link and has the owner of a new file in its parent, i.e. the user running
     * this. Another local user can create the per-user directory in a shared temp dir first.
     */
    private static boolean isOwnDir(File dir) {
        try {
            // A fresh file in the parent is owned by the running user, and NOFOLLOW_LINKS makes a
            // symbolic link compare by its own owner.
            File probe = File.createTempFile("pre", "post", dir.getParentFile());
            try {
                if (Files.getOwner(probe.toPath()).equals(Files.getOwner(dir.toPath(), LinkOption.NOFOLLOW_LINKS))) {
                    return true;
                }
                logger.warn("tempdir '" + dir + "' belongs to another user");
                return false;
            } finally {
                probe.delete();
            }
        } catch (IOException e) {
            logger.warn("failed to check the owner of '" + dir + "': " + e, e);
            return false;
        }
    }

    private static File getTempDir() {
        // canWrite turns false if the cached directory was removed, which forces a new search.
        if (tempDir == null || !tempDir.canWrite()) {
            tempDir = createTempDir();
        }
        return tempDir;
    }
    
    public static File getTempDirUser() {
        if (tempDirUser == null || !tempDirUser.canWrite()) {
            File dir = getTempDir();
            if (dir == null) {
                return null;
            }
        
            String path = null;
            try {
                path = dir.getCanonicalPath();
            } catch (IOException e) {
                logger.warn("failed to getCanonicalPath: " + e, e);
                path = dir.getAbsolutePath();
            }
            
            // With user "ann" and base "/tmp", name is "/ann", which "/tmp" neither ends with nor
            // contains as "/ann/", so "/tmp/ann" is used; "/home/ann/temp" is kept.
            String name = File.separator + System.getProperty("user.name", "jivexuser");
            
            if (!path.endsWith(name) && path.indexOf(name + File.separator) == -1) {
                dir = new File(dir, System.getProperty("user.name", "jivexuser"));
            }
            
            // A temp dir that already names the user is taken as it is; a per-user directory made
            // in it must belong to this user.
            if (checkTempDir(dir) && (dir == tempDir || isOwnDir(dir))) {
                tempDirUser = dir; 
            }
            else {
                // The next call starts the whole search again.
                tempDirUser = null;
            }
        }
        
        return tempDirUser;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("tempDir    =" + getTempDir());
        System.out.println("tempDirUser=" + getTempDirUser());
    }

}
