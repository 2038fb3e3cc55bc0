/*
 * Maps native status codes to exceptions: zero means success, each known code maps to one shared
 * instance, and any other code gets a new instance with a generic message. check is the wrapper
 * that Driver applies to every native call; describeStatus gives the message of a status, or null
 * when it means success.
 */
package com.pelvivan.defsim.device;

public final class DriverException extends DefsimException {
    /**
     * These instances are created once, so their stack traces point at class initialization, not
     * at the call that failed.
     */
    public static final DriverException INVALID_HANDLE = new DriverException(0x0001, "Invalid device handle supplied");
    public static final DriverException INVALID_BLOCK = new DriverException(0x0002, "Invalid device block supplied");
    public static final DriverException INVALID_ROW = new DriverException(0x0004, "Invalid row address supplied");
    public static final DriverException INVALID_COLUMN = new DriverException(0x0008, "Invalid column address supplied");
    public static final DriverException INVALID_INPUT = new DriverException(0x0010, "Invalid input data");
    public static final DriverException NO_DEVICE = new DriverException(0x0011, "No device");
    public static final DriverException INTERNAL_FAULT = new DriverException(0x0014, "Internal fault");
    public static final DriverException OUT_OF_MEMORY = new DriverException(0x0015, "Out of memory");

    public static void check(final int code) throws DriverException {
        final DriverException error = fromCode(code);
        if (error != null)
            throw error;
    }

    public static String describeStatus(final int code) {
        final DriverException error = fromCode(code);
        return error == null ? null : error.getMessage();
    }

    public static DriverException fromCode(final int code) {
        // Returning null for success lets check stay silent and lets isAvailable test for null.
        if (code == NO_ERROR)         return null;
        if (code == INVALID_HANDLE.code)      return INVALID_HANDLE;
        if (code == INVALID_BLOCK.code)       return INVALID_BLOCK;
        if (code == INVALID_ROW.code)         return INVALID_ROW;
        if (code == INVALID_COLUMN.code)      return INVALID_COLUMN;
        if (code == INVALID_INPUT.code)       return INVALID_INPUT;
        if (code == NO_DEVICE.code)           return NO_DEVICE;
        if (code == INTERNAL_FAULT.code)      return INTERNAL_FAULT;
        if (code == OUT_OF_MEMORY.code)       return OUT_OF_MEMORY;
        // For example, code 0x20 gives a new error whose message is "Unknown error (code: 20h)".
        return new DriverException(code, "Unknown error");
    }

    private DriverException(final int code, final String message) {
        // Code 0x11 gives "No device (code: 11h)", since toHexString adds no prefix or padding.
        super(message + " (code: " + Integer.toHexString(code) + "h)");
        this.code = code;
    }

    private final int code;

    private static final int NO_ERROR = 0;
}
