/*
 * Answers yes/no questions about the host platform (operating system family, Windows release,
 * processor architecture and 64-bit support) from the JVM system properties "os.name",
 * "os.version", "os.arch" and "mrj.version". Each answer is computed on first call and cached in a
 * static Boolean that stays null until then, so later changes to those properties are not seen.
 * Several checks build on others: the server-release checks refine the server-family checks,
 * isWindows9x negates isWindowsNTOrLater, and is64BitOS asks JavaVersion, isArchX86 and, on
 * Windows, the native check in SystemProperties.
 */
package com.fenvonor.tools.system;

public class OSVersion {
	
	/**
	 * Null means not yet computed; every field below follows the same compute-once pattern.
	 */
	private static Boolean isWindows8 = null;
	private static Boolean isWindows8Point1 = null;
	private static Boolean isWindows7 = null;
	private static Boolean isWindowsVista = null;
	private static Boolean isWindowsServer2008 = null;
	private static Boolean isWindowsServer2012 = null;
	private static Boolean isWindowsServer2008R1 = null;
	private static Boolean isWindowsServer2012R2 = null;
	private static Boolean isArchX86 = null;
	private static Boolean isSolaris = null;
	private static Boolean isWindows = null;
	private static Boolean isWindowsNTOrLater = null;
	private static Boolean isWindows2003 = null;
	private static Boolean isWindows2000 = null;
	private static Boolean isWindowsXP = null;
	private static Boolean isApple = null;
	private static Boolean isLinux = null;
	private static Boolean is64BitOS = null;

	
	public static boolean isArchX86(){
		if(isArchX86 == null){
			boolean state;
			// The expected architecture string differs per platform, so the operating system is
			// checked first.
			if(isApple()){
				state = System.getProperty("os.arch","").equalsIgnoreCase("i386");			
			}else if(isLinux()){
				// On Linux anything not ending in "64" counts as x86, e.g. "i386" gives true and
				// "amd64" gives false.
				state = !System.getProperty("os.arch","").endsWith("64");
			}else{
				state = System.getProperty("os.arch","").equalsIgnoreCase("x86");			
			}
			isArchX86 = state;
		}
		return isArchX86;
	}
	
	public static boolean isSolaris(){
		if(isSolaris == null){
			boolean state = System.getProperty("os.name","error").toLowerCase().startsWith("sunos");
			isSolaris = state;
		}
		return isSolaris;
	}

	public static boolean isWindows(){
		if(isWindows == null){
			boolean state = System.getProperty("os.name","error").toLowerCase().startsWith("windows");
			isWindows = state;
		}
		return isWindows;
	}
	
	public static boolean isWindowsServer2008R1(){
		if(isWindowsServer2008R1 == null){
			// Requires both the 2008 server name and version "6.0", so a 2008 server name with
			// another version gives false.
			boolean state = isWindowsServer2008() && System.getProperty("os.version", "error").equals("6.0");
			isWindowsServer2008R1 = state;
		}
		return isWindowsServer2008R1;
	}
	
	public static boolean isWindowsServer2012R2(){
		if(isWindowsServer2012R2 == null){
			boolean state = isWindowsServer2012() && System.getProperty("os.version", "error").equals("6.3");
			isWindowsServer2012R2 = state;
		}
		return isWindowsServer2012R2;
	}
	
	public static boolean isWindowsNTOrLater(){
		if(isWindowsNTOrLater == null){
			boolean state = false;
			if(isWindows()){		
				// Appending "." makes sure indexOf finds a dot even when the version has none,
				// e.g. "6" becomes "6." and parses to 6; "6.1" becomes "6.1." and the major part
				// is "6".
				String osVersion = System.getProperty("os.version", "") + ".";
				// An empty version becomes just ".", so parsing is skipped and only the name check
				// below decides.
				if(osVersion.length() > 1){
					try {
						int n = osVersion.indexOf('.');
						String majorVersion = osVersion.substring(0, n).trim();
						int majorOSVersion = Integer.parseInt(majorVersion);
						// A major version of 5 or more counts as NT or later; a parse failure is
						// printed and leaves state false.
						state = majorOSVersion >= 5;
					} catch (Exception e) {				
						e.printStackTrace();
					}
				}
				if(state == false){
					// Fallback when the version is missing, unparsable or below 5: look for
					// release markers in the name, and only past position 0 because indexOf must
					// return more than 0, e.g. "windows nt" finds "nt" at index 8.
					String osName = System.getProperty("os.name","error").toLowerCase();
					state = osName.indexOf("nt") >0 || 
							osName.indexOf("2000") >0 || 
							osName.indexOf("xp") > 0 || 
							osName.indexOf("2003") > 0 || 
							osName.indexOf("vista") > 0 || 
							osName.indexOf("7") > 0 || 
							osName.indexOf("8") > 0;
				}
			}
			isWindowsNTOrLater = state;
		}
		return isWindowsNTOrLater;
	}
	
