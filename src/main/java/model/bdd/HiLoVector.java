/*
 * Marks each bit of a BitVector with a role: plain '0'/'1' for inputs, soft 'l'/'h' for internal
 * variables and hard 'L'/'H' for outputs, chosen per variable by setFromVariable. toBit reduces
 * any of these bytes to a plain '0' or '1'. The isOne, flipBit, andBits and orBits overrides use
 * that value while keeping hard or soft marking where they can. getHead takes the leading run of
 * plain bits, and getTail the trailing run of hard bits.
 */
package model.bdd;

import model.base.BitVector;

/** Binary vector that distinguishes between hard and soft bits.
Hard bits (H/L) and soft bits (h/l) both represent 0 or 1.

An initial application for this class is computing the results of a
Binary Decision Diagram model. The model's inputs have
plain bits, internal variables have soft bits, and outputs have hard bits.

This class stores bits in 8-bit bytes. */
public final class HiLoVector extends BitVector {
  /** Soft representation of "1". */
  public static final byte SOFT_HIGH = 'h';
  /** Soft representation of "0". */
  public static final byte SOFT_LOW = 'l';
  /** Hard representation of "1". */
  public static final byte HARD_HIGH = 'H';
  /** Hard representation of "0". */
  public static final byte HARD_LOW = 'L';
  
  /** Create an empty vector. */
  public HiLoVector() {}
  
  /** Create a vector of specified length. */
  public HiLoVector(int n) { super(n); }
  
  /** Create a vector of specified length and initial value for all bits. */
  private HiLoVector(int n, byte b) { super(n, b); }
  
  /** Create a vector with string representation loaded from specified string. */
  public HiLoVector(String s) { super(s); }
  
  /** Create a copy of specified vector. */
  private HiLoVector(BitVector other) { super(other); }
  
  /** Convert this vector into a plain 0/1 vector. */
  private BitVector toPlainVector() {
    // Every bit becomes a plain bit with the same value, whatever its marking.
    BitVector x = new BitVector(bits.length);
    for (int i = 0; i < bits.length; ++i)
      x.setBit(i, toBit(bits[i]));
    return x;
  }
    
  /** Get the first bits of this vector, up to the first bit that is not
  a plain bit. */
  public final BitVector getHead() {
    // The scan stops at the first byte that the base class's normalizeBit would change; if there
    // is no such byte, the whole vector is the head.
    int stop;
    for (stop = 0; stop < bits.length; ++stop)
      if (super.normalizeBit(bits[stop]) != bits[stop]) break;
    BitVector x = new BitVector(stop);
    for (int i = 0; i < stop; ++i) x.setBit(i, bits[i]);
    return x;
  }
  
  /** Get the trailing hard bits of this vector as plain bits. */
  private BitVector getTail() {
    int stop;
    // The scan runs backward while bits are 'H' or 'L', so stop is the last non-hard bit, or -1 if
    // all are hard. For "0hHL", stop is 1 and the tail is "10".
    for (stop = bits.length - 1; stop >= 0; --stop)
      if (bits[stop] != HARD_HIGH && bits[stop] != HARD_LOW) break;
    BitVector x = new BitVector(bits.length - stop - 1);
    for (int i = 0; i < x.length(); ++i) x.setBit(i, toBit(bits[stop + i + 1]));
    return x;
  }

  /**
   * A plain bit marks an input.
   */
  public final void setBit(int i, boolean v) { bits[i] = v ? ONE : ZERO; }

  private void setSoftBit(int i, boolean v) {
    bits[i] = v ? SOFT_HIGH : SOFT_LOW;
  }
  
  /** Assign a new hard (LO/HI) value to this vector's element. */
  public final void setHardBit(int i, boolean v) {
    bits[i] = v ? HARD_HIGH : HARD_LOW;
  }
  
  /** Convert result of a Binary Decision Diagram's variable evaluation into a
  Hi/Lo vector bit. */
  protected final void setFromVariable(int i, Variable v) {
    // An input flag takes precedence, so an input that is also an output still gets a plain bit.
    if (v.input) setBit(i, v.getValue());
    else if (v.output) setHardBit(i, v.getValue());
    else setSoftBit(i, v.getValue());
  }
  
  /** Ensure that the specified bit value is a valid in this class. */
  protected final byte normalizeBit(byte b) {
    switch (b) {
      case HARD_LOW: case SOFT_LOW: case HARD_HIGH: case SOFT_HIGH:
        return b;
      default: return super.normalizeBit(b);
    }
  }

  /** Check if specified byte represents a "1" bit.
  For this class, SOFT_LOW and HARD_LOW are considered "0" bits. */
  protected final boolean isOne(byte b) { return super.isOne(toBit(b)); }
  
  /** Get a simple 0 or 1 value to be stored in a byte of specified Hi/Lo value. */
  private static byte toBit(byte b) {
    switch (b) {
      // Any byte other than these three high forms maps to '0'.
      case HARD_HIGH: case SOFT_HIGH: case ONE:
        return ONE;
      default: return ZERO;
    }
  }
  
  /** Invert a Hi/Lo or plain bit, keeping it hard or soft. */
  protected final byte flipBit(byte signal) {
    // Soft stays soft and hard stays hard; plain bits are left to the base class.
    if (signal == SOFT_HIGH) return SOFT_LOW;
    if (signal == SOFT_LOW) return SOFT_HIGH;
    if (signal == HARD_HIGH) return HARD_LOW;
    if (signal == HARD_LOW) return HARD_HIGH;
    return super.flipBit(signal);
  }
  
  /** Implement an "AND" operator for Hi/Lo signals. */
  protected final byte andBits(byte b1, byte b2) {
    // Operands with equal values keep the first one's marking, so 'H' with 'h' gives 'H'.
    if (toBit(b1) == toBit(b2)) return b1;
    if (getFlag(b1)) return b2;
    return b1;
  }
  
  /** Implement an "OR" operator for Hi/Lo signals. */
  protected final byte orBits(byte b1, byte b2) {
    // As in andBits, 'l' with 'L' keeps the first operand, 'l'.
    if (toBit(b1) == toBit(b2)) return b1;
    if (getFlag(b1)) return b1;
    return b2;
  }
}
