package com.fenvonor.tools.lang;

/** Helper methods for arrays. */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** True if the array is not null and has at least one element. */
    public static boolean isNotNullOrEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
