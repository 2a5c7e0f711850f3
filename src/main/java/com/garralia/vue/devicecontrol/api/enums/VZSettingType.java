package com.garralia.vue.devicecontrol.api.enums;

/**
 * A segmentType as defined in endpoint call's.
 *
 */
public enum VZSettingType {

    /** A Catch All Unknown Type */
    T_UNKNOWN_V1,

    /** A Type not found in the Wire */
    T_NO_TYPE_V1,

    /** When the type is Network Hidden on the Wire */
    T_HIDDEN_NETWORK_V1,

    /** When the type is a DST List on the Wire */
    T_DST_LIST_V1,

    /** When the type is MENU on the Wire */
    T_MENU_V1,

    /** When the type is MENU_X on the Wire */
    T_MENU_X_V1,

    /** When the type is LIST on the Wire */
    T_LIST_V1,

    /** When the type is LIST_X on the Wire */
    T_LIST_X_V1,

    /** When the type is VALUE_ABS on the Wire */
    T_VALUE_ABS_V1,

    /** When the type is VALUE on the Wire */
    T_VALUE_V1,

    /** When the type is STRING on the Wire */
    T_STRING_V1,

    /** When the type is PIN on the Wire */
    T_PIN_V1,

    /** When the type is IP_ADDRESS on the Wire */
    T_IP_ADDRESS_V1,

    /** When the type is MAC_ADDRESS on the Wire */
    T_MAC_ADDRESS_V1,

    /** When the type is MATRIX on the Wire */
    T_MATRIX_V1,

    /** When the type is HEADER on the Wire */
    T_HEADER_V1,

    /** When the type is ROW on the Wire */
    T_ROW_V1,

    /** When the type is DEVICE on the Wire */
    T_DEVICE_V1,

    /** When the type is ACTION on the Wire */
    T_ACTION_V1,

    /** When the type is APS on the Wire */
    T_APS_V1,

    /** When the type ap on the Wire */
    T_AP_V1,

    /** When the type is PASSWORD on the Wire */
    T_PASSWORD_V1,

    /** When the type is SOFTAP_CONFIG on the Wire */
    T_SOFTAP_CONFIG_V1,

    /** When the type is LIST_PAIRED_DEVICES on the Wire */
    T_LIST_PAIRED_DEVICES_V1,

    /* When the type is TEST_CONNECTION on the Wire */
    T_TEST_CONNECTION_V1,

    /* When the type is a String formatted for the IETF/2822 format */
    T_IETF_2822_STRING_V1,

    /* When the type is a date */
    T_DATE_V1,

    /* When the type is list_cec_device on the Wire */
    T_LIST_CEC_DEVICE_V1,

    /* When the type is T_MANUAL_IP_CONFIG_V1 on the Wire */
    T_MANUAL_IP_CONFIG_V1,

    /* When the type is T_GARRALIA_DEVICE_INFO_V1 on the Wire */
    T_GARRALIA_DEVICE_INFO_V1,

    /* When the type is T_UPDATE_INFO_V1 on the Wire */
    T_UPDATE_INFO_V1,

    /* When the type is T_APP_MESSAGE_V1 on the Wire */
    T_APP_MESSAGE_V1,

    /* When the type is T_ARRAY_V1 on the Wire */
    T_ARRAY_V1,

    /* Email-type setting */
    T_EMAIL_V1,

    /* When the type is T_LIST_VALUES_V1 on the Wire */
    T_LIST_VALUES_V1,

    /* When the type is T_CEC_DEVICE_V1 on the Wire */
    T_CEC_DEVICE_V1;

    /**
     * Converts a name for the Type to it's Enum.
     * 
     * @param value
     *            name of the Type.
     * @return VZSettingType or null in not found.
     */
    public static VZSettingType fromName(String value) {
        // Null input returns null rather than throwing.
        if (null != value) {
            for (VZSettingType element : values()) {
                // This matches the constant name ignoring case, so "t_menu_v1" and "T_MENU_V1"
                // both give T_MENU_V1. Renaming a constant changes which names are accepted. Each
                // call scans all constants in declaration order.
                if (value.equalsIgnoreCase(element.name())) {
                    return element;
                }
            }
        }

        // No match also returns null, never T_UNKNOWN_V1, so callers must handle null separately
        // from the unknown type.
        return null;
    }

}
