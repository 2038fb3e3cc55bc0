/*
 * Closed set of two hardware libraries, each with a name and a byte code, plus a lookup by name.
 */
package com.pelvivan.defsim.core;

/**
 * The class represents different types of hardware simulated by DefSim
 */
public final class HardwareLibrary
{
    public  final String name;
    public final byte code;

    public  static final HardwareLibrary hardwareLibrary
        = new HardwareLibrary((byte) (0), "HRDLIB");

    public  static final HardwareLibrary c17Library
        = new HardwareLibrary((byte) (0x80), "C17");


    /**
     * Exact, case-sensitive match against the two names, e.g. "C17" matches but "c17" returns
     * null; a null name throws NullPointerException.
     */
    public static HardwareLibrary fromName(String name)
    {
        if (name.equals(HardwareLibrary.hardwareLibrary.name))
        {
            return HardwareLibrary.hardwareLibrary;
        }

        if (name.equals(HardwareLibrary.c17Library.name))
        {
            return HardwareLibrary.c17Library;
        }

        return null;
    }

    /**
     * Private, so the two constants are the only instances.
     */
    private HardwareLibrary(byte code, String name)
    {
        this.name = name;
        this.code = code;
    }
}
