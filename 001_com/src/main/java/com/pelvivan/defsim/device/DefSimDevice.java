/*
 * Public front end to one device: the constructor opens it by name, transfer splits a byte buffer
 * into packets of at most 32 bytes and sends each through sendBlock, and close releases the
 * handle. Handle use and the elapsed-time counter are guarded by one private lock object, so one
 * packet's setup, input and output calls never interleave with another thread's packet or with
 * close. Static helpers report whether the native library loaded and probe which numbered device
 * names can be opened.
 */
package com.pelvivan.defsim.device;

import java.util.ArrayList;

public final class DefSimDevice {
    private Handle handle = null;
    /**
     * Sum of wall-clock nanoseconds spent in transfer, including the pause after each packet;
     * cleared by resetElapsedNanos.
     */
    private long elapsedNanos = 0;
    private Object lock;

    public DefSimDevice(final String name) throws DeviceException {
        lock = new Object();
        handle = Driver.open(name);
    }

    private static boolean probeDriver() {
        try {
            return Driver.isAvailable();
        }
        catch (Throwable e) {
            return false;
        }
    }

    public static boolean isLibraryAvailable() throws Throwable {
        // Throws when the library failed to load instead of returning false; otherwise reports the
        // native availability check.
        if (Driver.LOADED) {
            return Driver.isAvailable();
        }
        else {
            throw new DeviceException("jDefSim native library is not available");
        }
    }

    public static String[] listDevices() {
        final ArrayList handles = new ArrayList();
        // Probe device names until the first one that fails to open
        while (handles.size() < MAX_DEVICES) {
            try {
                // Names are the prefix followed by the current count, 0, 1, 2 and so on; if names
                // 0 and 1 open but 2 fails, probing stops there and later names are never tried.
                handles.add(Driver.open(DEVICE_NAME_PREFIX + handles.size()));
            }
            catch (DriverException e) {
                break;
            }
        }

        for (int i = 0; i < handles.size(); i++) {
            try {
                // Every probe handle is closed again; close failures are ignored so the remaining
                // handles still get closed.
                Driver.close((Handle)handles.get(i));
            }
            catch (DriverException e) { }
        }

        final String[] names = new String[handles.size()];
        // Names are rebuilt from the indices, so they match exactly the names that opened.
        for (int i = 0; i < names.length; i++)
            names[i] = DEVICE_NAME_PREFIX + i;

        return names;
    }

    public final long getElapsedNanos() {
        synchronized(lock) {
            return elapsedNanos;
        }
    }

    public final void resetElapsedNanos() {
        synchronized(lock) {
            elapsedNanos = 0;
        }
    }

    public final void close() throws DeviceException {
        synchronized(lock) {
            // A null handle means already closed, so a second close does nothing.
            if (handle == null)
                return;

            Driver.close(handle);
            // Clearing the handle makes any later packet throw ClosedDeviceException.
            handle = null;
        }
    }

    public final byte[] transfer(
        final byte block, final byte row, final byte col, final boolean bicm, final byte[] buffer)
      throws DeviceException {
        final long startTime = System.nanoTime();
        final byte[] result = new byte[buffer.length];

        // The data is sent in packets of at most BLOCK_SIZE bytes
        byte[] packetBuffer = new byte[BLOCK_SIZE];
        byte[] packetResult = null;
        for (int shift = 0; shift < buffer.length; shift += BLOCK_SIZE) {
            // For a 70-byte buffer the loop sends 32, 32 and then 6 bytes at shifts 0, 32 and 64;
            // an empty buffer sends nothing and returns an empty array.
            int nBlockBytes = Math.min(buffer.length - shift, BLOCK_SIZE);
            // Only the short last packet gets a smaller array, because sendBlock sends the whole
            // array it is given and reads back that many bytes.
            if (nBlockBytes < BLOCK_SIZE)
                packetBuffer = new byte[nBlockBytes];
            System.arraycopy(buffer, shift, packetBuffer, 0, nBlockBytes);
            // Each packet repeats the BiCM, row and column setup inside sendBlock.
            packetResult = sendBlock(block, row, col, bicm, packetBuffer);
            System.arraycopy(packetResult, 0, result, shift, nBlockBytes);
        }

        synchronized(lock) {
            elapsedNanos += System.nanoTime() - startTime;
        }

        return result;
    }

    private byte[] sendBlock(
        final byte block, final byte row, final byte col, final boolean bicm, final byte[] buffer)
      throws DeviceException {
        // The lock is held across setup, write, read and pause so another thread cannot change
        // this block's state in between.
        synchronized(lock) {
            if (handle == null)
                throw new ClosedDeviceException("Device is closed");

            if (buffer.length > BLOCK_SIZE)
                throw new DeviceException("Too large packet: " + buffer.length);

            Driver.setBiCMState(handle, block, bicm);
            Driver.setRow(handle, block, row);
            Driver.setColumn(handle, block, col);

            Driver.setInput(handle, block, buffer);
            // Reads back exactly as many bytes as were written.
            final byte[] result = Driver.getOutput(handle, block, buffer.length);
            pause();
            lock.notifyAll();
            return result;
        }
    }

    private static void pause() {
        // An interrupt ends the sleep early and is swallowed.
        try {
            Thread.sleep(POLL_DELAY_MS);
        }
        catch (InterruptedException e) { }
    }

    private static final int MAX_DEVICES = 100;
    private static final String DEVICE_NAME_PREFIX = "Defsim";
    private static final int BLOCK_SIZE = 32;
    private static final int POLL_DELAY_MS = 10;

}
