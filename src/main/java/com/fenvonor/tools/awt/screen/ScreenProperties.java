package com.fenvonor.tools.awt.screen;

import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;
import com.fenvonor.nativeWin32.VisusDLLInterface;
import com.fenvonor.tools.awt.event.MousePositionHandler;
import com.fenvonor.tools.awt.screen.edid.EDID;
import com.fenvonor.tools.awt.screen.edid.EDIDEnumerator;
import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;
import com.fenvonor.tools.lang.StringTool;
import com.fenvonor.tools.system.JavaVersion;
import com.fenvonor.tools.system.LibLoader;
import com.fenvonor.tools.system.OSVersion;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class is to support the detection of resolution and color depth of the
 * current screen.
 * <p>
 * It also supplies useful information according to XP restrictions regarding
 * foreground windows.
 */
public class ScreenProperties implements VisusDLLInterface, ScreenConstants {

    private static final String PROPERTY_JX_IGNORE3MP_MONITOR = "jx.ignore3MPMonitor";

    private static final String JX_RV_FORCE5MP_MONITOR = "jx.rv.force5MPMonitor";
    private static final String JX_RV_FORCE_SCREENING_MONITOR_LAYOUT = "jx.rv.forceScreeningMonitorLayout";

    /**
     * Read once at class load, so later changes to java.awt.headless are not seen.
     */
    private static final boolean IS_HEADLESS = Boolean.getBoolean("java.awt.headless");

    /** logger */
    private static Logger logger = LoggerFactory.getInstance("jx.util.screen.properties");

    /** our rough decision on max. supported monitor heuristic */
    public static final int MAX_SCREEN_WIDTH_HEURISTIC = 1600;

    /** our rough decision on max. supported monitor heuristic */
    public static final int MAX_SCREEN_HEIGHT_HEURISTIC = 1200;

    /** our rough decision on mid. supported monitor heuristic */
    public static final int MID_SCREEN_WIDTH_HEURISTIC = 1152;

    /** our rough decision on mid. supported monitor heuristic */
    public static final int MID_SCREEN_HEIGHT_HEURISTIC = 864;

    //
    // the dualmonitor property key
    //
    public static final String PROP_DUAL_MONITOR = "dualmonitor.enabled";

    //
    // the key for the property deciding if monitors of same resolution in
    // landscape can be spanned virtual monitors
    //
    public static final String PROP_SPANNED_ALLOWED = "spanned.allowed";

    //
    // the key for the property deciding if monitors of with no graphicsboard information are allowed
    //
    public static final String PROP_MONITORS_WITHOUT_GFXBOARD_ALLOWED = "nogfxboard.allowed";

    //
    // the key for the property deciding if user wants to define a monitor to be used
    //
    public static final String PROP_USER_DEFINED_MONITOR = "userdef.screen";

    //
    // the property key to enable the bringToFront functionalty when calling in
    // a mouse click listener.
    // this may cause problems while moving the window and user clicks to
    // bring some window to front.
    //
    public static final String PROP_XPTOFRONTCLICK_ENABLED = "com.fenvonor.xptofront.enabled";

    /** registry path holding the foreground lock timeout */
    private static final String LOCK_TIMEOUT_REG_PATH = "Control Panel\\Desktop";

    /**
     * Recomputed by monitor detection, and 1 until detection has run.
     */
    public static int numRows = 1;
    public static int numColumns = 1;

    public static final int DEFAULT_WINDOWS_TASKBAR_HEIGHT = 27;
    private static ScreenProperties theInstance;

    static {
        // The instance carries no state; it exists because the native methods are instance
        // methods. Its default constructor reads no static field, so it does not depend on the
        // initializers and library loading that follow.
        theInstance = new ScreenProperties();
    }

    //
    // height/width ratio below which a landscape screen may be a spanned dual monitor
    //
    private static final double DUAL_MON_SPAN_FACTOR = .75d;

    /**
     * A landscape rectangle whose height is below half its width counts as spanned in width, e.g.
     * 2560x1024 (0.4).
     */
    private static final double DUAL_MON_SPAN_TRESHOLD = .5d;

    // true if at least two identical monitors are placed side by side
    private static boolean hasAtLeast2IdenticalMonitorsInLandscape = false;

    /**
     * Set only at the end of detectMonitorSettings. Every monitor accessor triggers detection on
     * first use.
     */
    private static volatile boolean monitorDetection = false;

    //
    // for virtual room applications
    //
    private static boolean vrSoftwareRenderingForcedByDriverVersion = false;

    //
    // for virtual room applications
    //
    private static boolean vrSoftwareRenderingForcedByHardware = false;

    /** tells whether the user has set the property for multimonitor operation */
    public static final String PROP_FORCE_MULTIMONITOR = "com.fenvonor.multimonitor.force";

    private static boolean libraryLoaded = false;

    /**
     * get(0) in getBiggestMonitor, getSmallestMonitor and getMostCompatibleMonitor relies on
     * detection leaving at least one entry here.
     */
    private static Vector<Monitor> monitors = new Vector();

    /** logging flags to remember if and what logged */

    private static List loggedBeforeList = new Vector();
    /**
     * Null until isUseLargeIcons computes it outside headless mode; after that the cached value is
     * returned.
     */
    private static Boolean useLargeIcons = null;

    /** true if the foreground lock timeout is 0 */
    private static boolean lockTimeout0 = false;

    /**
     * Gives the default when the property is unset, and null when reading it throws.
     */
    public static String getSystemProperty(String propName, String defaultVal) {
        String result = null;
        try {
            result = System.getProperty(propName, defaultVal);
        } catch (ExceptionInInitializerError e) {
            logOnce("getSystemProperty", "getSystemProperty", e);
        } catch (AccessControlException e) {
            logOnce("getSystemProperty", "getSystemProperty", e);
        }
        return result;
    }

    public static boolean supportsResolution(Dimension resolution) {
        return supportsResolution(resolution.width, resolution.height);
    }

    /**
     * Determine whether the current monitor is grayscale
     *
     * @return true if grayscale
     */
    public static boolean isGrayscaleMonitor() {
        // The native check comes first, and catching Error also covers a missing native method.
        // Without the library, the default toolkit's color space decides.
        if (libraryLoaded) {
            try {
                return theInstance.isWindowsGrayscaleMonitor();
            } catch (Error e) {
                logOnce("isGrayscaleMonitor", "isGrayscaleMonitor failed", e);
            }
        }
        return getColorSpaceType().equalsIgnoreCase("GRAY");
    }

    /**
     * Determine whether the monitor at the given bounds is grayscale
     *
     * @return true if grayscale
     */
    public static boolean isGrayscaleMonitorFromBounds(int x, int y, int width, int height) {
        if (libraryLoaded) {
            try {
                return theInstance.isWindowsGrayscaleMonitorFromBounds(x, y, width, height);
            } catch (Error e) {
                // Shares its log key with isGrayscaleMonitor, so only the first failure of either
                // is logged.
                logOnce("isGrayscaleMonitor", "isGrayscaleMonitor failed", e);
            }
        }
        return getColorSpaceType().equalsIgnoreCase("GRAY");
    }

    public static boolean isGrayscaleMonitor(Monitor monitor) {
        Rectangle rect = monitor.getScreenRect();
        return isGrayscaleMonitorFromBounds(rect.x, rect.y, rect.width, rect.height);
    }

    //
    // load Dynamic Link Library on Windows system to achieve
    // special functionality.
    // No error occurs if this lib fails on another OS.
    //
    static {
        // The native library and the registry are touched only outside headless mode. In headless
        // mode libraryLoaded and lockTimeout0 stay false and every native wrapper takes its
        // fallback.
        if ( !IS_HEADLESS ){
            libraryLoaded = LibLoader.loadLibrary(CLIENT_DLL_NAME);
        }

        lockTimeout0 = false;
        if ( !IS_HEADLESS ){
            RegistryKey regKey = null;
            try {
                regKey = Registry.HKEY_CURRENT_USER.openSubKey(LOCK_TIMEOUT_REG_PATH);
                if ( regKey != null ){
                    RegistryValue regVal = regKey.getValue("ForegroundLockTimeout");
                    // Only a DWORD value of 0 sets the flag. A missing key, another value type or
                    // any exception leaves it false.
                    if ( regVal instanceof RegDWordValue ){
                        lockTimeout0 = ((RegDWordValue)regVal).getData() == 0;
                    }
                }
        	} catch ( Exception e ) {
        	    // ignore
            } finally {
                // Once opened, the key is closed on every path.
                if ( regKey != null ){
                    regKey.closeKeyFinalize();
                }
            }
        }
    }
    /*
     * INSTANCE SECTION +++++++++++++++++++++++++++++++++++++++
     */

    /**
     * Determine the position of the desktop taskbar.
     *
     * @return a new <code>Rectangle</code> representing
     * 		the bounds of the taskbar
     */
    private native Rectangle getWindowsTaskbarProperties();

    /**
     * Determine whether the current monitor is grayscale
     *
     * @return true if grayscaled based on the color attachments
     */
    private native boolean isWindowsGrayscaleMonitor();

    /**
     * Determine whether the monitor at the given bounds is grayscale
     *
     * @return true if grayscaled based on the color attachments
     */
    private native boolean isWindowsGrayscaleMonitorFromBounds(int x, int y, int width, int height);

    /* interface: tries to bring a window with that specific window title to the front */
    private native boolean bringToFront(String windowTitle, boolean overrideXPRestictions);

    /* interface: tries to verify the existance of a window with a specific window title */
    private native boolean existsWindow(String windowTitle);

    /* interface: tries to close a window with a specific window title */
    private native void killWindow(String windowTitle);

    /* interface: sets or clears always on top for a window with a specific window title */
    private native void setWindowAlwaysOnTop(String windowTitle, boolean alwaysOnTop);

    private native void setWindowsTaskbarZOrder(boolean lastInZOrder);

