/*
 * Returns the current mouse pointer location. It tries a native Windows library first and falls
 * back to AWT's MouseInfo. The static initializer loads the client library only on Windows and
 * records success in libraryLoaded, which gates the native path. Every call writes into and
 * returns the same shared static Point, so callers holding it see later updates. Each kind of
 * failure is warned about only once, using static flags.
 */
package com.fenvonor.tools.awt.event;

import com.fenvonor.nativeWin32.VisusDLLInterface;
import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.system.LibLoader;
import com.fenvonor.tools.system.OSVersion;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;

/**
 * Gets the position of the mouse pointer.
 */
public class MousePositionHandler {

	
	private static Logger logger = LoggerFactory.getInstance( "jx.util.mouse.poshandler" );


	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** START: native call																			*/
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static boolean libraryLoaded = false;
	static {
		// On other systems libraryLoaded stays false, so getMousePosition goes straight to the AWT
		// fallback.
		if( OSVersion.isWindows() ) {
			libraryLoaded = LibLoader.loadLibrary( VisusDLLInterface.CLIENT_DLL_NAME );
			if( libraryLoaded == false ) {
				logger.error( "failed to load " + VisusDLLInterface.CLIENT_DLL_NAME );
			}
		}
	}
	/**
	 * The native method is declared per instance, so the static getMousePosition calls it through
	 * theInstance.
	 */
	private native Point getWindowsMousePosition();
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/** START: global variables																	*/
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	private static boolean noMouseWarningLogged = false;
	/**
	 * Once set, these flags stay true for the life of the class, so repeated failures do not flood
	 * the log.
	 */
	private static boolean noNativeMouseCoordLogged = false;
	/**
	 * A native result counts only if both coordinates are greater than this value. It is also the
	 * initial value of mousePosition until some read succeeds.
	 */
	public static int INVALID_MOUSECOORD_VALUE = -99999;
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++


	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	static Point mousePosition = new Point( INVALID_MOUSECOORD_VALUE, INVALID_MOUSECOORD_VALUE );
	//	+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	
	// -----------------------------------------------------------
	static MousePositionHandler theInstance = new MousePositionHandler();
	// -----------------------------------------------------------

	
	/**
	 * get actual position of mouse pointer
	 * @return Point
	 */
	public static Point getMousePosition() {
		if( libraryLoaded == true ) {
			try{
				Point p = theInstance.getWindowsMousePosition();
				// A null result or a coordinate at or below the sentinel does not return here.
				// Control drops through to the AWT fallback.
				if( isValidMousePosition( p ) == true ) {
					mousePosition.x = p.x;
					mousePosition.y = p.y;
					// This is the shared instance, not a copy, and the next call overwrites it.
					return mousePosition;
				} else {
					if( noNativeMouseCoordLogged == false ) {
						logger.warn( "could not detect pointer device (mouse) position using native library." );
						noNativeMouseCoordLogged = true;
					}
				}
			}catch( Throwable e ) {
				// ThreadDeath is rethrown so that a thread stop still propagates. Any other
				// Throwable, such as an UnsatisfiedLinkError, is logged and the AWT fallback is
				// used.
				if( e instanceof ThreadDeath ) {
					throw ( ThreadDeath )e;
				}
				logger.error( "getMousePosition() failed in native Windows Library: " + e, e );
			}
		}
		
		// fall back to the AWT pointer info ------------------------------------------
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		// With no pointer device, mousePosition keeps its last value, which may still be the
		// sentinel pair.
		if( pointerInfo != null ) {
			Point p = pointerInfo.getLocation();
			mousePosition.x = p.x;
			mousePosition.y = p.y;
		}else {
			if( noMouseWarningLogged == false ) {
				noMouseWarningLogged = true;
				Exception exc = new RuntimeException( "no pointer device (mouse) detected" );
				exc.fillInStackTrace();
				logger.warn( exc );
			}
		}
		return mousePosition;
	}

	/**
	 * Determine if a mouse coordinate value is valid.
	 * @param p the position to check
	 * @return true, if the position is not null and both coordinates are above INVALID_MOUSECOORD_VALUE
	 */
	private static boolean isValidMousePosition( Point p ) {
		// The comparison is strict, so (-99999, 10) is invalid. Negative positions such as (-50,
		// 10), as on monitors left of the primary, are valid.
		if( 
				  p != null
				&&
					(
							p.x > INVALID_MOUSECOORD_VALUE
						&&
							p.y > INVALID_MOUSECOORD_VALUE
					)
		)
		{
			return true;
		}else
		{
			return false;
		}
	}

}
