/*
 * Builds input pattern sets as lists of pattern strings, either every combination for a given
 * number of inputs or a chosen count of random ones. Each entry is made through a Pattern and
 * stored as its toString text.
 */
package com.pelvivan.defsim.core;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import model.base.Pattern;

/**
 * This class provides a number of methods that read and generate input
 * patterns.
 */
public final class Patterns
{
    private static List readPatternFile(File file)
    {
        return new PatternFile(file).getPatternStrings();
    }


    /**
     * Creates exhaustive pattern set for a given number of inputs
     */
    public static List exhaustivePatterns(int nIns)
    {
        int           count;
        LinkedList    list;
        Pattern       pattern;

        list   = new LinkedList();
        // 2 to the power nIns, e.g. 3 inputs give 8 patterns built from indices 0 to 7.
        count  = (int) Math.pow(2, nIns);

        for (int i = 0; i < count; i++)
        {
            pattern = new Pattern(nIns);
            pattern.setFromIndex(i);
            list.add(pattern.toString());
        }

        return list;
    }

    /**
     * Creates a random pattern set for a given number of inputs
     */
    public static List randomPatterns(int nIns, int count)
    {
        ArrayList     list;
        Pattern       pattern;

        list = new ArrayList(count);
        // Unseeded, so each call gives a different set, and the same pattern may appear more than
        // once in it.
        Random rnd = new Random();

        for (int i = 0; i < count; i++)
        {
            pattern = new Pattern(nIns);

            for (int j = 0; j < nIns; j++)
                pattern.setBit(j, rnd.nextBoolean());

            list.add(pattern.toString());
        }

        return list;
    }
}
