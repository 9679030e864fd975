/*
 * Command-line entry point that lets installer scripts put or delete one preference. main checks
 * the verb and argument count, getPrefs maps the case-insensitive word System or User to the store
 * PrefsFactory picked for this platform, and that Prefs performs the change. Wrong syntax prints
 * the usage text and exits with code 1.
 */
package com.fenvonor.jiveX.installer.util.prefs;

/**
 * Prefs access for Installer scripts. <br>
 * Writes prefs into registry (Windows) or preferences (OSX), or users home
 * directory (Linux).
 * 
 * 
 */
public class PrefsTool {
	// *****************************************************************************
	public static final String CMD_PUT = "put";
	public static final String CMD_DELETE = "delete";
	public static final String PREFS_USER = "User";
	public static final String PREFS_SYSTEM = "System";

	// *****************************************************************************

	private static boolean equalsIgnore(String s1, String s2) {
		// True when both are null or equal ignoring case; a null first argument matches only null.
		return (s1 == s2 || (s1 != null && s1.equalsIgnoreCase(s2)));
	}

	// *****************************************************************************

	private static void printSyntax() {
		System.err
				.println("SYNTAX: PrefsTool\n\tput System|User <key> <value>\n\tdelete System|User <key>");
		System.exit(1);
	}

	// *****************************************************************************

	private static Prefs getPrefs(String prefs) {
		if (equalsIgnore(prefs, PREFS_SYSTEM)) {
			return PrefsFactory.getSystemPrefs();
		} else if (equalsIgnore(prefs, PREFS_USER)) {
			return PrefsFactory.getUserPrefs();
		} else {
			printSyntax();
		}
		return null;
	}

	// *****************************************************************************

	public static void main(String[] args) {
		// Exceptions, including PrefsChangeException, are printed and end the program with exit
		// code 1, so a script sees the failure.
		try {
			if (args.length == 0) {
				printSyntax();
			}

			else if (equalsIgnore(args[0], CMD_PUT) && args.length == 4) {
				Prefs prefs = getPrefs(args[1]);
				prefs.put(args[2], args[3]);
			}

			else if (equalsIgnore(args[0], CMD_DELETE) && args.length == 3) {
				Prefs prefs = getPrefs(args[1]);
				prefs.delete(args[2]);
			}

			else {
				printSyntax();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	// *****************************************************************************

}
