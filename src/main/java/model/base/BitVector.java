/*
 * Fixed-length bit string stored as the ASCII bytes '0' and '1', so toString yields the digits
 * directly and index 0 is the most significant bit. Every write goes through normalizeBit and the
 * logic operations go through overridable per-bit hooks, which lets a subclass add extra bit
 * values.
 */
package model.base;

public class BitVector {
	public static final byte ZERO = (byte)'0';
	public static final byte ONE = (byte)'1';
	
	protected byte[] bits;


	public BitVector() {
		this(0);
	}


	public BitVector(int length) {
		this(length, ZERO);
	}


	public BitVector(int length, byte initValue) {
		bits = new byte[length];
		initValue = normalizeBit(initValue);

		for(int i = 0;i < bits.length;i++)
			bits[i] = initValue;
	}


	public BitVector(String data) {
		this(data.length());

		for(int i = 0;i < bits.length;i++)
			bits[i] = normalizeBit((byte)data.charAt(i));
	}


	/**
	 * Normalizes with this object's rule, so copying a vector holding extra values into a plain
	 * BitVector maps them to '0'.
	 */
	public BitVector(BitVector data) {
		bits = new byte[data.bits.length];

		for(int i = 0;i < bits.length;i++)
			bits[i] = normalizeBit(data.bits[i]);
	}


	public final int length() {
		return bits.length;
	}


	public final byte getBit(int pos) {
		return bits[pos];
	}


	public final void setBit(int pos, byte data) {
		bits[pos] = normalizeBit(data);
	}


	public final void setFromChar(char data) {
		setFromInt((byte)data);
	}


	public final void setFlag(int pos, boolean flag) {
		bits[pos] = bitOf(flag);
	}


	/**
	 * Fills from the last index backwards with the low bits of data; bits beyond the length are
	 * dropped, e.g. length 4 and data 6 give "0110".
	 */
	public final void setFromInt(int data) {
		for(int i = bits.length - 1;i >= 0;i--) {
			bits[i] = bitOf((data & 0x01) == 0x01);
			data >>= 1;
		}
	}


	public final void invert() {
		for(int i = 0;i < bits.length;i++)
			bits[i] = flipBit(bits[i]);
	}


	/**
	 * Loops over this vector's length, so other must be at least as long.
	 */
	public final void andWith(BitVector other) {
		for(int i = 0;i < bits.length;i++)
			bits[i] = andBits(bits[i], other.bits[i]);
	}


	public final void orWith(BitVector other) {
		for(int i = 0;i < bits.length;i++)
			bits[i] = orBits(bits[i], other.bits[i]);
	}


	public final boolean[] toBooleans() {
		boolean[] bools = new boolean[bits.length];

		for(int i = 0;i < bools.length;i++)
			bools[i] = isOne(bits[i]);

		return bools;
	}


	public final boolean getFlag(int pos) {
		return isOne(bits[pos]);
	}


	/**
	 * Shifts in one bit per position, e.g. "101" gives 5; beyond 32 bits the leading ones are
	 * shifted out.
	 */
	public final int toInt() {
		int result = 0;

		for(int i = 0;i < bits.length;i++) {
			result <<= 1;

			if(isOne(bits[i]))
				result++;
		}

		return result;
	}


	public String toString() {
		return new String(bits);
	}


	protected byte normalizeBit(byte data) {
		return data == ONE ? ONE : ZERO;
	}


	protected boolean isOne(byte data) {
		return data == ONE;
	}


	protected static byte bitOf(boolean flag) {
		return flag ? ONE : ZERO;
	}


	protected byte flipBit(byte data) {
		return data == ZERO ? ONE : ZERO;
	}


	protected byte andBits(byte a, byte b) {
		return a == b ? a : ZERO;
	}


	protected byte orBits(byte a, byte b) {
		return a != b ? ONE : a;
	}
}
