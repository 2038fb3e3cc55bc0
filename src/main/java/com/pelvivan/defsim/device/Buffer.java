/*
 * Mutable byte-array holder handed to the native output call; toString lists each byte as a signed
 * decimal followed by a space.
 */
package com.pelvivan.defsim.device;

@SuppressWarnings("PublicField")
class Buffer
{
	public byte[] buffer;

	public Buffer(int size)
	{
		buffer = new byte[size];
	}

	@Override
	@SuppressWarnings("StringConcatenation")
	public String toString()
	{
		String buf = "";

		if (buffer != null) {
			for (int i = 0; i < buffer.length; i++) {
				buf = buf + buffer[i] + ' ';
			}
		}

		return buf;
	}

}
