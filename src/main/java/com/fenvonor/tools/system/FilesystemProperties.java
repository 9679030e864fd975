package com.fenvonor.tools.system;

/** File system wrappers; without native support they return their fallback. */
public final class FilesystemProperties {

    private FilesystemProperties() {
    }

    /** The short (8.3) form of a Windows path; without native support the path unchanged. */
    public static String winOS_getShortPath(String path) {
        return path;
    }
}
