/*
 * Reads a stream fully into memory in 8 KB chunks and decodes it as UTF-8 text.
 */
package com.brirenix.hanju.tv_library.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class IoUtils {

    /** The whole stream as UTF-8 text, or null when it cannot be read; the stream is closed. */
    public static String readStream(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding waits for the end, so a multi-byte character split across two chunks still
            // decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on every path, and a failure to close is ignored so it cannot
            // replace the result.
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
}
