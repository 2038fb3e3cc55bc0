/*
 * Extends the byte-per-bit BitVector with DONT_CARE ('X') for an unknown bit and BOTH ('&') for a
 * bit seen with both values. setBit accumulates observations, and countBits and getDensity measure
 * how much is known. The overridden bit operations give the base class's logic a meaning for the
 * two extra states.
 */
package model.bdd;

import model.base.BitVector;

/** Binary vector that allows "don't care" bits in both 0 and 1 states.

This class stores bits in 8-bit bytes, so it is not very memory-efficient. */
public final class TernaryVector extends BitVector {
  /** Bit with no known value. */
  public static final byte DONT_CARE = 'X';
  /** Bit seen with both values 0 and 1. */
  public static final byte BOTH = '&';
  
  /** Create an empty vector. */
  public TernaryVector() {}
  
  /** Create a vector of specified length. */
  public TernaryVector(int n) { this(n, DONT_CARE); }
  
  /** Create a vector of specified length and initial value for all bits. */
  private TernaryVector(int n, byte b) { super(n, b); }
  
  /** Create a vector with string representation loaded from specified string. */
  public TernaryVector(String s) { super(s); }
  
  /** Create a copy of specified vector. */
  public TernaryVector(BitVector other) { super(other); }
  
  /** Count known bit values; a BOTH bit counts twice. */
  public final int countBits() {
    // BOTH scores 2, a plain 0 or 1 scores 1 and DONT_CARE scores 0, so "0&X" counts 3.
    int c = 0;
    for (int i = 0; i < bits.length; ++i)
      if (bits[i] == BOTH) c += 2;
      else if (bits[i] != DONT_CARE) ++c;
    return c;
  }
  
  /** Get the share of known bit values, in percent. */
  public final double getDensity() {
    // Each bit can hold at most two known values, so "0&X" gives 100 * 3 / 6 = 50; an empty vector
    // yields NaN.
    return 100.0 * countBits() / (bits.length * 2);
  }
  
  /** Add a value to a bit; a bit that has seen both 0 and 1 becomes BOTH. */
  public final void setBit(int i, boolean v) {
    // DONT_CARE takes the plain value, and a 0 that later sees 1 or a 1 that later sees 0 becomes
    // BOTH; repeating a value, or setting a BOTH bit, changes nothing.
    if (bits[i] == DONT_CARE) setFlag(i, v);
    else if (bits[i] == ZERO && v) bits[i] = BOTH;
    else if (bits[i] == ONE && !v) bits[i] = BOTH;
  }
  
  /** Check if all non-x bits of this vector have equal values in some other
  vector. */
  private boolean isCompatible(TernaryVector v) {
    // A BOTH bit here matches anything; otherwise the other vector must hold the same byte or
    // DONT_CARE.
    if (bits.length != v.bits.length) return false;
    for (int i = 0; i < bits.length; ++i)
      if (bits[i] != BOTH && bits[i] != v.bits[i] && v.bits[i] != DONT_CARE)
        return false;
    return true;
  }
  
  /** Ensure that the specified bit value is a valid in this class. */
  protected final byte normalizeBit(byte b) {
    switch (b) {
      case BOTH: case DONT_CARE:
        return b;
      default: return super.normalizeBit(b);
    }
  }
  
  /** Check if specified byte represents a set bit; every bit except
  DONT_CARE and '0' counts as set. */
  protected final boolean isOne(byte b) { 
    // A known '0' therefore counts as clear, and BOTH, having seen 1, as set.
    if (b == DONT_CARE || b == ZERO) return false;
    return true;
  }
  
  /** Swap DONT_CARE and BOTH, invert other bits. */
  protected final byte flipBit(byte b) {
    // For example, 'X' becomes '&', '&' becomes 'X', and '0' and '1' are inverted by the base
    // class.
    if (b == DONT_CARE) return BOTH;
    if (b == BOTH) return DONT_CARE;
    return super.flipBit(b);
  }
  
  /** Combine two bits: equal bits stay, different bits become DONT_CARE. */
  protected final byte andBits(byte b1, byte b2) {
    // X with X stays X; any mismatch, including 0 with &, gives X.
    if (b1 == b2) return b1;
    // 0 & 1 = 1 & 0 = X
    return DONT_CARE;
  }
  
  /** Combine two bits: DONT_CARE gives way, different bits become BOTH. */
  protected final byte orBits(byte b1, byte b2) {
    // For example, X with 1 gives 1, while 0 with 1 or 1 with & gives &.
    if (b1 == DONT_CARE) return b2;
    if (b2 == DONT_CARE) return b1;
    if (b1 == b2) return b1;
    return BOTH;
  }
}
