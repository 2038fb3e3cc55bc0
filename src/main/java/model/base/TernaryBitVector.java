/*
 * Bit vector with a third value, 'X' for don't-care, which survives normalizing and inversion and
 * combines with known bits through the overridden logic hooks.
 */
package model.base;

public final class TernaryBitVector extends BitVector {
  public static final byte DONT_CARE = (byte) 'X';


  public TernaryBitVector() {
    super();
  }


  private TernaryBitVector(int length) {
    super(length);
  }


  private TernaryBitVector(int length, byte initValue) {
    super(length, initValue);
  }


  private TernaryBitVector(String data) {
    super(data);
  }


  private TernaryBitVector(BitVector data) {
    super(data);
  }


  protected final byte normalizeBit(byte data) {
    return data == DONT_CARE ? DONT_CARE : super.normalizeBit(data);
  }


  protected final byte flipBit(byte data) {
    return data == DONT_CARE ? DONT_CARE : super.flipBit(data);
  }


  /**
   * X and 1 give X, X and 0 give 0, X and X give X.
   */
  protected final byte andBits(byte a, byte b) {
    return (a == DONT_CARE && b == ONE) || (a == ONE && b == DONT_CARE) ?
            DONT_CARE : (a == b ? a : ZERO);
  }


  /**
   * X or 0 gives X, X or 1 gives 1, X or X gives X.
   */
  protected final byte orBits(byte a, byte b) {
    return (a == DONT_CARE && b == ZERO) || (a == ZERO && b == DONT_CARE) ?
            DONT_CARE : (a == b ? a : ONE);
  }
}
