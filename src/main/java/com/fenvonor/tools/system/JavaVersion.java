/*
 * Reads the running Java version once, at class load, as a three-digit number jVer (1.6.0 gives
 * 160) plus an update number jSub, which the isJava…orLater checks compare against fixed values.
 * Bitness and Web Start detection read system properties on first call and cache the answer in
 * Boolean fields, where null means not yet computed.
 */
package com.fenvonor.tools.system;

import com.fenvonor.tools.lang.StringTool;

public class JavaVersion {

	private static int jVer = 0;
	private static int jSub = 0;
	private static Boolean is64Bit = null;
	private static Boolean isJavaWebStart = null;
	static {
	     String version= System.getProperty("java.version", "1.0");
	     // From release 9 on the version starts with its major number, as in "11.0.2" or "17". It
	     // is rewritten as 1.major.minor with the security number as update, so "11.0.2" becomes
	     // "210_2": version 210, above every 1.x version, and subversion 2.
	     String[] parts = (version + ".0.0").split("[^0-9]+");
	     if (!version.startsWith("1.") && parts[0].length() > 0) {
	         version = (100 + 10 * Integer.parseInt(parts[0]) + Integer.parseInt(parts[1])) + "_" + parts[2];
	     }
	     // Stripping dots and underscores runs the digits together, so "1.4.2_05" becomes "14205",
	     // giving jVer 142 and jSub 5.
	     version=StringTool.replaceString(version, ".", "");
	     version=StringTool.replaceString(version, "_", "");
	     // Cuts at the first non-digit, so "1.6.0-ea" (by now "160-ea") parses as 160.
	     for (int i=0; i<version.length(); i++) {
	         if (!Character.isDigit(version.charAt(i))) {
	             version=version.substring(0, i);
	             break;
	         }
	     }
	     jVer=Integer.parseInt(version);
	     // more than three digits: the digits after the third are the subversion, so "1.8.0_372"
	     // gives 180 and 372
	     if (version.length() > 3) {
	         jVer = Integer.parseInt(version.substring(0, 3));
	         jSub = Integer.parseInt(version.substring(3));
	     }
	}

	public static boolean is64BitVM() {
		if (is64Bit == null) {
			// When jx.arch.data.model is set, it alone decides, and only "64" counts as 64-bit.
			String bit = System.getProperty("jx.arch.data.model", null);
			if (bit != null) {
				is64Bit = Boolean.valueOf(bit.equals("64")); 
			} else {
				bit = System.getProperty("sun.arch.data.model", "?");
				if (bit.equals("64")) {
					is64Bit = Boolean.TRUE; 
				} else {
					// The VM name is searched for "64" only when sun.arch.data.model is absent;
					// any other value means 32-bit.
					if (bit.equals("?")) {
						is64Bit = Boolean.valueOf(System.getProperty("java.vm.name").indexOf("64") >= 0);
					} else {
						is64Bit = Boolean.FALSE;
					}
				}
			}
		}
		return is64Bit.booleanValue();
	}
	
	public static int getJavaSubversion() {
		return jSub;
	}
	
	public static boolean isJava13orLater() {
		return jVer >= 130; // 1.3.0
	}

	public static boolean isJava14orLater() {
		return jVer >= 140; // 1.4.0 
	}

	public static boolean isJava142orLater() {
		return jVer >= 142; 
	}
	
	public static boolean isJava15orLater() {
		return jVer >= 150; // 1.5.0
	}

	public static boolean isJava16orLater() {
		return jVer >= 160; // 1.6.0
	}
		
	public static boolean isJava17orLater() {
		return jVer >= 170; // 1.7.0
	}

	public static boolean isJavaWebStart() {
		if (isJavaWebStart == null) {
			// An unset property yields the default "*" and false; any other value counts as Web
			// Start.
			String jws = System.getProperty("javawebstart.version", "*");
			isJavaWebStart = jws.equals("*") ? Boolean.FALSE : Boolean.TRUE;
		}
		return isJavaWebStart.booleanValue();
	}
	
}
