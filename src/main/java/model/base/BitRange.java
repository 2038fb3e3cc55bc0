/*
 * Bit field given by most and least significant positions, parsed from text like "<7:4>", with a
 * mask covering bits 0 through msb.
 */
package model.base;

public final class BitRange {
	private int msb;
	private int lsb;
	private int mask;


	public BitRange() {
		this(0, 0);
	}


	private BitRange(int msb, int lsb) {
		if(lsb < 0 || msb < 0 || msb < lsb) {
			throw new IllegalArgumentException("invalid range arguments (msb=" +
					msb + ", lsb=" + lsb + ")");
		}

		this.lsb = lsb;
		this.msb = msb;
		computeMask();
	}


	private BitRange(BitRange range) {
		this(range.msb, range.lsb);
	}


	private BitRange(String rangeText) throws LineParseException {
		rangeText = rangeText.trim();
		int len = rangeText.length();
		int colon = rangeText.indexOf(':');

		// Text shorter than two characters is swapped for blanks so the '<' check rejects it
		// instead of indexing out of range.
		if(len < 2) {
			rangeText = "  ";
		}

		if(colon < 0 || rangeText.charAt(0) != '<' ||
				rangeText.charAt(len - 1) != '>') {
			throw new LineParseException("invalid range fromat");
		}

		try {
			msb = SettingReader.parseNumber(rangeText.substring(1, colon), false);
			lsb = SettingReader.parseNumber(rangeText.substring(colon + 1, len - 1), false);

			// Thrown inside the try, so it is rewrapped as "invalid range: MSB < LSB".
			if(msb < lsb) {
				throw new LineParseException("MSB < LSB");
			}
		} catch(LineParseException e) {
			throw new LineParseException("invalid range: " + e.getMessage());
		}

		computeMask();
	}


	private int getMsb() {
		return msb;
	}


	private int getLsb() {
		return lsb;
	}


	private int getWidth() {
		return msb - lsb + 1;
	}


	/**
	 * The mask clears bits above msb and the unsigned shift drops those below lsb, e.g. <7:4> on
	 * 0xAB gives 0xA.
	 */
	private int extractField(int data) {
		return (data & mask) >>> lsb;
	}


	public final String toString() {
		return "<" + msb + ":" + lsb + ">";
	}


	private void computeMask() {
		mask = 0;

		for(int i = 0, value = 0x01;i <= msb;i++, value <<= 1) {
			mask |= value;
		}
	}
}
