/*
 * Client API for Defsim devices, which are named "Defsim" followed by an index and reached through
 * Driver. Discovery goes through openAll, which opens devices in index order; the constructor
 * keeps only the requested handle and closes the rest, while listDevices closes all of them.
 * transfer splits a buffer into packets whose size comes from the static packetSize, and
 * transferPacket sends each one under the instance lock by setting BiCM state, row, column and
 * input, then reading the output and sleeping for the static delay. Packet size and delay are
 * static, so they are shared by every instance, while the handle and the elapsed-time counter
 * belong to one instance and are guarded by lock.
 */
package com.pelvivan.defsim.device;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Defsim device client API.
 */
public final class DefsimDevice
{
	/** Maximum size of packet data. */
	public static final int MAX_PACKET_SIZE = 32;

	/** Default size of packet data. */
	public static final int DEFAULT_PACKET_SIZE = MAX_PACKET_SIZE;

	/** Default delay interval [msec]. */
	public static final int DEFAULT_DELAY = 10;

	/**
	 * openAll probes at most Defsim0 through Defsim99.
	 */
	private static final int MAX_DEVICES = 100;

	private static final String DEVICE_PREFIX = "Defsim";

	/**
	 * Static and shared by all instances; transfer reads it once per call when allocating its
	 * first packet array.
	 */
	private static int packetSize = DEFAULT_PACKET_SIZE;

	/**
	 * Static and shared; sleepDelay waits this long after every packet.
	 */
	private static int delayMillis = DEFAULT_DELAY;

	/**
	 * Null after close(); transferPacket throws ClosedDeviceException when it finds null.
	 */
	private Handle handle = null;

	/**
	 * Running total of the wall time spent in transfer, including the per-packet delays; read,
	 * reset and added to only under lock.
	 */
	private long elapsedNanos = 0;

	// The lock must be an object with private scope so it can serve
	// as an unobtainable monitor lock, ensuring no one locks it from
	// outside of the object.
	private Object lock = new Object();

	/** Creates new Defsim object. */
	public DefsimDevice(String device) throws DefsimException
	{
		// Every available device is opened and all except the requested one are closed. For
		// example, with Defsim0 and Defsim1 present, new DefsimDevice("Defsim1") closes Defsim0;
		// an unknown name closes every device and then throws.
		Map openDevices = openAll();

		for (Iterator iterator = openDevices.keySet().iterator(); iterator.hasNext();)
		{
			String name = (String)iterator.next();

			if (name.equals(device)) continue;

			// As in listDevices, a close failure is ignored so that the remaining handles are
			// still closed.
			try {
				Driver.closeDevice((Handle)openDevices.get(name));
			}
			catch(DriverException e) { /* do nothing */ }
		}

		handle = (Handle)openDevices.get(device);

		if (handle == null)
			throw new DefsimException("No such device: " + device);
	}


	/**
	 * Set size of the data packet. <br>
	 * <p>
	 * <b>Note:</b> The largest packet size is limited by implementation
	 * and is equal to {@link #MAX_PACKET_SIZE}.
	 * Large packet transfers are broken into several smaller units
	 * having size equal to data packet.
	 *
	 * @param size          the new size, 1-32 bytes
	 */
	public static void setPacketSize(int size)
	{
		// Valid range is 1 to 32 inclusive; any other value leaves the current size unchanged.
		if (size < 1 || size > MAX_PACKET_SIZE)
			throw new IllegalArgumentException("Size of packet must be >=1 and <=32");

		packetSize = size;
	}


	public static int getPacketSize()
	{
		return packetSize;
	}


	/**
	 * Set delay interval between sequential operations.
	 *
	 * @param delay         delay interval in milliseconds
	 */
	public static void setDelay(int delay)
	{
		// Zero is accepted and makes each post-packet sleep a Thread.sleep(0).
		if (delay < 0)
			throw new IllegalArgumentException("Delay must be non negative");

		delayMillis = delay;
	}


	public static int getDelay()
	{
		return delayMillis;
	}


	/** Return <code>true</code> if native library is available. */
	public static boolean isNativeAvailable()
	{
		return Driver.isLoaded();
	}


	/**
	 * Try to load native library from specified location.
	 */
	public static void loadNativeLibrary(String location)
	{
		if (location != null)
			Driver.loadLibraryFrom(location);
	}


	/**
	 * Check availability of the Defsim device.
	 * Throws DefsimException if native library fails to
	 * load.
	 *
	 * @return <code>false</code> if device connection
	 * is not available.
	 */
	public static boolean checkAvailability() throws Throwable
	{
		// A missing library is reported by exception, while a loaded library with no ready device
		// gives false.
		if (!Driver.isLoaded())
			throw new DefsimException("jDefSim native library is not available");

		return Driver.isDeviceReady();
	}


