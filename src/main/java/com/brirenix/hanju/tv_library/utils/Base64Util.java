/*
 * Encodes text as Base64 of its UTF-8 bytes on a single line, since NO_WRAP leaves out line
 * breaks.
 */
package com.brirenix.hanju.tv_library.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Util {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
