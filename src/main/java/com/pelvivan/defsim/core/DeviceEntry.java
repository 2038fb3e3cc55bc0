/*
 * Immutable pair of a device index and the device name as reported by an executor.
 */
package com.pelvivan.defsim.core;

/**
 * DeviceEntry represents single DEFSIM device information supplied by Executor.
 */
public final class DeviceEntry {

    // device index
    public final int index;
    // the name of DEFSIM device
    public final String name;

    /**
     * {@inheritDoc}
     */
    public final String toString() {
        // Leading space, index, colon and name; e.g. index 0 and name "dev" give " 0: dev".
        return " " + index + ": " + name;
    }

    /**
     * @param index
     * @param name
     */
    public DeviceEntry(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
