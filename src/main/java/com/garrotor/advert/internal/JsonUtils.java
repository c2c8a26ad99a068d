package com.garrotor.advert.internal;

import com.garrotor.advert.internal.errors.JsonValueException;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static boolean getBoolean(JSONObject json, String key) throws JsonFieldException, JsonValueException {
        Object value = get(json, key);
        if (!(value instanceof Boolean)) {
            throw new JsonValueException(key, value);
        }
        return (Boolean) value;
    }

    public static int getInt(JSONObject json, String key) throws JsonFieldException, JsonValueException {
        Object value = get(json, key);
        if (!(value instanceof Integer)) {
            throw new JsonValueException(key, value);
        }
        return (Integer) value;
    }

    private static Object get(JSONObject json, String key) throws JsonFieldException {
        if (!json.has(key)) {
            throw new JsonFieldException(key);
        }
        return json.opt(key);
    }
}
