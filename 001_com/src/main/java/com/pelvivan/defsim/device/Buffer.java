/*
 * Holds a byte array sized up front for a native output read; toString prints each byte as a
 * signed decimal followed by a space.
 */
package com.pelvivan.defsim.device;

class Buffer {
    public Buffer(final int size) {
        buffer = new byte[size];
    }

    public final String toString() {
        String out = "";
        if (buffer != null)
            for (int i = 0; i < buffer.length; i++)
                out += buffer[i] + " ";
        return out;
    }

    public byte[] buffer;
}
