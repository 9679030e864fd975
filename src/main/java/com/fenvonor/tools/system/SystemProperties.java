/*
 * Static wrappers around native Windows calls for processor, memory, user, process, version and
 * file-cache queries, each returning a fallback value instead of throwing. A static initializer
 * tries to load the "VisusClient" library and then "VisusServer"; the resulting libraryLoaded flag
 * gates every wrapper, and most wrappers also require OSVersion.isWindows(). Failures go through
 * logWarning, whose level depends on a system property. The file also records the
 * class-initialization time and resolves the maximum heap size from several sources in priority
 * order, caching the result.
 */
package com.fenvonor.tools.system;

import com.fenvonor.nativeWin32.NoSuchFunctionException;
import com.fenvonor.nativeWin32.VisusDLLInterface;
import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.number.ByteNumberConverter;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

/**
 * Suppresses the deprecation warning from the boxed Long constructor used when caching the heap
 * size.
 */
@SuppressWarnings("deprecation") 
public class SystemProperties implements VisusDLLInterface{
	
	private static Logger logger = LoggerFactory.getInstance("jx.win.systemproperties"); 
	
	/**
	 * Captured when this class is initialized, so it reflects the first use of the class.
	 */
	private static final long programStartTime = System.currentTimeMillis(); 
	/**
	 * Cached result of getMaxHeapSize; null until the first call.
	 */
	private static Long XMX = null;
	private static boolean libraryLoaded = false;
	
	static{
		libraryLoaded = LibLoader.loadLibrary("VisusClient");
		if(libraryLoaded == false){
			// The server library is only tried when the client library could not be loaded.
			libraryLoaded = LibLoader.loadLibrary("VisusServer");
		}
		if(OSVersion.isWindows() && libraryLoaded == false){
		    logger.info("* MISSING RESOURCE:VisusClient and VisusServer not loaded!");			
		}
	}
    
    private static void logWarning(Throwable t){
    	// Boolean.getBoolean reads the system property and is true only if it is set to "true";
    	// otherwise failures are logged at info level.
    	if(Boolean.getBoolean("jx.win.systemproperties.logwarnings")){
    		logger.warn(t);
    	}else{
    		logger.info(t);
    	}
    }
    
	/*
	 * Windows OS Methods 
	 */
	
	private static native int getWindowsProcessorSpeed();
	private static native int getWindowsProcessorCount();
	private static native String getWindowsProcessorType();
	private static native String getWindowsUserName();
	private static native int getWindowsMainMemory();
	private static native String getDLLVersion(String inf);
	private static native String getExecutableVersion(String inf, boolean getProductVersion);
	private static native String getOwnDLLVersion();
	private static native boolean isWindowsProcessRunning(String processName);
	private static native boolean isWindowsUserAdmin();
	private static native boolean killWindowsProcess(String processName);
	private static native boolean exitVoxarClient();
	/**
	 * Public and declared native, so callers reach it without the libraryLoaded check the wrappers
	 * apply.
	 */
	public static native boolean isWindowsVirtualMachine();
	private static native boolean isWin64();
	private static native boolean setSystemFileCacheSize(long systemFileCacheSize) throws Exception;
	private static native long getSystemFileCacheSize() throws Exception;

	public static int winOS_getNumberOfProcessors(){
		int result =  -1;
		if( libraryLoaded ){
			try {result = getWindowsProcessorCount();}
			catch (Exception e) {logWarning(e);}
		}
		// A zero or negative native count, or no library, falls back to the JVM's processor count,
		// so the result is at least 1.
		if(result <= 0){
			result = Runtime.getRuntime().availableProcessors();
		}
		return result;
	}
	
	public static String winOS_getProcessorType(){
		String result = "";
		if( libraryLoaded ){
			try {result =  getWindowsProcessorType();}
			catch (Exception e) {logWarning(e);}
		}
		return result;
	}

	public static int winOS_getMainMemory(){
		int result = -1;
		if( libraryLoaded ){
			try {result = getWindowsMainMemory();}
			catch (Exception e) {logWarning(e);}
		}
		return result;
	}
	
	public static String winOS_getOwnDLLVersion(){
		String result = "0.0.0.0";
		if( libraryLoaded ){
			try {result = getOwnDLLVersion();}
			catch (Throwable t) {logWarning(t);}
		}
		return result;
	}
	
	public static String winOS_getDLLVersion(String inf){
		String result = "0.0.0.0";
		if( libraryLoaded ){
			try {result = getDLLVersion(inf);}
			catch (Throwable e) {logWarning(e);}
		}
		return result;
	}

	public static String winOS_getExecutableVersion(String inf, boolean getProductVersion){
		String result = "0.0.0.0";
		if( libraryLoaded ){
			try {
				if(logger.debugIsEnabled())
					logger.debug("getExecutableVersion(" + inf + "," + getProductVersion + ")");
				result = getExecutableVersion(inf, getProductVersion);
				if(logger.debugIsEnabled())
					logger.debug("getExecutableVersion(" + inf + "," + getProductVersion + ")" + "=" + result);
			}
			catch (Throwable t) {logWarning(t);}
		}
		return result;
	}
	public static String winOS_getCurrentUserName(){
		String result = "";
		if( libraryLoaded ){
			try {result = getWindowsUserName();}
			catch (Exception e) {logWarning(e);}
		}
		return result;
	}
	