    /* tells whether the taskbar is always on top */
    private native boolean isWindowsTaskbarAlwaysOnTop();

    /* interface: checks whether the monitor specicied by position and size is primary monitor */
    private native boolean isWindowsPrimaryMonitor(int x, int y, int width, int height);

    /**
     * tries to determine the type of the graphics board (assigned driver) for a monitor,
     * specified by position and size.
     */
    private native String getWindowsMonitorGFXBoard(int x, int y, int width, int height);

    /**
     * Returns the ID of the driver of the spcified device as string in the format 
	 * VENDOR\\SUBTYPE\\REVISION e.g. NVDA\\NVidiaCorp0\\200
	 * 
     * @param x -
     *            the x Coordinate of the display position
     * @param y -
     *            the y Coordinate of the display position
     * @param w -
     *            the width of the display
     * @param h -
     *            the height of display
     * 
     * @return a string containing the driver id
     */
    private native String getWindowsMonitorDriverID(int x, int y, int w, int h);
    
    /**
     * 
     * @return all monitor driver IDs as string
     */
    private native String getAllWindowsMonitorDriverIDs();
    
    /**
     * 
     * @return all video adapter memory values as array in [byte] as long
     */
    private native long[] getAllVideoAdapterMemoryValues();
    
    /**
     * 
     * @return true if DXGI is available, false otherwise
     */    
    private native boolean isDXGIAvailable();
    
    /**
     * Get the number of available video adapters.
     * 
     * @return the number of video adapters or 0 
     */     
    private native int getVideoAdapterCount();
    
    /**
     * Get the amount of memory of a video adapter.
     * 
     * @param number the number of the video adapter
     * 
     * @return the amount of memory of the video adapter in [byte] or -1 if the memory couldn't be received
     */     
    private native long getVideoAdapterMemory(int number);

    /**
     * Get the amount of memory of a video adapter via DXGI.
     * 
     * @param number the number of the video adapter
     * 
     * @return the amount of memory of the video adapter in [byte] or -1 if the memory couldn't be received
     */         
    private native long getVideoAdapterMemoryViaDXGI(int number);
    
    /**
     * Get the amount of memory of a video adapter via WMI.
     * 
     * @param number the number of the video adapter
     * 
     * @return the amount of memory of the video adapter in [byte] or -1 if the memory couldn't be received
     */         
    private native long getVideoAdapterMemoryViaWMI(int number);

    /**
     * Get the driver of a video adapter.
     * 
     * @param number the number of the video adapter
     * 
     * @return the DriverDesc to the associated video adapter or null if something wents wrong
     */     
    private native String getVideoAdapterDriver(int number);
    
    /**
     * Get the driver version of the associated video adapter.
     * 
     * @return the driver version string or an empty string if something wents wrong
     */     
    private native String getVideoAdapterDriverVersion();
    
    /**
     * Get the description of a video adapter.
     * 
     * @param number the number of the the video adapter
     * 
     * @return the description of the video adapter or "" if something wents wrong
     */     
    private native String getVideoAdapterDescription(int number);

    /**
     * Is the video adapter a secondary?
     * 
     * @param number the number of the the video adapter
     * 
     * @return true if video adapter is a secondary
     */     
    private native boolean isVideoAdapterSecondary(int number);

    /**
     * Clean the memory of this dll.
     */     
    private native void VideoAdapterCleanUp();
    
    /**
     * @param w Window for which we want to bring on top
     * @return true if successful, false otherwise
     * @note Code contains Windows OS specific code for XP Anti Focus prevention
     */
    public static boolean toFront(Window w) {
        String windowTitle = null;
        if (w instanceof Frame) {
            windowTitle = ((Frame) w).getTitle();
        } else if (w instanceof Dialog) {
            windowTitle = ((Dialog) w).getTitle();
        }
        return toFront(w, windowTitle, true);
    }

    public static boolean toFront(Window w, boolean isWindowToFrontAllowed) {
        String windowTitle = null;
        if (w instanceof Frame) {
            windowTitle = ((Frame) w).getTitle();
        } else if (w instanceof Dialog) {
            windowTitle = ((Dialog) w).getTitle();
        }
        return toFront(w, windowTitle, isWindowToFrontAllowed);
    }
    /**
     * 
     * @param windowTitle title of window we want to bring to the front
     * @return true if successful, false otherwise (also if the title is null)
     * 
     * @note Code contains Windows OS specific code for XP Anti Focus prevention
     */
    public static boolean toFront(String windowTitle) {
        return toFront(null, windowTitle, true);
    }