	public static boolean isWindows2000(){
		if(isWindows2000 == null){
			String os = System.getProperty("os.name", "").toLowerCase();		
			boolean state = os != null && os.startsWith("windows 2000") ;
			isWindows2000 = state;
		}
		return isWindows2000;	
	}

	public static boolean isWindowsXP(){
		if(isWindowsXP == null){
			String os = System.getProperty("os.name", "").toLowerCase();		
			boolean state = os != null && os.startsWith("windows xp");
			isWindowsXP = state;
		}
		return isWindowsXP;	
	}

	public static boolean isWindows2003(){
		if(isWindows2003 == null){
			String os = System.getProperty("os.name", "").toLowerCase();		
			boolean state = os != null && os.startsWith("windows 2003");
			isWindows2003 = state;
		}
		return isWindows2003;	
	}
	
	public static boolean isWindowsVista() {
		if(isWindowsVista == null){
			String os = System.getProperty("os.name", "").toLowerCase();
			String ver = System.getProperty("os.version", "").toLowerCase();
			boolean state = false;
			if(os != null){
				state = os.startsWith("windows vista");		
				if(!state && ver != null){
					// Second chance when the name is not reported as a known release: a name
					// containing "nt (unknown)" together with version "6.0" is also treated as
					// Vista.
					state = os.indexOf("nt (unknown)") > 0 && ver.equals("6.0");
				}
			}
			isWindowsVista = state;		
		}
		return isWindowsVista;	
	}

	public static boolean isWindows7() {
		if(isWindows7 == null){
			String os = System.getProperty("os.name", "").toLowerCase();
			String ver = System.getProperty("os.version", "").toLowerCase();
			boolean state = false;
			if(os != null){
				state = os.startsWith("windows 7");		
				if(!state && ver != null){
					// Same fallback as the Vista check, but keyed on version "6.1".
					state = os.indexOf("nt (unknown)") > 0 && ver.equals("6.1");
				}
			}
			isWindows7 = state;		
		}
		return isWindows7;	
	}
	
	public static boolean isWindows8() {
		if(isWindows8 == null){
			String os = System.getProperty("os.name", "").toLowerCase();
			String ver = System.getProperty("os.version", "").toLowerCase();
			boolean state = false;
			if(os != null){
				state = os.startsWith("windows 8");		
				if(!state && ver != null){
					// Same fallback, keyed on version "6.2".
					state = os.indexOf("nt (unknown)") > 0 && ver.equals("6.2");
				}
			}
			isWindows8 = state;		
		}
		return isWindows8;	
	}
	
	public static boolean isWindows8Point1() {
		if(isWindows8Point1 == null){
			String os = System.getProperty("os.name", "").toLowerCase();
			String ver = System.getProperty("os.version", "").toLowerCase();
			boolean state = false;
			if(os != null){
				state = os.startsWith("windows 8.1");		
				if(!state && ver != null){
					// Same fallback, keyed on version "6.3".
					state = os.indexOf("nt (unknown)") > 0 && ver.equals("6.3");
				}
			}
			isWindows8Point1 = state;		
		}
		return isWindows8Point1;	
	}
	
	public static boolean isWindowsServer2008(){
		if(isWindowsServer2008 == null){
			String os = System.getProperty("os.name", "").toLowerCase();		
			boolean state = os.startsWith("windows server 2008");
			isWindowsServer2008 = state;
		}
		return isWindowsServer2008;	
	}
	
	public static boolean isWindowsServer2012(){
		if(isWindowsServer2012 == null){
			String os = System.getProperty("os.name", "").toLowerCase();		
			boolean state = os.startsWith("windows server 2012");
			isWindowsServer2012 = state;
		}
		return isWindowsServer2012;	
	}
	
	public static boolean isWindows9x(){
		// True only on Windows when the NT-or-later check fails.
		return isWindows() && !isWindowsNTOrLater();
	}
	
	
	public static boolean isApple(){
		if(isApple == null){
			// The check is only whether "mrj.version" is set: the "error" sentinel comes back when
			// the property is absent, so any real value counts as Apple.
			boolean state = !System.getProperty("mrj.version","error").equalsIgnoreCase("error");
			isApple = state;
		}
		return isApple;
	}
	
	public static boolean isLinux(){
		if(isLinux == null){
			boolean state = System.getProperty("os.name","error").toLowerCase().startsWith("linux");
			isLinux = state;
		}
		return isLinux;
	}
	
	public static boolean is64BitOS(){
		if(is64BitOS == null){
			boolean state = false;
			// A 64-bit VM can only run on a 64-bit OS, so that case is decided first.
			if(JavaVersion.is64BitVM()){
				state = true;
			}else if(isArchX86()){
				// A 32-bit VM reporting an x86 architecture is taken as a 32-bit OS without asking
				// the native library.
				state = false;
			}else if(isWindows()){
				// Returns false if the native library is not loaded or the call fails.
				state = SystemProperties.winOS_isWin64();
			}else{
				// Any other platform with a non-x86 architecture is assumed to be 64-bit.
				state = true;
			}
			is64BitOS = state;
		}
		return is64BitOS;		
	}
	
}
