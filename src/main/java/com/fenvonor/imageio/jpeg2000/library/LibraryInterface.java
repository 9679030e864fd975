package com.fenvonor.imageio.jpeg2000.library;

/**
 * The class provides properties about the lurntech library
 *
 */
public interface LibraryInterface {
	/**
	 * DLL or so libName
	 */
    String LURATECH_JNI_LIB = "lwf_jp2_jni";
}
