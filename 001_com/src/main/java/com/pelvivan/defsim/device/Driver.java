/*
 * Static bridge to the native device library: each wrapper passes the handle's integer and a block
 * number to a native call and turns the returned int status into a thrown DriverException through
 * DriverException.check. The library is loaded once in the static initializer, and LOADED records
 * whether that worked, so callers can test it before any native method is reached. A device is
 * opened first to get a Handle, which every later call takes until close.
 */
package com.pelvivan.defsim.device;

class Driver {
    public static final boolean LOADED;

    public static boolean isAvailable() {
        if (!LOADED)
            return false;

        // With the library loaded, only a zero status from the native check (no error) counts as
        // available.
        return DriverException.fromCode(jDefCheck()) == null;
    }

    public static Handle open(final String deviceName) throws DriverException {
        final Handle handle = new Handle();
        // A fresh Handle goes to the native open and is returned only when the status is zero; any
        // other status makes check throw.
        DriverException.check(jDefOpen(handle, deviceName));
        return handle;
    }

    public static void close(final Handle handle) throws DriverException {
        DriverException.check(jDefClose(handle.handle));
    }
    
    public static void setRow(final Handle handle, final byte block, final byte row) throws DriverException {
        // Row and column bytes travel as one-element arrays to match the native signatures.
        DriverException.check(jDefSetRow(handle.handle, block, new byte[]{row}));
    }
    
    public static void setColumn(final Handle handle, final byte block, final byte col) throws DriverException {
        DriverException.check(jDefSetColumn(handle.handle, block, new byte[]{col}));
    }

    public static void setBiCMState(final Handle handle, final byte block, final boolean state) throws DriverException {
        // true is sent as 1 and false as 0.
        DriverException.check(jDefSetBiCMState(handle.handle, block, state ? (byte)1 : (byte)0));
    }

    public static void setInput(final Handle handle, final byte block, final byte[] buffer) throws DriverException {
        DriverException.check(jDefSetInput(handle.handle, block, buffer));
    }

    public static byte[] getOutput(final Handle handle, final byte block, int size) throws DriverException {
        // size sets how many bytes the native call gets to fill; the array is read back from the
        // Buffer after the call.
        final Buffer buffer = new Buffer(size);
        DriverException.check(jDefGetOutput(handle.handle, block, buffer));
        return buffer.buffer;
    }
    
    static {
        boolean loaded = false;
        try {
            System.loadLibrary("jDefSim");
            loaded = true;
        }
        catch (UnsatisfiedLinkError e) {
            // A missing library is reported on stderr rather than thrown, which leaves LOADED
            // false.
            System.err.println("Error loading jDefSim shared library: " + e);
        }
        
        // Assigned once after the try because a blank final static field cannot be assigned in
        // both the try and the catch.
        LOADED = loaded;
    }
    
    private static native int jDefCheck();
    private static native int jDefOpen(final Handle phandle, final String deviceName);
    private static native int jDefClose(final int handle);
    private static native int jDefSetRow(final int handle, final byte block, final byte[] row);
    private static native int jDefSetColumn(final int handle, final byte block, final byte[] col);
    private static native int jDefSetBiCMState(final int handle, final byte block, final byte state);
    private static native int jDefSetInput(final int handle, final byte block, final byte[] buffer);
    private static native int jDefGetOutput(final int handle, final byte block, final Buffer buffer);
}
