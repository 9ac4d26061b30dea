/*
 * Encodes one query value with UTF-8 form encoding, so a space becomes +. If encoding fails, the
 * text comes back unchanged.
 */
package com.brirenix.hanju.tv_library.utils;

import java.net.URLEncoder;

public class UrlEncoder {

    /** UTF-8 URL encoding of a query value; null becomes "". */
    public static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }
}
