package com.fenvonor.nativeWin32;

/**
 * Fields of an interface are implicitly public static final. These names carry no file extension
 * or platform prefix.
 */
public interface VisusDLLInterface {


	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** native Win32 client c/c++ library (DLL) name	*/
   final String CLIENT_DLL_NAME = "VisusClient";
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** native Win32 server c/c++ library (DLL) name	*/
	final String SERVER_DLL_NAME = "VisusServer";
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** StarBurn native library name */
	final String STARBURN_DLL_NAME = "StarBurn";
	final String JSTARBURN_DLL_NAME = "JStarBurn";
	/**
	 * Differs from JSTARBURN_DLL_NAME only by the trailing underscore, so keep the two values
	 * distinct.
	 */
	final String JSTARBURN_WRAPPER_DLL_NAME = "JStarBurn_";
	final String WNASPI32_DLL_NAME = "WnASPI32";
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


}
