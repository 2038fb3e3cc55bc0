/*
 * Thrown by DefsimDevice.transferPacket when a packet is sent after close.
 */
package com.pelvivan.defsim.device;

public final class ClosedDeviceException extends DefsimException
{
	protected ClosedDeviceException(String message)
	{
		super(message);
	}
}
