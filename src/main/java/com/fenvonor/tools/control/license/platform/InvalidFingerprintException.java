package com.fenvonor.tools.control.license.platform;

import com.fenvonor.tools.lang.ChainedException;

/** Checked exception for a fingerprint that can't be parsed. */
@SuppressWarnings("serial")
public class InvalidFingerprintException extends ChainedException {

    public InvalidFingerprintException(String msg) {
        super(msg);
    }
}
