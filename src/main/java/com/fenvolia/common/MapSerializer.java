package com.fenvolia.common;

import java.util.Map;

/**
 * Writes a map as a JSON object, so a table row can be read back into a typed class.
 */
public abstract class MapSerializer {
    public static String toJsonString(Map map) {
        return GsonHolder.getGson().toJson(map);
    }
}
