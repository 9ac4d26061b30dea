/*
 * Decodes Base64 text into a UTF-8 string. It returns null instead of throwing for malformed input
 * or a null argument.
 */
package com.brirenix.hanju.tv_library.utils;

import android.util.Base64;

/**
 * The scripts that the server sends are Base64 text of their UTF-8 bytes.
 */
public class Encoder {

    public static String decode(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
