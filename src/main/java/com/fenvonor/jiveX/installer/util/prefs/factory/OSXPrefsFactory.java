package com.fenvonor.jiveX.installer.util.prefs.factory;

/**
 * Uses the same file storage as Linux. Only the system file moves, for example to
 * /Library/Preferences/com.fenvonor.com.fenvonor.jivex.properties.
 */
public class OSXPrefsFactory extends LinuxPrefsFactory {

	// *****************************************************************************

	@Override
	protected String getSystemPrefsSrc() {
		String baseFileName= "com.fenvonor." + APPLICATION_ID + ".properties";
		return "/Library/Preferences/" + baseFileName;
	}

	// *****************************************************************************

	@Override
	protected String getUserPrefsSrc() {
		String baseFileName= "." + APPLICATION_ID + ".properties";
		return System.getProperty("user.home") + "/" + baseFileName;
	}

	// *****************************************************************************

}
