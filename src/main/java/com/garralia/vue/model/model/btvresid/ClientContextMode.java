package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

/**
 * BTV Name:  BTV.Enums.ApiServiceMessages.ClientContextMode
 * Description: The various ways a client may or should set or not set client context for a server call
 */
public enum ClientContextMode {

    /**
     * BTV Name:  Ignore
     * Value:  0
     * Set client context is ignored on server side
     */
    Ignore(0),

    /**
     * BTV Name:  SetAlways
     * Value:  1
     * Override client context in the request with the sending client
     */
    SetAlways(1),

    /**
     * BTV Name:  SetIfGreater
     * Value:  2
     * Override client context in the request with the sending client if user is not yet logged in
     */
    SetIfGreater(2),

    /**
     * BTV Name:  InvalidUser
     * Value:  3
     * Do not set client context because its user is no longer valid
     */
    InvalidUser(3);

    private final int mValue;

    /**
     * Reverse lookup from wire value to constant, built once when the enum class initializes.
     */
    private static final Map<Integer, ClientContextMode> intToTypeMap = new HashMap<>();

    /**
     * This runs after all constants exist, because enum constants are initialized before the other
     * static fields and blocks. If two constants shared a value, the later one would win.
     */
    static
    {
        for (ClientContextMode type : ClientContextMode.values())
        {
            intToTypeMap.put(type.mValue, type);
        } // end for
    } // end static init

    private ClientContextMode(final int value)
    {
        this.mValue = value;
    } // end ctor

    /**
     * Get the ClientContextMode value from the specified integer value.
     * @param i The integer value to translate into a ClientContextMode enum.
     * @return The ClientContextMode value from the specified integer.
     */
    public static ClientContextMode fromInt(int i) {

        Integer value = Integer.valueOf(i);

        if (intToTypeMap.containsKey(value)) {
            return intToTypeMap.get(value);
        }
        else {
            // Unknown values map to Ignore rather than null, so an unrecognized mode cannot be
            // told apart from a real 0.
            return ClientContextMode.Ignore;
        }
    } // end func fromInt

    /**
     * Get the raw value for the client context mode
     * @return the raw value for the client context mode
     */
    public int getValue()
    {
        return mValue;
    } // end func getValue

} // end enum ClientContextMode
