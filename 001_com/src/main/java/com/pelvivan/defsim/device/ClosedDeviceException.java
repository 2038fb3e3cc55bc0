/*
 * Thrown by sendBlock when a packet is sent after the device was closed.
 */
package com.pelvivan.defsim.device;

public final class ClosedDeviceException extends DeviceException {
    protected ClosedDeviceException(final String message) {
        super(message);
    }
}
