/*
 * Static JNI wrapper around the jDefSim native library, which the static initializer tries to load
 * when the class is initialized, recording success in the loaded flag. Each public wrapper passes
 * the int handle and port number to a matching native function and hands the returned int status
 * to DriverException.check, so a failing status surfaces as a DriverException. openDevice must run
 * first, because the Handle it returns supplies the int that every later call uses. Row and column
 * bytes are wrapped in one-element arrays, and the BiCM boolean is sent as byte 0 or 1.
 */
package com.pelvivan.defsim.device;

public class Driver
{
	/**
	 * Set by the static initializer or by loadLibraryFrom; isDeviceReady checks it before calling
	 * any native method.
	 */
	private static boolean loaded = false;

	static
	{
		try {
			System.loadLibrary("jDefSim");
			loaded = true;
		}
		catch(UnsatisfiedLinkError ex) {
			System.err.println("Error loading jDefSim shared library: "+ex);
		}
	}


	public static boolean isLoaded()
	{
		return loaded;
	}


	public static boolean isDeviceReady()
	{
		// Without this guard, calling jDefCheck with no library loaded would throw
		// UnsatisfiedLinkError rather than return false.
		if (!loaded)
			return false;

		int result = jDefCheck();

		// The device counts as ready only when describeStatus yields null for the native status;
		// any other result means not ready.
		return DriverException.describeStatus(result) == null;
	}

	/**
	 * Counterpart of System.loadLibrary(), but it takes the
	 * directory containing the jDefSim library, so it can be
	 * loaded from a non standard location.
	 */

	public static void loadLibraryFrom(String location)
	{
		// Once any load has succeeded, including the one in the static initializer, later calls do
		// nothing.
		if (loaded)
			return;
		try {
			// The location is concatenated with the platform file name without adding a separator,
			// so it must end with one; for example "/opt/lib/" becomes "/opt/lib/libjDefSim.so" on
			// Linux, and System.load rejects a path that is not absolute.
			System.load(location + System.mapLibraryName("jDefSim"));
			loaded = true;
		}
		catch(UnsatisfiedLinkError ex) {
			System.err.println("Error loading jDefSim shared library from specified location: "+ex);
		}
	}


	/**
	open a device, return device handle
	*/
	public static Handle openDevice(String name) throws DriverException
	{
		// An empty Handle is passed to jDefOpen; its handle field is the value the other wrappers
		// later pass to native code.
		Handle hDevice = new Handle();
		DriverException.check(jDefOpen(hDevice, name));
		return hDevice;
	}


	/**
	 * Close the device.
	 */
	public static void closeDevice(Handle hDevice) throws DriverException
	{
		DriverException.check(jDefClose(hDevice.handle));
	}


	/**
	 * Set row address of memory chip attached to the port.
	 */
	public static void setRow(Handle hDevice, byte port, byte row)
		throws DriverException
	{
		// The native signature takes a byte array, so the single row byte is wrapped in a
		// one-element array.
		DriverException.check(jDefSetRow(hDevice.handle, port, new byte[] { row }));
	}


	/**
	 * Set column address of memory chip attached to the port.
	 */
	public static void setColumn(Handle hDevice, byte port, byte column)
		throws DriverException
	{
		DriverException.check(jDefSetColumn(hDevice.handle, port, new byte[] { column }));
	}


	/**
	 * Set state [0:1] of BiCM attached to the port.
	 */
	public static void setBiCMState(Handle hDevice, byte port, boolean state)
		throws DriverException
	{
		// true is sent as 1 and false as 0.
		DriverException.check(jDefSetBiCMState(hDevice.handle, port, (byte)(state ? 1 : 0)));
	}



	/**
	 * Set input data pattern of memory chip attached to the port.
	 */
	public static void setInput(Handle hDevice, byte port, byte[] input)
		throws DriverException
	{
		DriverException.check(jDefSetInput(hDevice.handle, port, input));
	}


	/**
	 * Get output data pattern of memory chip attached to the port.
	 */
	public static byte[] getOutput(Handle hDevice, byte port, int size)
		throws DriverException
	{
		// A Buffer preallocated to size bytes is passed to the native call, and after the status
		// check its buffer field is returned.
		Buffer result = new Buffer(size);
		DriverException.check(jDefGetOutput(hDevice.handle, port, result));
		return result.buffer;
	}


	/** Check device status. */
	private static native int jDefCheck();

	/** Open a device, return device handle. */
	private static native int jDefOpen(Handle handle, String name);

	/** Close the device. */
	private static native int jDefClose(int handle);

	/** Set row address of memory chip attached to the port. */
	private static native int jDefSetRow(int handle, byte port, byte[] row);

	/** Set column address of memory chip attached to the port. */
	private static native int jDefSetColumn(int handle, byte port, byte[] column);

	/** Set state [0:1] of BiCM attached to the port */
	private static native int jDefSetBiCMState(int handle, byte port, byte state);

	/** Set input data pattern of memory chip attached to the port. */
	private static native int jDefSetInput(int handle, byte port, byte[] input);

	/** Get output data pattern of memory chip attached to the port. */
	private static native int jDefGetOutput(int handle, byte port, Buffer buffer);
}
