/*
 * A plain stand-in for the sign-in SDK's string helper (the SDK is not served), not the SDK itself.
 */
package com.adobe.adobepass.accessenabler.utils;

import java.util.List;

public class Utils {

    public static String joinStrings(List<String> strings, String separator) {
        if (strings == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
