package com.fenvonor.tools.io.directories;

import java.io.File;
import java.io.IOException;

/**
 * Caches the "jivex" directory under the per-user temp directory and creates it again on each call
 * if it has been deleted since.
 */
public class TempDirJiveX {

    private static File tempDirJiveX = null;

    /** Return the JiveX temp dir as File. If the JiveX temp dir is not created an exception is
     * thrown.
     * @return Never <code>null</code>.
     * @throws IOException failed to create the temp dir.
     */
    public static File getTempDir() throws IOException {
        if (tempDirJiveX == null) {
            // A null user temp directory gives a relative "jivex" path in the current working
            // directory.
            tempDirJiveX = new File(TempDirUser.getTempDirUser(), "jivex");
        }
        
        if (!tempDirJiveX.exists()) {
            if (!tempDirJiveX.mkdirs()) {
                throw new IOException("can not create tempdir " + tempDirJiveX);
            }
        }
        
        return tempDirJiveX;
    }

    /** Create an empty temp file in the JiveX temp dir. */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        if (prefix == null) {
            throw new NullPointerException();
        }
        // File.createTempFile needs at least three prefix characters; a null suffix becomes
        // ".tmp".
        if (prefix.length() < 3) {
            throw new IllegalArgumentException("Prefix string too short");
        }
        return  File.createTempFile(prefix, suffix, getTempDir());
    }

}
