package com.xd.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Gson wrapper. Null, empty and unparsable input give null.
 */
public class JsonUtils {
    private static final Gson mGson = new Gson();

    public static String toJson(Object object) {
        return mGson.toJson(object);
    }

    public static <T> T getJson(String json, Class<T> c) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return mGson.fromJson(json, c);
        } catch (RuntimeException e) {
            // JsonParseException and anything else Gson throws on bad input.
            return null;
        }
    }

    /**
     * Parses into the parameterized type raw&lt;typeArgs...&gt;, e.g. ResultCallback&lt;BaseInfo&gt;.
     */
    public static <T> T getJson(String json, Class<?> raw, Type... typeArgs) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            Type type = TypeToken.getParameterized(raw, typeArgs).getType();
            return mGson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
