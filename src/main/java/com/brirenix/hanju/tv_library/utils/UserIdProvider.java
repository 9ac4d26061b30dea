/*
 * Reads the id from Prefs under user_id. A missing or empty value is replaced by a new random UUID
 * string, which is stored and then returned.
 */
package com.brirenix.hanju.tv_library.utils;

import com.brirenix.hanju.tv_library.Prefs;

import java.util.UUID;

/**
 * A random id made at the first call and kept, so the phone is known by it afterwards.
 */
public class UserIdProvider {

    public static String getUserId() {
        String id = Prefs.getString("user_id", null);
        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            Prefs.putString("user_id", id);
        }
        return id;
    }
}