	/**
	 * Get and return list of available Defsim devices.
	 */
	public static String[] listDevices()
	{
		// Devices can only be discovered by opening them, so each one is opened here and closed
		// before returning. The LinkedHashMap keeps index order, so the names come back as
		// Defsim0, Defsim1 and so on.
		Map openDevices = openAll();

		// Extract device names and close all devices.
		Iterator iterator = openDevices.keySet().iterator();

		String[] result = new String[openDevices.size()];

		for (int i = 0; i < result.length; i++)
			result[i] = (String)iterator.next();

		for (int i = 0; i < result.length; i++)
		{
			// Close failures are ignored so that the remaining handles are still closed and the
			// list is still returned.
			try {
				Driver.closeDevice((Handle)openDevices.get(result[i]));
			}
			catch(DriverException e) { /* do nothing */ }
		}

		return result;
	}


	/**
	 * Return the number of nanoseconds accumulated by the internal
	 * counter which tracks the time spent in transfers.
	 */
	public final long getElapsedNanos()
	{
		synchronized(lock) {
			return elapsedNanos;
		}
	}


	/** Reset internal counter which tracks the elapsed time. */
	public final void resetElapsedNanos()
	{
		synchronized(lock) {
			elapsedNanos = 0;
		}
	}


	/** Close the device and free its resources. */
	public final void close() throws DefsimException
	{
		// Repeated calls are harmless: after the first, handle is null and the method returns
		// immediately.
		synchronized(lock)
		{
			if (handle == null)
				return;

			Driver.closeDevice(handle);
			handle = null;
		}
	}


	/**
	 * Transfer specified data buffer between DUT (either memory chip
	 * or BiCM) and the device. Data, placed into the buffer, is
	 * subsequently either written into memory chip or into BiCM
	 * software register. Then the returned buffer is filled with
	 * data read from memory chip.
	 * <p>
	 *
	 * The buffer is sent in packets of the current packet size;
	 * each packet is transferred while holding the instance lock.
	 *
	 * @param port          input/output port
	 * @param row           row address
	 * @param column        column address
	 * @param biCM          <code>true</code> if operation
	 *                      should be performed on BiCM
	 * @param buf           source data buffer
	 *
	 * @return              data received from DUT
	 *
	 * @throws DefsimException  if an error occurs
	 */
	public final byte[] transfer(byte port, byte row, byte column, boolean biCM, byte[] buf)
		throws DefsimException
	{
		// Example: with a packet size of 32 and a 70-byte buffer, packets of 32, 32 and 6 bytes
		// are sent at offsets 0, 32 and 64, and each reply is copied to the same offset in result.
		// An empty buffer sends nothing and returns an empty array.
		long startTime = System.nanoTime();

		byte[] result = new byte[buf.length];

		// The shared size is read once, so a setPacketSize from another thread cannot change it
		// in the middle of this transfer.
		int packetSize = DefsimDevice.packetSize;

		byte[] packet = new byte[packetSize];

		int size = 0;

		for(int i = 0; i < buf.length; i += packetSize)
		{
			size = Math.min(buf.length - i, packetSize);

			// transferPacket sends the whole array it is given, so a shorter final chunk needs an
			// array of exactly that length.
			if (size < packetSize)
				packet = new byte[size];

			System.arraycopy(buf, i, packet, 0, size);

			byte[] received = transferPacket(port, row, column, biCM, packet);

			System.arraycopy(received, 0, result, i, size);
		}

		// The lock is released between packets, so packets from other threads using the same
		// instance may be interleaved with these.
		synchronized(lock) {
			elapsedNanos += (System.nanoTime() - startTime);
		}

		return result;
	}


	/**
	 * Transfer a packet up to the maximum packet size.
	 */
	private byte[] transferPacket(byte port, byte row,
									byte column, boolean biCM,
									byte[] buffer) throws DefsimException
	{
		// The order is BiCM state, row, column and input, then the output read with the same
		// length as the input; the result replaces the input array.
		synchronized(lock)
		{
			if (handle == null)
				throw new ClosedDeviceException("Device is closed");

			if (buffer.length > MAX_PACKET_SIZE)
				throw new DefsimException("Too large packet: " + buffer.length);

			Driver.setBiCMState(handle, port, biCM);

			Driver.setRow(handle, port, row);

			Driver.setColumn(handle, port, column);

			Driver.setInput(handle, port, buffer);

			buffer = Driver.getOutput(handle, port, buffer.length);

			// The sleep happens while the lock is held, so the delay also separates packets sent
			// by different threads on this instance.
			sleepDelay();

			// Wakes any thread waiting on the lock monitor once the packet is finished.
			lock.notifyAll();
		}

		return buffer;
	}


	private static void sleepDelay()
	{
		try {
			// An interrupt ends the delay early; Thread.sleep clears the thread's interrupt status
			// when it throws, so it is set again for the caller to see.
			Thread.sleep(delayMillis);
		}
		catch(InterruptedException ex) { Thread.currentThread().interrupt(); }
	}


	/**
	 * Try to open Defsim devices from zero upwards until the first
	 * failure or the maximum allowed number. Return a map of opened devices.
	 */
	private static Map openAll()
	{
		// Probing stops at the first name that fails to open, so a gap in the numbering hides
		// every higher index. The caller owns the returned handles and must close the ones it does
		// not keep.
		Map result = new LinkedHashMap();

		for (int i = 0; i < MAX_DEVICES; i++)
		{
			try {
				String id = DEVICE_PREFIX + i;
				result.put(id, Driver.openDevice(id));
			}
			catch(DriverException e) { break; }
		}

		return result;
	}

}
