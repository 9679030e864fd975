/*
 * Stores preferences as a Java properties file, one file for the user store and one for the system
 * store. The public constructor fills two static instances on first use, each bound through the
 * private constructor to its file path, and PrefsFactory hands them out through getUserPrefs and
 * getSystemPrefs. Every get, put and delete holds the shared lock from PrefsFactory, normalizes
 * the key, and works on properties loaded lazily by loadProps. put and delete then write the file
 * back through saveProps only when the content changed.
 */
package com.fenvonor.jiveX.installer.util.prefs.factory;

import com.fenvonor.jiveX.installer.util.prefs.Prefs;
import com.fenvonor.jiveX.installer.util.prefs.PrefsChangeException;
import com.fenvonor.jiveX.installer.util.prefs.PrefsFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

/**
 * Prefs stored in a properties file.
 */
public class LinuxPrefsFactory implements Prefs, PrefsFactoryInterface {
	// *****************************************************************************

	protected static final String APPLICATION_ID= "com.fenvonor.jivex";

	// *****************************************************************************

	static private Prefs userPrefs = null;
	static private Prefs systemPrefs = null;

	/**
	 * Path of the backing file; it stays null in instances made by the public constructor, which
	 * serve only as factories.
	 */
	private String propertiesSrc;
	/**
	 * Set by put and delete just before saveProps, which writes only while it is true and clears
	 * it after a successful write.
	 */
	boolean propsModified = false;
	Properties props = null;

	// *****************************************************************************

	public LinuxPrefsFactory() {
		// The stores are created only while the static fields are null, so later constructions
		// reuse them; the path methods are overridable, so a subclass instance supplies its own
		// paths here.
		if (userPrefs == null) {
			userPrefs = new LinuxPrefsFactory(getUserPrefsSrc());
		}
		if (systemPrefs == null) {
			systemPrefs = new LinuxPrefsFactory(getSystemPrefsSrc());
		}
	}

	// *****************************************************************************

	private LinuxPrefsFactory(String propertiesSrc) {
		this.propertiesSrc = propertiesSrc;
	}

	// *****************************************************************************

	protected String getSystemPrefsSrc() {
		String baseFileName= "." + APPLICATION_ID + ".properties";
		// For example, /opt/.com.fenvonor.jivex.properties. Writing it needs write access to /opt.
		return "/opt/" + baseFileName;
	}

	// *****************************************************************************

	protected String getUserPrefsSrc() {
		String baseFileName= "." + APPLICATION_ID + ".properties";
		return System.getProperty("user.home") + "/" + baseFileName;
	}

	// *****************************************************************************

	@Override
	public Prefs getUserPrefs() {
		return userPrefs;
	}

	// *****************************************************************************

	@Override
	public Prefs getSystemPrefs() {
		return systemPrefs;
	}

	// *****************************************************************************

	@Override
	public String get(final String keyPath, final String defaultValue)
			throws PrefsChangeException {
		synchronized (PrefsFactory.getSyncObject()) {
			try {
				return loadProps().getProperty(nomalizedKeyPath(keyPath),
						defaultValue);
			} catch (IOException t) {
				throw new PrefsChangeException(t.toString(), t);
			}
		}
	}

	// *****************************************************************************

	@Override
	public String put(final String keyPath, final String value)
			throws PrefsChangeException {
		synchronized (PrefsFactory.getSyncObject()) {
			try {
				// setProperty returns the previous value or null; putting "a" over an existing "a"
				// leaves propsModified false, so the file is not rewritten.
				final String old = (String) loadProps().setProperty(
						nomalizedKeyPath(keyPath), value);

				propsModified = !areEqual(old, value);
				saveProps();

				return old;
			} catch (IOException t) {
				throw new PrefsChangeException(t.toString(), t);
			}
		}
	}

	// *****************************************************************************

	private static String nomalizedKeyPath(String keyPath) {
		// Strips every leading slash, then trims and lowercases; "//Install/Dir " becomes
		// "install/dir", so keys differing only in case or leading slashes share one entry.
		while (keyPath.startsWith("/")) {
			keyPath = keyPath.substring(1);
		}
		return keyPath.trim().toLowerCase();
	}

	// *****************************************************************************

	boolean areEqual(Object o1, Object o2) {
		return (o1 == o2 || (o1 != null && o1.equals(o2)));
	}

	// *****************************************************************************

	@Override
	public String delete(final String keyPath) throws PrefsChangeException {
		synchronized (PrefsFactory.getSyncObject()) {
			try {
				final String old = (String) loadProps().remove(
						nomalizedKeyPath(keyPath));

				// Removing an absent key returns null, so nothing is written.
				propsModified = (old != null);
				saveProps();

				return old;
			} catch (IOException t) {
				throw new PrefsChangeException(t.toString(), t);
			}
		}
	}

	// *****************************************************************************

	private Properties loadProps() throws IOException {
		// The file is loaded once and then cached. Later changes to the file by other processes
		// are not seen, and the next save overwrites them. A failed load caches nothing, so the
		// next access reads the file again.
		if (props == null) {
			Properties loaded = new Properties();
			File file = new File(propertiesSrc);
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					loaded.load(in);
				} finally {
					in.close();
				}
			}
			props = loaded;
		}
		return props;
	}

	// *****************************************************************************

	private void saveProps() throws IOException {
		if (props != null && propsModified) {

			File parentFile = new File(propertiesSrc).getParentFile();
			// Missing parent directories are created first; the file is then rewritten in full
			// from the cached properties, with a header naming the user and the current time.
			if (!(parentFile.isDirectory() || parentFile.mkdirs())) {
				throw new IOException("failed to craete directory '"
						+ parentFile + "'");
			}

			FileOutputStream out = new FileOutputStream(propertiesSrc);
			try {
				String comment = " created by " + System.getProperty("user.name") + " "
						+ new Date().toString();
				props.store(out, comment);
			} finally {
				out.close();
			}
			propsModified = false;
		}
	}

	// *****************************************************************************
}
