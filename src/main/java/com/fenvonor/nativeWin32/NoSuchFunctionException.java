package com.fenvonor.nativeWin32;

/** Thrown by a native call when the loaded library lacks the function. */
public class NoSuchFunctionException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchFunctionException(String msg) {
        super(msg);
    }
}
