/*
 * Pixel-count thresholds given as width times height, which Monitor compares its pixel count
 * against. The isNMegaPixel tests use consecutive thresholds as half-open ranges, for example from
 * RESOLUTION_3MP up to but not including RESOLUTION_4MP.
 */
package com.fenvonor.tools.awt.screen;

public interface ScreenConstants {

	// Screen Resolutions definition ---------------------------------------------
	// define screen resolutions as the product of width * height
	public static final int RESOLUTION_1DOT3MP	= 1310720;
	public static final int RESOLUTION_2MP	= 1920000;
	public static final int RESOLUTION_3MP	= 3145728;
	public static final int RESOLUTION_4MP	= 3981312;
	public static final int RESOLUTION_5MP	= 5242880;
	/**
	 * Monitor's constructor caps a two-part portrait monitor at or above this count down to
	 * RESOLUTION_5MP.
	 */
	public static final int RESOLUTION_6MP	= 6291456;
	public static final int RESOLUTION_8MP	= 8192000;
	// ----------------------------------------------------------------------------

	public final static int LANDSCAPE = 1;

	public final static int PORTRAIT = 2;

	public static final int NO_SPAN = 0;

}
