package com.fenvonor.tools.system;

import com.fenvonor.tools.control.log.Logger;
import com.fenvonor.tools.control.log.LoggerFactory;

/** Loads native libraries without throwing. */
public final class LibLoader {

    private static Logger logger = LoggerFactory.getInstance("jx.system.libloader");

    private LibLoader() {
    }

    /** Loads the native library by name; true on success, false when it can't be loaded. */
    public static boolean loadLibrary(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable t) {
            if (logger.debugIsEnabled()) logger.debug("library " + name + " not loaded: " + t);
            return false;
        }
    }
}
