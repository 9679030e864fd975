/*
 * Defines the key/value store the installer reads and writes: get falls back to a default, and in
 * the stores shown put and delete return the previous value; each may throw PrefsChangeException.
 */
package com.fenvonor.jiveX.installer.util.prefs;

public interface Prefs {
	// *****************************************************************************

	String get(String key, String def) throws PrefsChangeException;

	// *****************************************************************************

	String put(String key, String value) throws PrefsChangeException;

	// *****************************************************************************

	String delete(String keyPath) throws PrefsChangeException;

	// *****************************************************************************

}
