package com.fenvonor.jiveX.installer.util.prefs;

import com.valbeza.runtime.OS;
import com.fenvonor.jiveX.installer.util.prefs.factory.LinuxPrefsFactory;
import com.fenvonor.jiveX.installer.util.prefs.factory.OSXPrefsFactory;
import com.fenvonor.jiveX.installer.util.prefs.factory.PrefsFactoryInterface;
import com.fenvonor.jiveX.installer.util.prefs.factory.WindowsPrefsFactory;

/**
 * Factory for the platform specific Prefs.
 * 
 */
public class PrefsFactory {
	// *****************************************************************************

	static Prefs userPrefs = null;

	static Prefs systemPrefs = null;

	private static Object syncObject;

	// *****************************************************************************

	static {

		// The platform is picked once, at class load. Any other OS throws from this static
		// initializer, so the first use of PrefsFactory fails with ExceptionInInitializerError.
		PrefsFactoryInterface factory = null;

		// Write prefs to:
		if (OS.isWindows()) {
			// windows registry
			factory = new WindowsPrefsFactory();
		} else if (OS.isMacOsX()) {
			// OSX prefs folder
			factory = new OSXPrefsFactory();
		} else if (OS.isUnix()) {
			// linux properties files
			factory = new LinuxPrefsFactory();
		} else {
			throw new RuntimeException("Prefs not supported on platform "
					+ System.getProperty("os.name"));
		}

		userPrefs = factory.getUserPrefs();
		systemPrefs = factory.getSystemPrefs();

		// This must be set before any get, put or delete runs, because every implementation
		// synchronizes on it and synchronizing on null throws.
		syncObject = new Object();
	}

	// *****************************************************************************

	/**
	 * Synchronization object for multi thread prefs access.
	 */
	public static Object getSyncObject() {
		// The Linux, OSX and Windows prefs all lock on this one object, so user and system access
		// never overlap.
		return syncObject;
	}

	// *****************************************************************************

	/**
	 * 
	 * @return Prefs object for the current user
	 */
	public static Prefs getUserPrefs() {
		return userPrefs;
	}

	// *****************************************************************************

	/**
	 * 
	 * @return Prefs object for system wide properties
	 */
	public static Prefs getSystemPrefs() {
		return systemPrefs;
	}

	// *****************************************************************************
}
