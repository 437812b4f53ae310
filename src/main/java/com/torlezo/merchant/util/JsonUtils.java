/*
 * Wraps one shared Gson instance for parsing reply text into entity objects or lists of them.
 */
package com.torlezo.merchant.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

/**
 * json 解析
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null for null or empty text.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        return GSON.fromJson(json, clazz);
    }

    /**
     * Reads a JSON array as List<T>; null for empty text.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return GSON.fromJson(json, new ListTypeToken<>(clazz));
    }
}
