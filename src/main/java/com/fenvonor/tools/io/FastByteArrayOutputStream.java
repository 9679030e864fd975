package com.fenvonor.tools.io;

import java.io.ByteArrayOutputStream;

/** A ByteArrayOutputStream whose internal buffer can be filled directly. */
public class FastByteArrayOutputStream extends ByteArrayOutputStream {

    public FastByteArrayOutputStream(int size) {
        super(size);
    }

    /** The internal buffer, not a copy. */
    public byte[] getInternalByteArray() {
        return buf;
    }

    /** Sets the number of valid bytes in the internal buffer. */
    public void setCount(int count) {
        this.count = count;
    }
}
