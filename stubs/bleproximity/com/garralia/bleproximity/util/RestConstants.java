// A plain stand-in for the BLE proximity library's RestConstants, not the library itself:
// the error and request kinds that REST-over-BLE calls report and carry.
package com.garralia.bleproximity.util;

public class RestConstants {

    public enum RestError {
        FAILURE,
        REST_NOT_CONNECTED,
        BLUETOOTH_NOT_SUPPORTED,
        BLUETOOTH_LE_NOT_SUPPORTED,
        BLUETOOTH_NOT_ENABLED,
        BLUETOOTH_LE_PERIPHERAL_NOT_SUPPORTED,
        INVALID_REQUEST,
        INVALID_PREFERRED_BLE_MAC,
        TIMED_OUT,
        BUSY,
        ADVERTISE_FAILED,
        FETCH_HASH_FAILURE,
        EMPTY_RESPONSE_BODY,
        SEQUENCE_NUMBER_MISMATCH,
        BLUETOOTH_DISCONNECTED_ERROR
    }

    public enum RestRequestType {
        GET,
        PUT,
        PUT_NO_HASH
    }
}
