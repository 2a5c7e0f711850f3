package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

/**
 * BTV Name:  BTV.Enums.MsoId
 * Description: TV provider (MSO) identifiers
 */
public enum MsoIdId {

    /**
     * BTV Name:  NoData
     * Value:  0
     * Used to indicate that the data available to calling user is limited by the API service resolving the information
     */
    NoData(0),

    /**
     * BTV Name:  Dish
     * Value:  366
     * Dish Network
     */
    Dish(366),

    /**
     * BTV Name:  DirecTV
     * Value:  367
     * DirecTV
     */
    DirecTV(367),

    /**
     * BTV Name:  ATTUverse
     * Value:  34
     * ATT U-Verse
     */
    ATTUverse(34);

    private final long mValue;

    /**
     * Keys are boxed as Long. fromLong boxes its argument the same way so that lookups match.
     */
    private static final Map<Long, MsoIdId> longToMsoIdMap = new HashMap<>();

    static {
        for (MsoIdId type : MsoIdId.values()) {
            longToMsoIdMap.put(type.mValue, type);
        } // end for
    } // end static init


    /**
     * Private constructor.
     * @param value The long value for this MSO ID.
     */
    private MsoIdId(final long value) {
        mValue = value;
    } // end ctor

    /**
     * Get the MSO ID from the given long value.
     * @param longValue The long value to get the MSO ID for.
     * @return The MSO ID for the given long value.
     */
    public static MsoIdId fromLong(long longValue) {

        Long value = Long.valueOf(longValue);

        if (longToMsoIdMap.containsKey(value)) {
            return longToMsoIdMap.get(value);
        }
        else {
            // Unknown provider ids map to NoData, never null. The constants must match the
            // server's ids exactly, such as 366 for Dish.
            return MsoIdId.NoData;
        }
    } // end func fromLong

    /**
     * Get the long value for the MSO ID.
     * @return The long value for the MSO ID.
     */
    public long getValue() {
        return mValue;
    } // end func getValue

} // end enum MsoIdId
