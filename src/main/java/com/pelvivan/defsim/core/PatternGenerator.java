/*
 * Builds lists of input test patterns as BitVector strings, either every value from 0 to 2^n - 1
 * in order or a given number of random vectors whose bits each come from Random.nextBoolean.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import model.base.BitVector;

public final class PatternGenerator {

	private static List readPatterns(File f) {
		return new TstFile(f).readPatterns();		
	}
	
	public static List exhaustivePatterns(int inputCount) {
		List patterns = new LinkedList();
		// For inputCount 3 the loop produces 8 patterns, from 0 to 7.
		int count = (int) Math.pow(2, inputCount);
		for (int i = 0; i < count; i++) {
			BitVector bv = new BitVector(inputCount);
			bv.setFromInt(i);
			patterns.add(bv.toString());
		}
		return patterns;
	}

	public static List randomPatterns(int inputCount, int patternCount) {
		List patterns = new ArrayList(patternCount);
		Random random = new Random();
		for (int i = 0; i < patternCount; i++) {
			BitVector bv = new BitVector(inputCount);
			for (int j = 0; j < inputCount; j++) {
				bv.setFlag(j, random.nextBoolean());
			}
			patterns.add(bv.toString());
		}
		return patterns;
	}

}
