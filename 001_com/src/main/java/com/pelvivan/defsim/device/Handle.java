/*
 * Carries the integer device handle passed to each native call.
 */
package com.pelvivan.defsim.device;

class Handle {
    public final String toString() {
        return String.valueOf(handle);
    }

    public int handle;
}
