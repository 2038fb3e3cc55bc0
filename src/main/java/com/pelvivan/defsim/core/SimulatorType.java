/*
 * Type-safe enumeration with exactly two instances, HRDLIB and C17, each pairing a display name
 * with a byte code. The private constructor allows no other instances, so identity comparison with
 * == is enough. fromName maps a name string back to its constant.
 */
package com.pelvivan.defsim.core;

/**
 * Enumeration class to indicate simulator type
 */
public final class SimulatorType
{
    /**
     * HRDLIB simulator
     */
    public static final SimulatorType HRDLIB =
            new SimulatorType((byte) 0, "HRDLIB");

    /**
     * C17 simulator
     */
    public static final SimulatorType C17 =
            new SimulatorType((byte) 128, "C17");

    /**
     * Name
     */
    public final String name;

    /**
     * Code
     */
    public final byte code;

    /**
     * Converts simulator name into instance of SimulatorType
     * @param name name of the simulator as string
     * @return instance of SimulatorType or null
     */
    public static SimulatorType fromName(String name)
    {
        // Matching is exact and case-sensitive. A null name throws NullPointerException, and an
        // unknown name returns null.
        if (name.equals(HRDLIB.name))
        {
            return HRDLIB;
        }
        else if (name.equals(C17.name))
        {
            return C17;
        }
        else
        {
            return null;
        }
    }

    /**
     * Constructs SimulatorType enumeration
     * @param code internal code of the simulator type
     * @param name external name of the simulator type
     */
    private SimulatorType(byte code, String name)
    {
        this.name = name;
        // The cast (byte) 128 stores -128, because byte ranges from -128 to 127.
        this.code = code;
    }
}
