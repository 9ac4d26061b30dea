/*
 * Static helpers over one private SharedPreferences file named hanju_prefs, reached through the
 * context that AppConfig holds. Reads go straight to the file. Writes use apply, so they update
 * memory at once and are saved in the background. The int and long getters route through the
 * generic get, which converts numbers, so a key written with putInt can be read with getLong and
 * the reverse.
 */
package com.brirenix.hanju.tv_library;

import android.content.Context;
import android.content.SharedPreferences;

import com.baoyun.common.config.AppConfig;

/**
 * The app's settings, all in one SharedPreferences file. The typed getters and the generic get and
 * put read and write the same keys.
 */
public class Prefs {

    /**
     * Looks the file up on every call instead of caching it. Android returns the same in-memory
     * instance for the same name, so all helpers see each other's writes.
     */
    private static SharedPreferences prefs() {
        return AppConfig.getInstance().getContext()
                .getSharedPreferences("hanju_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return get(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return get(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The stored value in the type of the default; a number stored as int or long fits either. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        // getAll gives the stored value in whatever type it was written with. A missing key yields
        // null, and so the default.
        Object value = prefs().getAll().get(key);
        if (value == null) {
            return def;
        }
        // Example: a key saved with putInt(key, 7) and read with getLong(key, 0L) is an Integer
        // here and comes back as Long 7.
        if (def instanceof Long && value instanceof Number) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        // The narrowing goes through intValue, so a long above Integer.MAX_VALUE read as an int
        // keeps only its low 32 bits.
        if (def instanceof Integer && value instanceof Number) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        // Any other pairing of stored value and default is returned as stored, with no conversion.
        return (T) value;
    }

    /**
     * Picks the typed writer from the value's runtime class. Anything else, such as a Float 1.5f,
     * is saved as its text "1.5".
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
