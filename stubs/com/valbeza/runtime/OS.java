/*
 * STAND-IN for the installer host's runtime (com.valbeza.runtime), a host program that can't be
 * had here. Not the real host: only the members this project calls.
 */
package com.valbeza.runtime;

/** The platform, from the os.name system property. */
public class OS {

	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase();
	}

	public static boolean isWindows() {
		return osName().startsWith("windows");
	}

	public static boolean isMacOsX() {
		return osName().startsWith("mac os x");
	}

	public static boolean isUnix() {
		return !isWindows() && !osName().startsWith("mac");
	}
}
