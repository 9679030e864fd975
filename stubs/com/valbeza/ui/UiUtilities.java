/*
 * STAND-IN for the installer host's UI helpers (com.valbeza.ui), a host program that can't be
 * had here. Not the real host: only the members this project calls.
 */
package com.valbeza.ui;

import javax.swing.JOptionPane;

/** UI helpers. */
public class UiUtilities {

	/** Shows a message dialog and waits until it is closed. */
	public static void note(String msg) {
		JOptionPane.showMessageDialog(null, msg);
	}
}
