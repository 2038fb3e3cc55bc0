/*
 * Wraps the int device handle used by the native calls; toString prints that number.
 */
package com.pelvivan.defsim.device;

@SuppressWarnings("PublicField")
class Handle
{
	public int handle;

	@Override
	public String toString()
	{
		return String.valueOf(handle);
	}
}
