/*
 * Carries a license failure message together with the Throwable that caused it.
 */
package com.fenvonor.tools.control.license.util;

import com.fenvonor.tools.lang.ChainedException;

/** Checked exception for license failures. */
@SuppressWarnings("serial")
public class LicenseException extends ChainedException {

    public LicenseException(String msg, Throwable t) {
        super(msg, t);
    }
}
