package com.galberia.util;

import com.google.gson.Gson;

/**
 * JSON conversion with Gson.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
