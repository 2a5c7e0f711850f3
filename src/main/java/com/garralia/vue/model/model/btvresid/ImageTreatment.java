/*
 * Image styles with their wire numbers 0 to 2. A static table maps each number back to its
 * constant, so fromInt is a single map lookup.
 */
package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

/**
 * How an image is styled on a tile.
 */
public enum ImageTreatment
{
    None(0),
    Poster(1),
    Landscape(2);

    private final int mValue;

    private static final Map<Integer, ImageTreatment> intToTypeMap = new HashMap<>();

    static
    {
        // Runs once when the enum class is initialised, so the table is complete before any caller
        // can reach fromInt.
        for (ImageTreatment type : ImageTreatment.values())
        {
            intToTypeMap.put(type.mValue, type);
        }
    }

    private ImageTreatment(final int value)
    {
        mValue = value;
    }

    /**
     * Unknown values give null.
     */
    public static ImageTreatment fromInt(int i)
    {
        return intToTypeMap.get(i);
    }

    public int getValue()
    {
        return mValue;
    }
}
