/*
 * Event kinds with their wire numbers 0 to 2. fromInt maps a number back through a lookup table
 * that is built once, when the enum loads.
 */
package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

/**
 * The event that triggers an event action.
 */
public enum EventType
{
    None(0),
    Click(1),
    Display(2);

    private final int mValue;

    private static final Map<Integer, EventType> intToTypeMap = new HashMap<>();

    /**
     * Filled from values() at class load; if two constants shared a number, the later one would
     * win.
     */
    static
    {
        for (EventType type : EventType.values())
        {
            intToTypeMap.put(type.mValue, type);
        }
    }

    private EventType(final int value)
    {
        mValue = value;
    }

    /**
     * Unknown values give null.
     */
    public static EventType fromInt(int i)
    {
        return intToTypeMap.get(i);
    }

    public int getValue()
    {
        return mValue;
    }
}