	public static boolean winOS_isUserAdmin(){
		// Short-circuit keeps the native method from being called when the library is absent;
		// unlike the other wrappers, an exception from the native call is not caught.
		return libraryLoaded && isWindowsUserAdmin();
	}
	
	public static boolean isProcessRunning(String processName){
		boolean isRunning = false;
		if(OSVersion.isWindows() && libraryLoaded ){
			try {isRunning = isWindowsProcessRunning(processName);}
			catch (Exception e) {logWarning(e);}
		}
		return isRunning;
	}

	public static boolean exitVoxar(){
		boolean success = false;
		if(OSVersion.isWindows() && libraryLoaded){
			try{success = exitVoxarClient();}
			catch (Exception e) {logWarning(e);}
		}
		return success;
	}

	public static boolean killProcess(String processName){
		boolean isRunning = false;
		if(OSVersion.isWindows() && libraryLoaded ){
			try {isRunning = killWindowsProcess(processName);}
			catch (Exception e) {logWarning(e);}
		}
		return isRunning;
	}
    
	public static int winOS_getProcessorSpeed(){
		int result = -1;
		if( libraryLoaded ){
			try {result =  getWindowsProcessorSpeed();}
			catch (Exception e) {logWarning(e);}
		}
		return result;
	}

	/**
	 * Returns the start date of program execution in milliseconds. 
	 * The value is set once.
	 */
	public static long getProgramStartTime() {
		return programStartTime;
	}

	public static boolean winOS_isWin64(){
		boolean isWin64 = false;
		if( OSVersion.isWindows() && libraryLoaded ){
			try {isWin64 =  isWin64();}
			catch (Exception e) {logWarning(e);}
		}
		return isWin64;
	}

	public static boolean winOS_setSystemFileCacheSize(long systemFileCacheSize) {
		boolean success = false;
		// A size of zero or less makes no native call and returns false.
		if( OSVersion.isWindows() && systemFileCacheSize > 0 && libraryLoaded ){ //0 means do nothing
			try {
				if(JavaVersion.is64BitVM() == false){
					//32 bit
					long shift = systemFileCacheSize >> 31; //0x80000000 -> 1, 0x7fffffff -> 0
					if(shift > 0){
						if(logger.warnIsEnabled()) logger.warn("A system file cache size of "+systemFileCacheSize+" is not applicable with 32 bit. Limiting the value to about 2048MB.");
						systemFileCacheSize = 0x7fFFffff;
					}
				}				
				success = setSystemFileCacheSize(systemFileCacheSize);
			}
			catch (NoSuchFunctionException e) {logWarning(e);}
			catch (Exception e){logWarning(e);}
		}
		return success;
	}
	

	
	public static long getMaxHeapSize(){
		// Sources are tried in order, and each later source is used only while the result is still
		// 0: the -Xmx JVM argument, two megabyte-valued properties, the jnlpx.heapsize pair, and
		// finally Runtime.maxMemory().
		if(XMX == null){
			long result = 0;
			try {
				RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();				
				if(runtimeMXBean != null){
					List<String> vmopts = runtimeMXBean.getInputArguments();
					if (vmopts != null) {
						for (String opt : vmopts) {
							if (opt != null) {
								opt = opt.trim();			        	
								if (opt.startsWith("-Xmx")) {
									// The text after "-Xmx" is passed to the converter, e.g.
									// "-Xmx512m" gives "512m"; only the first matching argument is
									// used.
									result = ByteNumberConverter.getBytes(opt.substring(4));
							   		break;
								}
							}
						}
					}
				}
			}catch(Throwable e){
				logWarning(e);
			}
			
			if(result == 0) try{
				String value = System.getProperty("com.fenvonor.jre.mem.max", "0");
				// Quotes are turned into spaces and trimmed so a value such as "\"512\"" parses as
				// 512; a parse failure leaves result at 0.
				value = value.replace('"', ' ');
				value = value.trim();
				result = Long.parseLong(value);
				// Megabytes to bytes, e.g. 512 * 1024 * 1024 = 536870912.
				result = result * 1024 * 1024;
			}catch(Exception e){
				logWarning(e);
			}
			
			if(result == 0) try{
				String value = System.getProperty("com.fenvonor.jre.max_heap_size", "0");
				value = value.replace('"', ' ');
				value = value.trim();
				result = Long.parseLong(value);
				result = result * 1024 * 1024;
			}catch(Exception e){
				logWarning(e);
			}
			
			if(result == 0) try{
				String value = System.getProperty("jnlpx.heapsize", "0,0");
				value = value.replace('"', ' ');
				value = value.trim();
				// The property holds two comma-separated values and only the part after the comma
				// is converted, e.g. "64m,512m" gives "512m"; without a comma result stays 0.
				int ix = value.indexOf(',');
				if (ix != -1){
					value = value.substring(ix+1);
					result = ByteNumberConverter.getBytes(value);
				}
			}catch(NumberFormatException e){
				logWarning(e);
			}
			
			if(result == 0)  result = Runtime.getRuntime().maxMemory();		
			XMX = new Long(result);		
		}
		return XMX;
	}

	
	public static long winOS_getSystemFileCacheSize() {
		// -1 means no value was obtained: not Windows, library missing, or the native call failed.
		long systemFileCacheSize = -1;
		if( OSVersion.isWindows() && libraryLoaded ){
			try {
				systemFileCacheSize = getSystemFileCacheSize();
			}
			catch (NoSuchFunctionException e) {logWarning(e);}
			catch (Exception e){logWarning(e);}
		}
		return systemFileCacheSize;
	}

}
