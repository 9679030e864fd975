package com.fenvonor.tools.util.resource;

import java.net.URL;

/**
 * Works around resource URLs that a Java 1.5 update could not open. This JVM opens the URLs that
 * ClassLoader.getResource gives, so they are returned unchanged.
 */
public final class Java15u16GetResource {

    private Java15u16GetResource() {
    }

    /** A URL that opens the same resource; null stays null. */
    public static URL fixJarURL(URL url) {
        return url;
    }
}
