/*
 * Checked base exception for device failures; only subclasses and this package can construct it.
 */
package com.pelvivan.defsim.device;

public class DeviceException extends Exception {
    protected DeviceException(final String message) {
        super(message);
    }
}
