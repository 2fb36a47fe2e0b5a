/*
 * Hands out one shared Gson instance, which can be reused across threads.
 */
package com.calvelia.maniak.calvelia.utils;

import com.google.gson.Gson;

public class JSONConverter {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
