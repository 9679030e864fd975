package com.fenvonor.tools.io;

import java.io.Closeable;
import java.io.IOException;

/** Helper methods for {@link Closeable}s. */
public final class Closeables {

    private Closeables() {
    }

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored: closing quietly
        }
    }
}
