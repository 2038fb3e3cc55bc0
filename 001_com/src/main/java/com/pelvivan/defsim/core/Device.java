/*
 * Pairs a device's position with its name; toString gives, e.g., " 0: dev".
 */
package com.pelvivan.defsim.core;

public final class Device
{
    public final int    index;
    public final String name;

    @Override
    public final String toString()
    {
        return " " + index + ": " + name;
    }

    public Device(int index, String name)
    {
        this.index = index;
        this.name  = name;
    }
}
