package cn.garlefen.nimlib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON of the doorbell commands.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** The object, or null when json is null or not of that shape. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return json == null ? null : GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
