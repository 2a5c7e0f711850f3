/*
 * The three visibility changes with their wire numbers 0 to 2. fromInt looks a number up in a map
 * that the static block fills from values() when the enum loads.
 */
package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

/**
 * How a node visibility action changes its target node.
 */
public enum VisibilityMode
{
    Hide(0),
    Show(1),
    Toggle(2);

    private final int mValue;

    private static final Map<Integer, VisibilityMode> intToTypeMap = new HashMap<>();

    static
    {
        // Every constant is registered by its number; if two constants shared a number, the later
        // one would win.
        for (VisibilityMode type : VisibilityMode.values())
        {
            intToTypeMap.put(type.mValue, type);
        }
    }

    private VisibilityMode(final int value)
    {
        mValue = value;
    }

    /**
     * Unknown values give null.
     */
    public static VisibilityMode fromInt(int i)
    {
        return intToTypeMap.get(i);
    }

    public int getValue()
    {
        return mValue;
    }
}
