package com.quaveza.iconsole4th.dfu;

import com.google.gson.Gson;

/**
 * One Gson for the firmware screens.
 */
public class SharedGson {
    private static final Gson sGson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return sGson.fromJson(json, type);
    }
}
