package com.fenvonor.tools.lang;

/** Object helpers for Java versions that lack {@link java.util.Objects}. */
public final class Objects {

    private Objects() {
    }

    /** Throws NullPointerException if obj is null, else returns it. */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
