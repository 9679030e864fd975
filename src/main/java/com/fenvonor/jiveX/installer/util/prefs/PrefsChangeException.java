/*
 * Signals a failed preference read, write or delete; the Linux and Windows stores wrap file,
 * registry and regedit failures in it, passing the cause through the two-argument constructor.
 */
package com.fenvonor.jiveX.installer.util.prefs;

import com.fenvonor.tools.lang.ChainedException;

/**
 * PrefsChangeException
 * 
 */
@SuppressWarnings("serial")
public class PrefsChangeException extends ChainedException {
	// *****************************************************************************

	public PrefsChangeException(String msg) {
		super(msg);
	}

	// *****************************************************************************

	public PrefsChangeException(String msg, Throwable t) {
		super(msg, t);
	}

	// *****************************************************************************

}