    /**
     * A null title returns false without calling Window.toFront. Untitled windows, and windows
     * that are neither Frame nor Dialog, are therefore not raised at all.
     */
    public static boolean toFront(Window w, String windowTitle, boolean isWindowToFrontAllowed) {
        if (windowTitle == null) {
            return false;
        }
        boolean result = false;
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                /*
				 * Check if this call must be executed in override mode.
				 * Meaning that we should bypass any Windows XP restrictions
				 * on setting the focus to another window than the executing
				 * process is running in.
				 */
                boolean overrideXPRestictions = true;

                String xp_click_prop = getSystemProperty(PROP_XPTOFRONTCLICK_ENABLED,
                        "true");

                boolean OSok = (OSVersion.isWindowsXP()
                        || OSVersion.isWindows2003()
                        || OSVersion.isWindowsVista()
                        || OSVersion.isWindowsServer2008()
                        || OSVersion.isWindows7());

                // Override is off on non-x86 systems, on systems outside the list above, when the
                // property is set to a false value, or when ForegroundLockTimeout is 0. The
                // property defaults to true.
                if (!OSVersion.isArchX86() || StringTool.isFalse(xp_click_prop) || !OSok || lockTimeout0) {
                    overrideXPRestictions = false;
                }

                if (logger.debugIsEnabled()) {
                    logger.debug("JNI call toFront with title " + windowTitle
                            + " and override set to "
                            + (overrideXPRestictions ? "true" : "false"));
                }

                result = theInstance.bringToFront(windowTitle,
                        overrideXPRestictions);

                if (logger.debugIsEnabled()) {
                    logger.debug("JNI call returned");
                }
            } catch (UnsatisfiedLinkError e) {
                logOnce("toFront", "toFront failed", e);
                result = false;
            }
        }

        // The Java toFront runs whatever the native result and on every OS. The return value
        // reflects only the native call, so it is false wherever the library is unavailable.
        if (isWindowToFrontAllowed && w != null) {
            w.toFront();
        }

        return result;
    }

    /**
     * Verify the existance of a specific window using Windows OS calls.
     * 
     * @param w the window to verify the existance of
     * 
     * @return true, if the window exists otherwise false
     */
    public static boolean windowExists(Window w) {
        // Windows that are neither Frame nor Dialog give a null title, so the result is false.
        String windowTitle = null;
        if (w instanceof Frame) {
            windowTitle = ((Frame) w).getTitle();
        } else if (w instanceof Dialog) {
            windowTitle = ((Dialog) w).getTitle();
        }
        return windowExists(windowTitle);
    }

    /**
     * Verify the existance of a specific window using Windows OS calls.
     * 
     * @param windowTitle the title of the window to verify the existance of
     * 
     * @return true, if the window exists otherwise false
     */
    public static boolean windowExists(String windowTitle) {
        if (windowTitle == null) {
            return false;
        }

        boolean r = false;
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                r = theInstance.existsWindow(windowTitle);
            } catch (UnsatisfiedLinkError e) {
                logOnce("windowExists", "windowExists failed", e);
                r = false;
            }
        }

        return r;
    }

    /**
     * Try to kill the window using Windows OS calls.
     * @param w the window to kill
     */
    public static void winos_KillWindow(Window w) {
        String windowTitle = null;
        if (w instanceof Frame) {
            windowTitle = ((Frame) w).getTitle();
        } else if (w instanceof Dialog) {
            windowTitle = ((Dialog) w).getTitle();
        }
        winos_KillWindow(windowTitle);
    }

    /**
     * Try to kill the window using Windows OS calls.
     * 
     * @param windowTitle the title of the window to kill
     */
    public static void winos_KillWindow(String windowTitle) {
        if (windowTitle == null) {
            return;
        }

        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                theInstance.killWindow(windowTitle);
            } catch (UnsatisfiedLinkError e) {
                logOnce("winos_KillWindow", "winos_KillWindow failed", e);
            }
        }
    }

    /**
     * Try to make window always on top by using windows OS functions.
     * 
     * @param windowTitle title of window to make always on top
     */
    public static void winos_makeWindowAlwaysOnTop(String windowTitle) {
        if (windowTitle == null) {
            return;
        }

        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                theInstance.setWindowAlwaysOnTop(windowTitle, true);
            } catch (UnsatisfiedLinkError e) {
                logOnce("winos_makeWindowAlwaysOnTop",
                        "winos_makeWindowAlwaysOnTop failed", e);
            }
        }
    }

    /**
     * Get infomation if the monotor specified by position stated is primary or not
     * 
     * @param m the monitor to check
     * 
     * @return true - If the monitor is primary. Otherwise false.
     */
    public static boolean winos_isPrimaryMonitor(Monitor m) {
        // Also false on native failure, so false does not prove the monitor is secondary.
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.isWindowsPrimaryMonitor(m.getX(), m.getY(), m.getWidth(), m.getHeight());
            } catch (UnsatisfiedLinkError e) {
                logOnce("winos_isPrimaryMonitor", "winos_isPrimaryMonitor failed", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Get detailed information about monitor graphics board in use.
     * 
     * @param m monitor to check
     * @return a string with board information detected
     */
    public static String winos_getGraphicsBoardForMonitor(Monitor m) {
        return winos_getGraphicsBoardForMonitor(m.getScreenRect());
    }

    /**
     * Get detailed information about graphics board information for the monitor which
     * is located on the screen at the position defined by rectangle
     * 
     * @param rect screen bounds for location of monitor to check
     * @return a string with monitor information detected
     */
    public static String winos_getGraphicsBoardForMonitor(Rectangle rect) {
        // Gives null off Windows, without the library, or when the native method is missing.
        // Detection turns null into "".
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getWindowsMonitorGFXBoard(rect.x, rect.y, rect.width, rect.height);
            } catch (UnsatisfiedLinkError e) {
                logOnce("winos_getGraphicsBoardForMonitor",
                        "winos_getGraphicsBoardForMonitor failed", e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the ID of the driver of the spcified device as string in the format 
	 * VENDOR\\SUBTYPE\\REVISION e.g. NVDA\\NVidiaCorp0\\200
	 * 
     * @param m - the monitor
     * 
     * @return a string containing the driver id
     */
    public static String winos_getDriverIDForMonitor(Monitor m) {
        return winos_getDriverIDForMonitor(m.getScreenRect());
    }

    /**
     * Returns the ID of the driver of the spcified device as string in the format 
	 * VENDOR\\SUBTYPE\\REVISION e.g. NVDA\\NVidiaCorp0\\200
	 * 
     * @param rect - the screenrect of the monitors
     * @return a string containing the driver id
     */
    public static String winos_getDriverIDForMonitor(Rectangle rect) {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getWindowsMonitorDriverID(rect.x,
                        rect.y, rect.width, rect.height);
            } catch (UnsatisfiedLinkError e) {
                logOnce("winos_getDriverIDForMonitor",
                        "winos_getDriverIDForMonitor failed", e);
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Returns the IDs of the drivers of the devices as string. The IDs are assigned 
     * to the screens bounds and separated by ';'.
   	 * 
       * @return a string containing the driver ids
     */
    public static String winos_getAllMonitorDriverIDs() {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getAllWindowsMonitorDriverIDs();
            } catch (UnsatisfiedLinkError e) {
                logOnce("getAllWindowsMonitorDriverIDs",
                        "getAllWindowsMonitorDriverIDs failed", e);
                return null;
            }
        } else {
            return null;
        }
    }    

    /**
     * Returns the memory values of the video adapters as array in [byte] as long
   	 * 
       * @return an array containing all video adapter is [byte] as long
     */
    public static long[] winos_getAllVideoAdapterMemoryValues() {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getAllVideoAdapterMemoryValues();
            } catch (UnsatisfiedLinkError e) {
                logOnce("getAllVideoAdapterMemoryValues",
                        "getAllVideoAdapterMemoryValues failed", e);
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Is the DXGI available on the system?
     * (needed for detection of the amount of installed video memory)
     * 
     * @return true if DXGI is available, false otherwise
     */     
    public static boolean winos_isDXGIAvailable() {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.isDXGIAvailable();
            } catch (UnsatisfiedLinkError e) {
                logOnce("isDXGIAvailable",
                        "isDXGIAvailable failed", e);
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Get the number of available video adapters.
     * 
     * @return the number of video adapters or 0 if something wents wrong
     */     
    public static int winos_getVideoAdapterCount() {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterCount();
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterCount",
                        "getVideoAdapterCount failed", e);
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * Get the amount of memory of a video adapter.
     * 
     * @param number the number of the video adapter
     * 
     * @return the amount of memory of the video adapter in [byte]
     */     
    public static long winos_getVideoAdapterMemory(int number) {
        // These wrappers return 0 when the library cannot be used, while the native call itself
        // reports -1 on failure. Callers can therefore see either value.
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterMemory(number);
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterMemory",
                        "getVideoAdapterMemory failed", e);
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Get the amount of memory of a video adapter via DXGI.
     * 
     * @param number the number of the video adapter
     * 
     * @return the amount of memory of the video adapter in [byte]
     */         
    public static long winos_getVideoAdapterMemoryViaDXGI(int number) {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterMemoryViaDXGI(number);
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterMemoryViaDXGI",
                        "getVideoAdapterMemoryViaDXGI failed", e);
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * Get the amount of memory of a video adapter via WMI.
     * 
     * @param number the number of the video adapter
     * 
     * @return the amount of memory of the video adapter in [byte] or -1 if the memory couldn't be received
     */         
    public static long winos_getVideoAdapterMemoryViaWMI(int number) {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterMemoryViaWMI(number);
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterMemoryViaWMI",
                        "getVideoAdapterMemoryViaWMI failed", e);
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * Get driver of a video adapter.
     * 
     * @param number the number of the video adapter
     * 
     * @return the driver desc to the associated video adapter or "" if
     * something wents wrong
     */     
    public static String winos_getVideoAdapterDriver(int number) {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterDriver(number);
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterDriver",
                        "getVideoAdapterDriver failed", e);
                return "";
            }
        } else {
            return "";
        }
    }    

    /**
     * Get the driver version of the associated video adapter.
     * 
     * @return the driver version string or an empty string if something wents wrong
     */     
    public static String winos_getVideoAdapterDriverVersion() {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterDriverVersion();
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterDriverVersion",
                        "getVideoAdapterDriverVersion failed", e);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Is the video adapter a remote desktop adapter?
     * 
     * @param number the number of the the video adapter
     * 
     * @return true if driver and description of the video adapter denote RDP
     */     
    public static boolean winos_isVideoAdapterRDP(int number) {
        // Both driver and description must carry the prefix. Without the library both are "", so
        // the result is false.
        if (winos_getVideoAdapterDriver(number).startsWith("RDPDD") &&  winos_getVideoAdapterDescription(number).startsWith("RDPDD")){
        	return true;
        } else {
	            return false;        	
        }
    }       
    
    /**
     * Is the video adapter a VMware adapter?
     * 
     * @param number the number of the the video adapter
     * 
     * @return true if driver and description of the video adapter denote VMware
     */     
    public static boolean winos_isVideoAdapterVMWare(int number) {
        if (winos_getVideoAdapterDriver(number).startsWith("vm") &&  winos_getVideoAdapterDescription(number).startsWith("VMware")){
        	return true;
        } else {
	            return false;        	
        }
    }  
    
    /**
     * Is the video adapter virtual (RDP or VMware)?
     * 
     * @param number the number of the the video adapter
     * 
     * @return true if the video adapter is virtual
     */     
    public static boolean winos_isVideoAdapterVirtual(int number) {
        if (winos_isVideoAdapterRDP(number) || winos_isVideoAdapterVMWare(number)){
        	return true;
        } else {
	            return false;        	
        }
    } 
    
    /**
     * Get the description of a video adapter.
     * 
     * @param number the number of the the video adapter
     * 
     * @return the description of the video adapter or "" if something wents wrong
     */     
    public static String winos_getVideoAdapterDescription(int number) {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.getVideoAdapterDescription(number);
            } catch (UnsatisfiedLinkError e) {
                logOnce("getVideoAdapterDescription",
                        "getVideoAdapterDescription failed", e);
                return "";
            }
        } else {
            return "";
        }
    }
    
    /**
     * Is the video adapter a secondary?
     * 
     * @param number the number of the the video adapter
     * 
     * @return true if video adapter is a secondary
     */     
    public static boolean winos_isVideoAdapterSecondary(int number) {
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                return theInstance.isVideoAdapterSecondary(number);
            } catch (UnsatisfiedLinkError e) {
                logOnce("isVideoAdapterSecondary",
                        "isVideoAdapterSecondary failed", e);
                return false;
            }
        } else {
            return false;
        }
    }    
    
    /**
     * Clean the memory of this dll.
     * 
     * @return an empty string
     */     
    public static String winos_VideoAdapterCleanUp() {
        // Always returns ""; a failed native call is only logged.
        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                theInstance.VideoAdapterCleanUp();
            } catch (UnsatisfiedLinkError e) {
                logOnce("VideoAdapterCleanUp",
                        "VideoAdapterCleanUp failed", e);
            }
        }
        return "";
    }    
        
    /**
     * Parses the native list of "x,y,width,height,id" entries separated by ';'. Example:
     * "0,0,1280,1024,A;1280,0,1280,1024,B" gives two entries. An entry that fails to parse is
     * logged and leaves a null slot. A null or blank native result gives null.
     */
    private static IDData[] getAllMonitorDriverIDs() {
        String ret = winos_getAllMonitorDriverIDs();
        if (ret != null && ret.trim().length() > 0) {
            String[] elements = ret.split(";");
            if (elements.length > 0) {
	            IDData[] data = new IDData[elements.length];
	            for (int i = 0; i < elements.length; i++) {
	                try {
	                    String[] parts = elements[i].split(",");
	                    IDData element = new IDData();
	                    element.x = Integer.parseInt(parts[0]);
	                    element.y = Integer.parseInt(parts[1]);
	                    element.width = Integer.parseInt(parts[2]);
	                    element.height = Integer.parseInt(parts[3]);
	                    element.id = parts[4];
	                    data[i] = element;
	                } catch (Throwable e) {
	                    logger.error("Failed to read monitor information! Index = " + i + " Value = " + ret, e);
	                }
	            }
	            return data;
            }
        }
        
        return null;
    }
    
    /**
     * Only entries whose four bounds equal the rectangle exactly are collected. Null inputs give
     * the shared immutable empty list, so callers must not add to the result.
     */
    private final static List getDriverIDsForRect(Rectangle rect,
			IDData[] driverIDs) {
		if (rect == null || driverIDs == null) {
			return Collections.EMPTY_LIST;
		}
		List list = new ArrayList(2);
		for (int i = 0; i < driverIDs.length; i++) {
			if (driverIDs[i] != null && rect.x == driverIDs[i].x
					&& rect.y == driverIDs[i].y
					&& rect.width == driverIDs[i].width
					&& rect.height == driverIDs[i].height) {
				list.add(driverIDs[i]);
			}
		}
		return list;
	}
    
    /**
     * Entries with no id or with no EDID found are skipped, so the result may be shorter than the
     * input.
     */
    private final static List getEDIDs(List monitorDriverIDs) {
        if (monitorDriverIDs.isEmpty()){
            return Collections.EMPTY_LIST;
        }
        
        List list = new ArrayList(2);
        Iterator iterator = monitorDriverIDs.iterator();
        while (iterator.hasNext()) {
            IDData data = (IDData) iterator.next();
            if (data.id != null){
                EDID edid = EDIDEnumerator.getEDIDEnumerator().getEDIDFromDriverID(data.id);
                if (edid != null){
                    list.add(edid); 
                }    
            }         
        }
        return list;
    }

    /**
     * The Java API is tried first. Any Exception from it falls back to the native call, which
     * works only through a Frame or Dialog title.
     */
    public static void setAlwaysOnTop(Window w, boolean alwaysOnTop) {
        try {
            //
            // try Java API
            //
            w.setAlwaysOnTop(alwaysOnTop);
        } catch (Exception se) {
            //
            // try WinOS API
            //
            winos_setWindowAlwaysOnTop(w, alwaysOnTop);
        }
    }

    private static void winos_setWindowAlwaysOnTop(Window w, boolean alwaysOnTop) {
        String windowTitle = null;
        if (w instanceof Frame) {
            windowTitle = ((Frame) w).getTitle();
        } else if (w instanceof Dialog) {
            windowTitle = ((Dialog) w).getTitle();
        }
        winos_setWindowAlwaysOnTop(windowTitle, alwaysOnTop);
    }

    public static void winos_setWindowAlwaysOnTop(String windowTitle, boolean alwaysOnTop) {
        if (windowTitle == null) {
            return;
        }

        if (OSVersion.isWindows() && libraryLoaded) {
            try {
                theInstance.setWindowAlwaysOnTop(windowTitle, alwaysOnTop);
            } catch (UnsatisfiedLinkError e) {
                logOnce("winos_makeWindowAlwaysOnTop",
                        "winos_makeWindowAlwaysOnTop failed", e);
            }
        }
    }

    /**
     * Tells if the current resolution is suitable for the passed width and height.
     *
     * @param width
     *            the monitor width to compare
     * @param height
     *            the monitor height to compare
     * @return whether this pair of width,height values is less or equal than
     *         the current resolution settings
     *
     */
    public static boolean supportsResolution(int width, int height) {
        // Compares against the monitor under the mouse when the library is loaded, otherwise
        // against the biggest monitor, not against all monitors.
        if ((width) <= getCurrentScreenWidth()
                && (height) <= getCurrentScreenHeight()) {
            return true;
        }

        return false;
    }

    public static int getMonitorRows() {
        return numRows;
    }

    public static int getMonitorColumns() {
        return numColumns;
    }

    public static Monitor getMonitor(int i) {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        if (i < 0 || i > monitors.size() - 1) {
            return null;
        }

        return monitors.get(i);
    }

    public static Monitor getMonitorAtPositon(Point p) {
        return getMonitorAtPositon((int) p.getX(), (int) p.getY());
    }

    /**
     * Matches the computed grid position (column, row), not pixel coordinates.
     */
    public static Monitor getMonitorAtPositon(int x, int y) {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        for (int i = 0; i < monitors.size(); i++) {
            Monitor m = monitors.get(i);

            if (m.matrixPosition.x == x
                    && m.matrixPosition.y == y) {
                return m;
            }
        }

        return null;
    }

    public static Monitor getMonitorAtScreenPosition(Point p) {
        return getMonitorAtScreenPosition((int) p.getX(), (int) p.getY());
    }

    /**
     * Returns the first monitor whose rectangle contains the point, and null for points in gaps
     * between monitors or off screen.
     */
    public static Monitor getMonitorAtScreenPosition(int x, int y) {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        for (int i = 0; i < monitors.size(); i++) {
            Monitor m = monitors.get(i);

            if (m.getScreenRect().contains(x, y)) {
                return m;
            }
        }

        return null;
    }

    public static Monitor[] getMonitors() {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        return monitors.toArray(new Monitor[monitors.size()]);
    }

    public static Monitor getBiggestMonitor() {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        Monitor result = monitors.get(0);

        for (int i = 1; i < monitors.size(); i++) {
            Monitor next = monitors.get(i);

            // Size is compared by width plus height, not by area: 1920x1080 (3000) beats 1600x1200
            // (2800). Ties keep the earlier entry.
            if ((next.getWidth() + next.getHeight()) > (result.getWidth() + result.getHeight())) {
                result = next;
            }
        }

        // this is for testing to fake a 5 megapixel monitor
        if (Boolean.getBoolean(JX_RV_FORCE5MP_MONITOR)){
            // Test-only: the result is replaced by a synthetic monitor at the origin that copies
            // only the color depth and the device of the first monitor.
            Monitor mon = monitors.get(0);
            result = new Monitor(new Rectangle(2048, 2065), mon.getColorDepth(), ColorSpace.TYPE_RGB, mon.getGraphicsDevice(), false);
        }
        return result;
    }

    public static Monitor getSmallestMonitor() {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        Monitor result = monitors.get(0);

        for (int i = 1; i < monitors.size(); i++) {
            Monitor next = monitors.get(i);

            if ((next.getWidth() + next.getHeight()) < (result.getWidth() + result.getHeight())) {
                result = next;
            }
        }

        return result;
    }

    public static Vector<Monitor> getAllMonitorsShowingApplication(Component component, int percentageOnMonitor) {
        // getLocationOnScreen throws IllegalComponentStateException unless the component is
        // showing.
        Point locationOnScreen = component.getLocationOnScreen();
        Rectangle applicationRectangle = new Rectangle();
        applicationRectangle.x = locationOnScreen.x;
        applicationRectangle.y = locationOnScreen.y;
        applicationRectangle.height = component.getSize().height;
        applicationRectangle.width = component.getSize().width;

        return getAllMonitorsShowingApplication(applicationRectangle, percentageOnMonitor);
    }

    public static Vector<Monitor> getAllMonitorsShowingApplication(Rectangle applicationRectangle, int percentageOnMonitor) {
        Vector<Monitor> monitorsShowingApplication = new Vector<Monitor>();
        Monitor monitors[] = ScreenProperties.getMonitors();

        for (Monitor monitor : monitors) {
            if (monitor.coversGivenPercentOrMore(applicationRectangle, percentageOnMonitor)) {
                monitorsShowingApplication.add(monitor);
            }
        }

        return monitorsShowingApplication;
    }

    public static Rectangle getDefaultFrameSize(Component parent) {
        Rectangle bounds = null;

        if (parent == null) {
            bounds = getSmallestMonitor().getScreenRect(); // use smallest monitor
        } else {
            // The monitor is picked by the center of the parent's bounds, the smallest monitor when
            // no monitor holds that point.
            Rectangle r = parent.getBounds(); // use correct screen where parent resides
            Monitor monitor = getMonitorAtScreenPosition((int) r.getCenterX(), (int) r.getCenterY());
            bounds = (monitor != null ? monitor : getSmallestMonitor()).getScreenRect();
        }

        bounds = applyDefaultScalingToRectangle(bounds);

        return bounds;
    }

    private static Rectangle applyDefaultScalingToRectangle(Rectangle bounds) {
        int fwidth;
        int fheight;
        int flocx;
        int flocy;

            // Scales to 65/80 (81.25 %) of the monitor, multiplying first. Example: 1920x1080 at
            // 0,0 gives 1560x877 at 180,101.
            fwidth = bounds.width * 65 / 80;
            fheight = bounds.height * 65 / 80;

            // center the rect on the monitor
            flocx = bounds.x + (bounds.width - fwidth) / 2;
            flocy = bounds.y + (bounds.height - fheight) / 2;

            return new Rectangle(flocx, flocy, fwidth, fheight);
    }

    /**
     * Tells whether the user has forced multi-monitor operation via the
     * system property {@link #PROP_FORCE_MULTIMONITOR}.
     *
     * @return true if multi-monitor operation is forced
     */
    public static boolean isForcedMultiMonitor() {
        // Reads the property directly, without the exception handling of getSystemProperty. Only
        // "true", in any case, enables it.
        return (System.getProperty(PROP_FORCE_MULTIMONITOR, "false").equalsIgnoreCase("true"));
    }

    /* tells whether this viz system has a multimonitor setup */
    public static boolean hasMultiMonitor() {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        return (monitors != null && monitors.size() > 1);
    }

    /**
     * Unlike hasMultiMonitor, which counts entries, this needs the forcing property or two
     * identical monitors side by side.
     */
    public static boolean isMultiMonitor() {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        return (isForcedMultiMonitor()
                || hasAtLeast2IdenticalMonitorsInLandscape);
    }

    /**
     * For palettes below 16 bits, every entry must have equal red, green and blue. 2 << (pixelSize
     * - 1) equals 2^pixelSize, e.g. 256 entries for 8 bits. A pixel size of 16 or more is never
     * pseudo-grayscale.
     */
    private static boolean isPseudoGrayscale(ColorModel colorModel) {
        boolean result = true;

        int pixelSize = colorModel.getPixelSize();

        if (pixelSize < 16) {
            try {
                int i = -1;
                int numColors = (2 << (pixelSize - 1));

                while (++i < numColors) {
                    int red = colorModel.getRed(i);
                    int green = colorModel.getGreen(i);
                    int blue = colorModel.getBlue(i);

                    if ((red != green) || (green != blue)) {
                        result = false;
                        break;
                    }
                }
            } catch (Exception e) {
                // If reading the palette throws, the result stays true.
                logOnce("isPseudoGrayscale", "isPseudoGrayscale failed", e);
            }
        } else {
            result = false;
        }

        return result;
    }

    private static synchronized void detectMonitorSettings() {
        // Callers check the flag without the lock, so a second caller may wait here for the first.
        if (monitorDetection) {
            return;
        }
        if ( isHeadless()){
            detectMonitorSettingsHeadless();
        } else {
            // Detection runs in its own thread so that a hanging device query blocks the caller
            // for at most the 30 second join.
            Thread t = new Thread("DetectMonitorSettings") {
                @Override
                public void run() {
                    detectMonitorSettingsDefault();

                    // this is for testing only
                    if (Boolean.getBoolean(JX_RV_FORCE_SCREENING_MONITOR_LAYOUT)){
                        // This test-only layout needs at least two detected monitors. They are
                        // replaced by a 2048x2560 screen at the origin, a second one at x 2048 if
                        // a third monitor was found, and a 1600x1200 screen left of the origin.
                        // numRows and numColumns keep the values computed for the real monitors.
                        Monitor firstMonitor = monitors.get(0);
                        Monitor secondMonitor = monitors.get(1);
                        Monitor thirdMonitor = null;
                        if (monitors.size() > 2){
                            thirdMonitor = monitors.get(2);
                        }
                        monitors.clear();
                        Rectangle rect = new Rectangle(0, 0, 2048, 2560);
                        monitors.add( new Monitor(rect, firstMonitor.getColorDepth(), ColorSpace.TYPE_RGB, firstMonitor.getGraphicsDevice(), false));
                        if (thirdMonitor != null) {
                            rect = new Rectangle(2048, 0, 2048, 2560);
                            monitors.add( new Monitor(rect, thirdMonitor.getColorDepth(), ColorSpace.TYPE_RGB, thirdMonitor.getGraphicsDevice(), false));
                        }
                        rect = new Rectangle(-1600, 0, 1600, 1200);
                        monitors.add( new Monitor(rect, secondMonitor.getColorDepth(), ColorSpace.TYPE_RGB, secondMonitor.getGraphicsDevice(), false));
                    }
                }
            };

            t.start();

            try {
                t.join(30000); // 30 seconds timeout for detecting screen devices
            } catch (InterruptedException e) {
                ; // nop
            }

            // After a timeout or interrupt, or when every device was dropped, the single headless
            // default is used. Callers that read index 0 then find an entry.
            if (monitors.size() == 0) {
                logger.warn("Failed to detect screen device - using default-monitor settings.");
                detectMonitorSettingsHeadless();
            }
        }
        // Set even after a fallback, so detection is not repeated for the life of the class.
        monitorDetection = true;
    }

    /**
     * Check to find out if we're running in headless mode and this not GUI
     * environment at all
     *
     * @return true if screen properties are running headless mode
     */
    public static boolean isHeadless() {
        return IS_HEADLESS;
    }

    private static synchronized void detectMonitorSettingsHeadless() {
        // The headless default is one 1024x768 32-bit screen at the origin, without a graphics
        // device.
        Monitor mon = new Monitor( new Rectangle(0,0,1024,768), 32, 5, null,  false, "HEADLESS");
        monitors.add(mon );
    }

    /**
     * Builds the monitor list from the AWT screen devices in fixed stages. It keeps or splits each
     * device, drops overlapping and equal entries, and drops entries without graphics board
     * information. Then it appends user-defined screens and computes the row and column layout.
     * Each stage sees only what earlier stages kept, so user-defined screens are never filtered.
     */
    private static void detectMonitorSettingsDefault() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd[] = ge.getScreenDevices();

        // detect monitors
        IDData[] idData = getAllMonitorDriverIDs();
        boolean spannedAllowed = StringTool.isTrue(getSystemProperty( PROP_SPANNED_ALLOWED, "false"));

        for (int i = 0; i < gd.length; i++) {
            GraphicsDevice graphicsDevice = gd[i];
            Rectangle rect = graphicsDevice.getDefaultConfiguration().getBounds();
            String graphicsBoard = winos_getGraphicsBoardForMonitor(rect);
            int colorSpaceType = graphicsDevice.getDefaultConfiguration().getColorModel().getColorSpace()
                    .getType();
            int numBits = 16;

            if (graphicsBoard == null) {
                graphicsBoard = "";
            }

            if (logger.infoIsEnabled()) {
                logger.debug(" checking device #" + i + " " + rect + " " + graphicsDevice + " "
                        + graphicsBoard);
            }

            numBits = getColorBitDepth(graphicsDevice);

            // mark pseudo grayscale color models
            if (isPseudoGrayscale(graphicsDevice.getDefaultConfiguration()
                    .getColorModel())) {
                // The marker value is not a ColorSpace type. It only routes pseudo-grayscale
                // palettes into the same case as TYPE_GRAY below, and it is then handed to the
                // Monitor as its color space type.
                colorSpaceType = Monitor.TYPE_PSEUDO_GRAY;
            }

            // For either gray case a global system property is set as soon as one such device is
            // seen; it is never cleared here.
            switch (colorSpaceType) {
                case ColorSpace.TYPE_GRAY:
                case Monitor.TYPE_PSEUDO_GRAY:
                    // set gscale indicator to visualize this
                    System.setProperty("com.fenvonor.jiveX.viewer.showExclamationMarkOnLowFps",
                            "true");
                    break;
                default:

                    //
                    // workaround alert: 
                    // sometimes java swing throws image caching exception if
                    // the images got an alpha shape and we convert TRUECOLOR_24
                    // to compatible java.awt.image.DirectColorModel !!
                    //
                    if (OSVersion.isWindows() && !JavaVersion.isJava16orLater() && numBits >= 24
                            && numBits < 32) {
                        // Only depths from 24 to 31 are raised; 32 and below 24 stay as they are.
                        numBits = 32;
                    }
            }

            //
            // some chipper have problems getting layout right on odd dimens
            // do only use those devices.
            //
            if (rect.width % 2 == 0 && rect.height % 2 == 0) {
                // Reached only for even width and height, so for example a 1279x1024 device gets
                // no Monitor at all.
                List monitorDriverIDs = getDriverIDsForRect(rect, idData);
                List edids = getEDIDs(monitorDriverIDs);
                // The pieces are computed even when the spanned test below is skipped, and a
                // monitor kept whole still carries them.
                Rectangle rects[] = getSpannedRects(rect);
                int spanned = 0;
                // A device whose bounds match exactly one driver ID is never treated as spanned.
                // Zero or several matches fall back to the ratio test.
                if (monitorDriverIDs.size() != 1) {
                    spanned = isSpannedScreen(rect);
                }

                //
                // if we dont have user setting spanned screens allowed, then we
                // try
                // substract the non-existent spanned monitors, else add
                //
                if (spanned == 0 || spannedAllowed) {
                    // The device is kept whole when it is not spanned or when spanning is allowed.
                    // The last argument is true only for a device spanned in height.
                    Monitor mon = new Monitor(rect, rects, numBits, colorSpaceType, graphicsDevice, false,
                            graphicsBoard, edids, (spanned==2));
                    monitors.add(mon);
                } else {
                    // A spanned device becomes one Monitor per piece, each flagged as spanned and
                    // sharing the whole device's EDID list.
                    if (rects != null) {
                        for (int j = 0; j < rects.length; j++) {
                            Rectangle _rect = rects[j];
                            String _gxfBoard = winos_getGraphicsBoardForMonitor(_rect);

                            // A piece without its own board information inherits the string found
                            // for the whole device.
                            if (!StringTool.isDefined(_gxfBoard)) {
                                _gxfBoard = graphicsBoard;
                            }
                            Monitor mon = new Monitor(_rect, numBits, colorSpaceType, graphicsDevice, (spanned != 0), _gxfBoard, edids);
                            monitors.add(mon);
                        }
                    }
                }
            }
        }

        //
        // avoid duplicated monitor sizes
        //
        for (int i = 0; i < monitors.size(); i++) {
            Monitor mi = monitors.get(i);

            for (int j = 0; j < monitors.size(); j++) {
                Monitor mj = monitors.get(j);

                // These are two entries with the same top-left corner that agree in exactly one
                // dimension. Because they share an origin they always intersect each other, so the
                // k loop always removes one of the two. Whichever test hits first as k runs from 0
                // decides which.
                if (i != j && mi.getX() == mj.getX() && mi.getY() == mj.getY()
                        && (mi.getHeight() == mj.getHeight()
                        && mi.getWidth() != mj.getWidth()
                        || mi.getWidth() == mj.getWidth()
                        && mi.getHeight() != mj.getHeight())) {
                    for (int k = 0; k < monitors.size(); k++) {
                        Monitor mk = monitors.get(k);

                        //
                        // delete the monitor overlapping another one
                        //
                        if (i != k
                                && mi.getScreenRect()
                                .intersects(mk.getScreenRect())) {
                            // Stepping the index back keeps the element shifted into the freed
                            // slot from being skipped.
                            monitors.remove(i--);
                            break;
                        }
                        if (j != k
                                && mj.getScreenRect()
                                .intersects(mk.getScreenRect())) {
                            monitors.remove(j--);
                            break;
                        }
                    }
                }
            }
        }

        //
        //  ATTN !!!!
        // do NOT use different DisplayMode screen ids for one physical monitor
        //
        for (int i = 0; i < monitors.size(); i++) {
            Monitor mi = monitors.get(i);

            for (int j = 0; j < monitors.size(); j++) {
                Monitor mj = monitors.get(j);

                // Which entries match depends on Monitor.equals. The entry with the higher color
                // depth stays; on equal depth the entry at i is removed.
                if ((i != j) && mi.equals(mj)) {
                    if (mi.getColorDepth() > mj.getColorDepth()) {
                        monitors.remove(j--);
                    } else {
                        monitors.remove(i--);
                    }
                    break;
                }
            }
        }

        //
        // drop a monitor without graphics board information, unless none has one
        //
        if ( OSVersion.isWindows() && StringTool.isFalse(getSystemProperty( PROP_MONITORS_WITHOUT_GFXBOARD_ALLOWED, "false"))) {
            // Stays true when no entry has board information, and then every entry is kept.
            boolean isRemoteDesktop = true;
            for (int j = 0; j < monitors.size(); j++) {
                Monitor mj = monitors.get(j);

                if (StringTool.isDefined(mj.getGraphicsBoard())) {
                    isRemoteDesktop = false;
                    break;
                }
            }

            if (!isRemoteDesktop) {
                for (int j = 0; j < monitors.size(); j++) {
                    Monitor mj = monitors.get(j);

                    if (!StringTool.isDefined(mj.getGraphicsBoard())) {
                        // Because of the break, only the first entry without board information is
                        // dropped per detection.
                        monitors.remove(j--);
                        break;
                    }
                }
            }
        }

        //
        // add user defined monitors
        //
        for ( int i = 1; i <=4; i++ ){
            // fetch monitor property
            String userDefMonitor = System.getProperty( PROP_USER_DEFINED_MONITOR+"."+String.valueOf(i), "");
            // Keys userdef.screen.1 to userdef.screen.4 are checked. After spaces are stripped,
            // exactly six fields x,y,width,height,bpp,colormodel are needed. Example: "1920, 0,
            // 1280, 1024, 8, g" gives an 8-bit gray 1280x1024 screen at 1920,0. Any colormodel
            // other than g means RGB.
            if ( StringTool.isDefined(userDefMonitor)){
                // Repeats until no space is left, however many replaceString removes per call.
                while ( userDefMonitor.indexOf(' ') >= 0 ){
                    userDefMonitor = StringTool.replaceString(userDefMonitor, " ", "");
                }
                String [] monitorProperties = StringTool.createStringArray(userDefMonitor, ",");
                boolean parameterParseSuccess = false;
                if ( monitorProperties.length == 6 ){
                    try {
                        // determine and set the screen attributes
                        int x = Integer.parseInt(monitorProperties[0]);
                        int y = Integer.parseInt(monitorProperties[1]);
                        int w = Integer.parseInt(monitorProperties[2]);
                        int h = Integer.parseInt(monitorProperties[3]);
                        int bpp = Integer.parseInt(monitorProperties[4]);
                        int cs = monitorProperties[5].equalsIgnoreCase("g") ? ColorSpace.TYPE_GRAY : ColorSpace.TYPE_RGB; // assume default RGB
                        parameterParseSuccess = true; // mark success
                        // Added after all filtering, so these entries stay even when they overlap
                        // a detected monitor.
                        Monitor mon = new Monitor( new Rectangle(x, y ,w ,h ), bpp, cs, null,  false, "USER_DEFINED"); // graphicsBoard and Device can be null for user set monitors
                        monitors.add(mon );
                    } catch ( NumberFormatException nfe ){
                        logger.error("Error while parsing user-defined screen in property "+PROP_USER_DEFINED_MONITOR+"."+String.valueOf(i)+""+nfe, nfe);
                    }
                }

                // A wrong field count and a non-numeric field both end here, so the format hint is
                // logged in either case and the entry is skipped.
                if ( ! parameterParseSuccess ){
                    logger.error( "User-defined screen in property "+PROP_USER_DEFINED_MONITOR+"."+String.valueOf(i)+
                            " contains malformatted value list"+
                            " \""+userDefMonitor+"\"."+"\n"+
                            "Please use a comma separated list "+
                            "defining the following attributes "+
                            "in this exact order:"+"\n"+
                            "screen_x,screen_y,screen_width,screen_height,bpp,colormodel"
                    );
                }
            }
        }

        //
        // determine some monitor layout information
        //
        numRows = 1;
        numColumns = 1;

        // Counts ordered pairs. Each monitor above another adds a row and moves the lower one's
        // matrix row down by one, and the same holds for columns. Example: two monitors side by
        // side give numColumns 2 and matrix column 1 for the right one.
        for (int i = 0; i < monitors.size(); i++) {
            Monitor mi = monitors.get(i);

            for (int j = 0; j < monitors.size(); j++) {
                Monitor mj = monitors.get(j);

                if (!mi.equals(mj)) {
                    if (mi.isAbove(mj)) {
                        numRows++;
                        mj.matrixPosition.y++;
                    }
                    if (mi.isLeftOf(mj)) {
                        numColumns++;
                        mj.matrixPosition.x++;

                        // The flag needs a left/right pair with the same size, the same top edge
                        // and the same color depth. It is only ever set here, never cleared.
                        if (mi.isSameSizeAs(mj)) {
                            if (mi.getY() == mj.getY()) {
                                if (mi.getColorDepth() == mj
                                        .getColorDepth()) {
                                    hasAtLeast2IdenticalMonitorsInLandscape = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        //
        // log the monitor info we got
        //
        if (logger.infoIsEnabled()) {
            for (int i = 0; i < monitors.size(); i++) {
                String info = "" + monitors.get(i);

                logger.info(info);
            }
        }
    }

    /**
     * Prefers the DisplayMode depth. Before Java 1.6 on Windows with sun.java2d.noddraw set, the
     * color model's pixel size replaces it. A depth of 0 or less, as DisplayMode reports for
     * multiple depths, also falls back to the pixel size. 16 is returned when a lookup throws.
     */
    private static int getColorBitDepth(GraphicsDevice graphicsDevice) {
        int numBits = 16;
        try {
            DisplayMode displayMode = graphicsDevice.getDisplayMode();

            if (displayMode != null) {
                numBits = displayMode.getBitDepth();

                if (StringTool.isTrue(System.getProperty("sun.java2d.noddraw",
                        "false"))
                        && OSVersion.isWindows()
                        && !JavaVersion.isJava16orLater()) {
                    int altNumBits = graphicsDevice.getDefaultConfiguration()
                            .getColorModel().getPixelSize();

                    if (altNumBits != numBits) {
                        numBits = altNumBits;
                    }
                }

                if (numBits <= 0) {
                    numBits = graphicsDevice.getDefaultConfiguration().getColorModel().getPixelSize();
                }
            } else {
                numBits = graphicsDevice.getDefaultConfiguration().getColorModel().getPixelSize();
            }
        } catch (NullPointerException e) {
            logger.warn("Failed to detect bitdepth - using default (" + numBits + ") " + e, e);
        } catch (InternalError e) {
            logger.warn("Failed to detect bitdepth - using default (" + numBits + ") " + e, e);
        }

        return numBits;
    }

    /**
     * Returns null for a rectangle that is not spanned. Otherwise it returns the pieces the
     * rectangle is cut into, left to right or top to bottom.
     */
    private static Rectangle[] getSpannedRects(Rectangle rect) {
        int spanned = isSpannedScreen(rect);
        Rectangle[] rects = null;
        switch (spanned) {
            case 0: // not spanned
                break;

            case 1: { // spanned in width
                int div = 2;

                Rectangle landScapeRect = new Rectangle(rect);
                // The loop below starts from halves. Example: 3840x1024 halves to 1920x1024, which
                // is still spanned under the 0.60 test. Thirds of 1280x1024 pass (ratio 80), so
                // div ends at 3.
                landScapeRect.width = rect.width / div;

                    //
                    // increase the number of virtual monitors until each part
                    // is no longer spanned and has a valid 4:3 or 16:10 ratio
                    //
                while (isSpannedScreen(landScapeRect, true) != 0 || !isValidRatio(landScapeRect)) {
                      landScapeRect.width = rect.width / ++div;
                      // Past 8 pieces the search stops and falls back to two halves, even if those
                      // are not a valid ratio.
                      if (div > 8) {
                            div = 2; // fallback, ensure test is left on 2 splits
                            break;
                        }
                }

                // Integer division drops leftover pixels. Piece j starts at rect.x + j *
                // realWidth, and together the pieces may be narrower than rect.
                int realWidth = rect.width / div;
                rects = new Rectangle[div];
                for (int j = 0; j < rects.length; j++) {
                    rects[j] = new Rectangle(rect.x + j * realWidth, rect.y, realWidth, rect.height);
                }
                break;
            }
            case 2: { // spanned in height
                rects = new Rectangle[2];
                // Detection calls this only for even sizes, so the two halves cover the rectangle
                // exactly there.
                rects[0] = new Rectangle(rect.x, rect.y, rect.width, rect.height / 2);
                rects[1] = new Rectangle(rect.x, rect.y + rect.height / 2, rect.width, rect.height / 2);
                break;
            }
            // isSpannedScreen returns only 0, 1 or 2, so this branch is not reached from the shown
            // callers.
            default:
                logger.info("Invalid spanned value! " + spanned);
                rects = new Rectangle[1];
                rects[0] = rect;

                break;
        }
        return rects;
    }

    private static int isSpannedScreen(Rectangle r) {
        return isSpannedScreen(r, false);
    }

    /**
     * @return 0 if not spanned, 1 if spanned in width, 2 if spanned in height
     */
    private static int isSpannedScreen(Rectangle r, boolean is3or4Test) {
        // Landscape rectangles are tested for spanning in width and portrait ones for spanning in
        // height. A square falls into the portrait branch and gives 0.
        if (r.width > r.height) {

            // In the 3-or-4 test the first cut is 0.60 instead of 0.5. So a piece that is still
            // fairly wide, e.g. 1920x1024 (0.533), counts as spanned and the caller keeps
            // splitting.
            double _DUAL_MON_SPAN_TRESHOLD = is3or4Test ? .60 : DUAL_MON_SPAN_TRESHOLD;

            //
            // detect spanned screen via ratio of 1:2
            //
            if (((double) r.height / r.width) < _DUAL_MON_SPAN_TRESHOLD) {
                return 1;
            }
            //
            // detect spanned screen via ratio
            //
            else if (((double) r.height / r.width) < DUAL_MON_SPAN_FACTOR) {
                // ratio is half the width over the height, in percent, and always uses the fixed
                // 0.5 factor, also in the 3-or-4 test. Example: 2560x1600 gives (int)(1280 / 1600
                // * 100) = 80, and 2400x1600 gives 75. A 75 counts as spanned at any height.
                int ratio = (int) (r.width * DUAL_MON_SPAN_TRESHOLD / r.height * 100.0);

                //
                // 3:4 ratio signals a real monitor !
                //
                if (ratio == 75) {
                    return 1;
                }
                // dual 8:10 rectangle
                else if (ratio == 80) {
                    // A 4:5 half-width piece counts only at these heights; any other height falls
                    // through to 0.
                    if (r.height == 1280 || r.height == 1600 || r.height == 1800 || r.height == 2560) {
                        return 1;
                    }
                }
                // dual bigger than 4:5
                else if (is3or4Test) {
                    // Only in the 3-or-4 test do ratios above 80 count, and then 1024 is also an
                    // accepted height.
                    if (ratio > 80) {
                        if (r.height == 1024 || r.height == 1280 || r.height == 1600 || r.height == 1800 || r.height == 2560) {
                            return 1;
                        }
                    }

                }
            }
            return 0;
        } else {
            // A portrait rectangle narrower than three quarters of its height is split into top
            // and bottom halves, e.g. 1024x1536 gives 2.
            if (((double) r.width / r.height) < .75) {
                return 2;
            }
        }
        return 0;
    }

    public static boolean isTaskbarAlwaysOnTop() {
        boolean alwaysOnTop = false;

        if (libraryLoaded) {
            try {
                alwaysOnTop = theInstance.isWindowsTaskbarAlwaysOnTop();
            } catch (Exception e) {
                logOnce("isTaskbarAlwaysOnTop", "isTaskbarAlwaysOnTop failed", e);
            }
        }

        return alwaysOnTop;
    }

    public static void setTaskbarZOrder(boolean lastInZOrder) {
        if (libraryLoaded) {
            try {
                theInstance.setWindowsTaskbarZOrder(lastInZOrder);
            } catch (Exception e) {
                logOnce("setTaskbarZOrder", "setTaskbarZOrder failed", e);
            }
        }
    }

    public static Rectangle getTaskbarBounds(boolean failIfLibraryNotLoaded) {
        Rectangle rect = null;

        // Non-Windows systems always get null, whatever the flag.
        if (!OSVersion.isWindows()) {
            return rect;
        }

        if (libraryLoaded) {
            try {
                rect = theInstance.getWindowsTaskbarProperties();
            } catch (Exception e) {
                logOnce("getTaskbarBounds", "getTaskbarBounds failed", e);
            }
        }

        // With the flag set, the native result is returned as it is, possibly null.
        if (failIfLibraryNotLoaded) {
            return rect;
        }

        // The fallback assumes a bottom taskbar across the current screen width, e.g. 1920x1080
        // gives 0,1053,1920,27.
        if (rect == null) {
            /*
             * for any reason if we did not get a rectangle to restrict the
             * application location, we redirect the readjustment method to use
             * the bottom aligned taskbar rectangle.
             */
            int height = ScreenProperties.getCurrentScreenHeight() - DEFAULT_WINDOWS_TASKBAR_HEIGHT;
            rect = new Rectangle(
                    0,
                    height,
                    ScreenProperties.getCurrentScreenWidth(),
                    DEFAULT_WINDOWS_TASKBAR_HEIGHT);
        }

        return rect;
    }

    public static Rectangle getTaskbarBounds() {
        return getTaskbarBounds(false);
    }

    /**
     * Check support for 256 Gray
     * 
     * @return false is Grayspace lower than 256 gray
     */
    public static boolean supports256Gray() {
        boolean support = true;

        String colorSpaceType = ScreenProperties.getColorSpaceType();
        // Only the first component's bit size is checked, and only for a gray color space. Any
        // other color space counts as supporting 256 gray.
        if (colorSpaceType.equals("GRAY")) {
            ColorModel cm = Toolkit.getDefaultToolkit().getColorModel();
            int componentSize = cm.getComponentSize(0);
            support = (componentSize >= 8);
        }

        return support;
    }


    /**
     * Check support for color depth
     *
     * @param colorDepth
     *            bpp used in current session
     * @return false is support is lower then needet
     */
    public static boolean supportsColorDepth(int colorDepth) {
        // Uses the default toolkit's color model, not a particular monitor.
        return colorDepth <= getCurrentColorDepth();
    }

    /**
     * Determine current screen resolution
     *
     * @return the current screen resolution as dimension
     */
    public static Dimension getCurrentResolution() {
        Dimension screenDim = null;

        // The mouse-based lookup runs only with the native library loaded. Otherwise the biggest
        // monitor decides, and the toolkit screen size is the last fallback.
        if (libraryLoaded) {
            try {
                Point mousePosition = MousePositionHandler.getMousePosition();
                Monitor monitor = getMonitorAtScreenPosition(mousePosition);

                if (monitor != null) {
                    Rectangle screenRect = monitor.getScreenRect();
                    screenDim = screenRect.getSize();
                }
                else {
                    logOnce("getCurrentResolutionNoMoni", "failed to detect monitor for mouseposition " + mousePosition, null);
                }
            } catch (Exception e) {
                logOnce("getCurrentResolutionLIB", "getCurrentResolution failed", e);
            }
        }

        // in case the framework method failed we get our resolution from our biggest monitor in use
        if (screenDim == null) {
            try {
                Monitor biggestMonitor = getBiggestMonitor();
                Rectangle screenRect = biggestMonitor.getScreenRect();
                screenDim = screenRect.getSize();
            }
            catch (Exception e) {
                logOnce("getCurrentResolutionBiggest", "getCurrentResolution failed " + e, e);
                screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            }
        }

        return screenDim;
    }


    /**
     * Determine current screen width
     *
     * @return the current screen width
     */
    public static int getCurrentScreenWidth() {
        return getCurrentResolution().width;
    }

    /**
     * Determine current screen height
     *
     * @return the current screen height
     */
    public static int getCurrentScreenHeight() {
        return getCurrentResolution().height;
    }

    /**
     * Determine colordepth
     *
     * @return the current color model's bpp
     */
    public static int getCurrentColorDepth() {
        ColorModel cm = Toolkit.getDefaultToolkit().getColorModel();
        return cm.getPixelSize();
    }

    /**
     * Determine the color space
     *
     * @return String representation of the color model
     */
    public static String getColorSpaceType() {
        // Reads the default toolkit's color model; callers compare the result with "GRAY".
        int type = Toolkit.getDefaultToolkit().getColorModel().getColorSpace().getType();
        String csType = "";

        switch (type) {
            case ColorSpace.TYPE_XYZ: {
                csType = "XYZ";
                break;
            }
            case ColorSpace.TYPE_Lab: {
                csType = "Lab";
                break;
            }
            case ColorSpace.TYPE_Luv: {
                csType = "Luv";
                break;
            }
            case ColorSpace.TYPE_YCbCr: {
                csType = "YCbCr";
                break;
            }
            case ColorSpace.TYPE_Yxy: {
                csType = "Yxy";
                break;
            }
            case ColorSpace.TYPE_RGB: {
                csType = "RGB";
                break;
            }
            case ColorSpace.TYPE_GRAY: {
                csType = "GRAY";
                break;
            }
            case ColorSpace.TYPE_HSV: {
                csType = "HSV";
                break;
            }
            case ColorSpace.TYPE_HLS: {
                csType = "HLS";
                break;
            }
            case ColorSpace.TYPE_CMYK: {
                csType = "CMYK";
                break;
            }
            case ColorSpace.TYPE_CMY: {
                csType = "CMY";
                break;
            }
            case ColorSpace.TYPE_2CLR: {
                csType = "2CLR";
                break;
            }
            case ColorSpace.TYPE_3CLR: {
                csType = "3CLR";
                break;
            }
            case ColorSpace.TYPE_4CLR: {
                csType = "4CLR";
                break;
            }
            case ColorSpace.TYPE_5CLR: {
                csType = "5CLR";
                break;
            }
            case ColorSpace.TYPE_6CLR: {
                csType = "6CLR";
                break;
            }
            case ColorSpace.TYPE_7CLR: {
                csType = "7CLR";
                break;
            }
            case ColorSpace.TYPE_8CLR: {
                csType = "8CLR";
                break;
            }
            case ColorSpace.TYPE_9CLR: {
                csType = "9CLR";
                break;
            }
            case ColorSpace.TYPE_ACLR: {
                csType = "ACLR";
                break;
            }
            case ColorSpace.TYPE_BCLR: {
                csType = "BCLR";
                break;
            }
            case ColorSpace.TYPE_CCLR: {
                csType = "CCLR";
                break;
            }
            case ColorSpace.TYPE_DCLR: {
                csType = "DCLR";
                break;
            }
            case ColorSpace.TYPE_ECLR: {
                csType = "ECLR";
                break;
            }
            case ColorSpace.TYPE_FCLR: {
                csType = "FCLR";
                break;
            }
            default: {
                csType = "Unknown color space";
                break;
            }
        }

        return csType;
    }

    /**
     * Keeps the component, at its preferred size, on the first monitor that contains one of its
     * corners, and out of the taskbar. When no corner lies on a monitor, the location comes back
     * unchanged.
     */
    public static Point calculateInScreenPos(Component comp) {
        Point newPt = comp.getLocation();
        Dimension compSize = comp.getPreferredSize();
        int compRight = newPt.x + compSize.width;
        int compBottom = newPt.y + compSize.height;
        Point compCorners[] = {
                comp.getLocation(), //NW Corner
                new Point(compRight, newPt.y), //NE Corner
                new Point(compRight, compBottom), //SE Corner
                new Point(newPt.x, compBottom), //SW Corner
                };
        Rectangle taskBarRect = ScreenProperties.getTaskbarBounds();

        boolean monitorFound = false;

        // since a window can be spanned over 1+ monitors we are checking at this stage if at least
        // one corner of the window is on a monitor. if this is the case then we can determine the
        // location on the monitor
        Monitor monitors[] = getMonitors();
        for (int c = 0; c < compCorners.length & !monitorFound; c++) {
            for (int i = 0; !monitorFound && i < monitors.length; i++) {
                if (monitors[i].contains(compCorners[c])) {
                    monitorFound = true;
                    // Right and bottom are clamped before left and top, so a component larger than
                    // the monitor ends up at its top-left. Example: on a monitor spanning x 0 to
                    // 1920, x 1800 with width 300 moves to 1620.
                    Rectangle rect = monitors[i].getScreenRect();

                    // Check on the right
                    if (compRight > rect.x + rect.width) {
                        newPt.x = rect.x + rect.width - compSize.width;
                        compRight = newPt.x + compSize.width;
                    }
                    // Check on the bottom
                    if (compBottom > rect.y + rect.height) {
                        newPt.y = rect.y + rect.height - compSize.height;
                        compBottom = newPt.y + compSize.height;
                    }
                    // Check on the upper left
                    if (newPt.x < rect.x) {
                        newPt.x = rect.x;
                    }
                    if (newPt.y < rect.y) {
                        newPt.y = rect.y;
                    }

                    // take the taskbar into account

                    if (taskBarRect != null) {
                        Rectangle compRect = new Rectangle(newPt, compSize);
                        if (compRect.intersects(taskBarRect)) {
                            Rectangle intersection = compRect.intersection(taskBarRect);

                            // move by height of intersection rectangle!

                            // CHECK LOWER LINE FOR INTERSECTION
                            if (taskBarRect.intersectsLine(newPt.x, compBottom, compRight, compBottom)) {
                                // Each edge crossing the taskbar shifts by the overlap plus one
                                // pixel. compBottom and compRight are updated so the next edge
                                // test uses the moved rectangle, while the overlap itself was
                                // computed once before any move.
                                newPt.y -= intersection.height + 1; // move 1 pix out of intersection
                                compBottom = newPt.y + compSize.height;
                            }

                            // CHECK RIGHT LINE FOR INTERSECTION
                            if (taskBarRect.intersectsLine(compRight, newPt.y, compRight, compBottom)) {
                                newPt.x -= intersection.width + 1; // move 1 pix out of intersection
                                compRight = newPt.x + compSize.width;
                            }

                            // CHECK UPPER LINE FOR INTERSECTION
                            if (taskBarRect.intersectsLine(newPt.x, newPt.y, compRight, newPt.y)) {
                                newPt.y += intersection.height + 1; // move 1 pix out of intersection
                                compBottom = newPt.y + compSize.height;
                            }

                            // CHECK LEFT LINE FOR INTERSECTION
                            if (taskBarRect.intersectsLine(newPt.x, newPt.y, newPt.x, compBottom)) {
                                newPt.x += intersection.width + 1; // move 1 pix out of intersection
                                compRight = newPt.x + compSize.width;
                            }
                        }
                    }
                }
            }
        }
        return newPt;
    }

    /**
     * Logs only the first failure per key for the life of the class, and some callers share a key.
     * t may be null, as in the mouse-position case; the message then ends in "null".
     */
    private static void logOnce(Object key, String msg, Throwable t) {
        if (!loggedBeforeList.contains(key)) {
            loggedBeforeList.add(key);

            logger.error(msg + ":" + t, t);
        }
    }

    /**
     * The ratio is min over max as a truncated percent. 1280x1024 gives 80, 1024x768 gives 75,
     * 1920x1200 gives 62 and 1920x1080 gives 56. Only 4:3 and 5:4 shapes in either orientation
     * pass.
     */
    private static boolean isValidRatio(Rectangle r) {
        int max = Math.max(r.width, r.height);
        int min = Math.min(r.width, r.height);
        int ratio = (int) (((double) min) / ((double) max) * 100);
        return ratio == 75 || ratio == 80; // 4:3 || 5:4
    }

	/**
	 * @param highestBPPpreferred - prefer the highest instead of the lowest color depth
	 * @return the monitor with most application compatibillity
	 */
	public static Monitor getMostCompatibleMonitor(
			boolean highestBPPpreferred) {
		if (!monitorDetection) {
			detectMonitorSettings();
		}

		Monitor m = monitors.get(0);

		for (int i = 1; i < monitors.size(); i++) {
            Monitor mi = monitors.get(i);

            // Each monitor is compared against the current pick. A non-color monitor wins over a
            // color one, and a static grayscale one over a pseudo-grayscale one. Only otherwise
            // does color depth decide, highest or lowest by the flag.
            if (m.isColor() && !mi.isColor()) {
                m = mi;
            }
            else if (m.isPseudoGrayscale() && mi.isStaticGrayscale()) {
                m = mi;
            }
            else if (highestBPPpreferred) {
                if ( m.getColorDepth() < mi.getColorDepth()){
                    m = mi;
                }
            }else if (m.getColorDepth() > mi.getColorDepth()) {
                m = mi;
            }
        }
        return m;
    }

    /**
     * @param root the frame for which we want to get it's size
     * @return the bounds of the frame in the given screen environment including
     *         taskbars, menubars ...
     */
    public static Rectangle getFrameBounds(Frame root) {
        Rectangle windowRect = root.getBounds();
        // For a maximized frame, the bounds are rebuilt from the monitors covering at least 33 %
        // of it. The top-left comes from their smallest x and y; width and height are the sums of
        // their widths and heights. If none qualifies, the result is Integer.MAX_VALUE,
        // Integer.MAX_VALUE with size 0.
        if (isFrameMaximized(root)) {
            Vector monitorsShowingApp = new Vector();
            Monitor monitors[] = ScreenProperties.getMonitors();
            for (int j = 0; j < monitors.length; j++) { // get monitors showing our app and store them in list
                if (monitors[j].coversGivenPercentOrMore(windowRect, 33))
                    monitorsShowingApp.add(monitors[j]);
            }
            Rectangle newRect = new Rectangle(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

            for (int i = 0; i < monitorsShowingApp.size(); i++) {
                Monitor monitor = (Monitor)monitorsShowingApp.get(i);
                // set x/y values for root loc at maximized window
                if (monitor.getX() < newRect.x)
                    newRect.x = monitor.getX();
                if (monitor.getY() < newRect.y)
                    newRect.y = monitor.getY();
                // set up total size of application view considering size of monitor
                newRect.height += monitor.getHeight();
                newRect.width += monitor.getWidth();
            }
            windowRect = newRect;
        }
        return windowRect;
    }


    /**
     * Helper method
     *
     * @param root
     * @return true - when frame is not null and maximized in both directions
     */
    public static boolean isFrameMaximized(Frame root) {
        return (root != null && (root.getExtendedState() == Frame.MAXIMIZED_BOTH));
    }

    public static Monitor getMonitorByID(String monitorID) {
        if (!monitorDetection) {
            detectMonitorSettings();
        }

        // An undefined ID gives null, after detection has already run.
        if (!StringTool.isDefined(monitorID)) {
            return null;
        }

        for (Monitor monitor : monitors) {
            if (monitor.getMonitorID().equals(monitorID)) {
                return monitor;
            }
        }

        return null;
    }

    public static void checkDualMonitorJava14Workarounds() {
        final String dualMonitorSwingWorkaroundProp = "dualmonitor.swing.workaround.enabled";
        // Only an explicit false value disables the workaround.
        String checkDisabled = System.getProperty(dualMonitorSwingWorkaroundProp, "true");
        if ( StringTool.isFalse(checkDisabled)){
            return;
        }

        if (getMonitors().length > 1) {
            // Set only with more than one detected monitor, and it changes a global Swing system
            // property.
            System.setProperty("swing.volatileImageBufferEnabled", "false"); // we got problems with dual mon
        }
    }

    public static Rectangle getDefaultFrameSizeForMonitor(Monitor monitor) {
        return applyDefaultScalingToRectangle(monitor.getScreenRect());
    }

    public static boolean isUseLargeIcons() {
        if (useLargeIcons != null) {
            return useLargeIcons.booleanValue();
        }

        if (!monitorDetection) {
            detectMonitorSettings();
        }

        if ( !isHeadless() ){
            // Large icons need 3 megapixels on the biggest monitor, or 5 when jx.ignore3MPMonitor
            // is set. largeicons.enabled=false turns them off regardless.
            Boolean is5MegaPixelOrHigher = getBiggestMonitor().is5MegaPixelOrHigher();
            Boolean is3MegaPixelOrHigher = getBiggestMonitor().is3MegaPixelOrHigher();
            // either pick large icons for displays bigger than 3 mp or bigger 5 mp
            useLargeIcons = ignore3MPMonitor() ? is5MegaPixelOrHigher : is3MegaPixelOrHigher;
            if ( StringTool.isFalse(System.getProperty("largeicons.enabled", "true"))){
                useLargeIcons = Boolean.FALSE;
            }
        }
        // Headless there is no monitor, so no large icons.
        return Boolean.TRUE.equals(useLargeIcons);
    }

	/**
	 * @return whether VR software rendering is forced because of the driver version
	 */
	public static boolean isVrSoftwareRenderingForcedByDriverVersion() {
		return vrSoftwareRenderingForcedByDriverVersion;
	}

	/**
	 * @param value force VR Software rendering - driver problem
	 */
	public static void setVrSoftwareRenderingForcedByDriverVersion(boolean value) {
		vrSoftwareRenderingForcedByDriverVersion = value;
	}

	/**
	 * @return whether VR software rendering is forced because of the hardware
	 */
	public static boolean isVrSoftwareRenderingForcedByHardware() {
		return vrSoftwareRenderingForcedByHardware;
	}

	/**
	 * @param vrSoftwareRenderingForcedByHardware force VR Software rendering - hardware problem
	 */
	public static void setVrSoftwareRenderingForcedByHardware(
			boolean vrSoftwareRenderingForcedByHardware) {
		ScreenProperties.vrSoftwareRenderingForcedByHardware = vrSoftwareRenderingForcedByHardware;
	}
    /**
     * This setting is for debug; large icons then require a monitor of 5 megapixels or more
     * @return true if 3 megapixel monitors are ignored
     */
    public static boolean ignore3MPMonitor() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        return Boolean.getBoolean(PROPERTY_JX_IGNORE3MP_MONITOR);
    }
}
