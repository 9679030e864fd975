/*
 * Lets PrefsFactory obtain the two stores of a platform: one for the current user and one
 * system-wide, each returned as a Prefs.
 */
package com.fenvonor.jiveX.installer.util.prefs.factory;

import com.fenvonor.jiveX.installer.util.prefs.Prefs;

public interface PrefsFactoryInterface {
	// *****************************************************************************

	public abstract Prefs getUserPrefs();

	// *****************************************************************************

	public abstract Prefs getSystemPrefs();

	// *****************************************************************************

}
