/*
 * A plain stand-in for the sign-in SDK's second join helper (the SDK is not served), not the SDK
 * itself: a(list, separator) joins like Utils.joinStrings.
 */
package com.adobe.adobepass.accessenabler.utils;

import java.util.ArrayList;

public class d {

    public static String a(ArrayList<String> strings, String separator) {
        return Utils.joinStrings(strings, separator);
    }
}
