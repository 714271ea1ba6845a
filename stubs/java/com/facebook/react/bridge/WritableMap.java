// Stand-in for React Native's WritableMap (no JavaScript host here): a map-backed object that
// native code fills for JS.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * A concrete class here; in React Native WritableMap is an interface, implemented by
 * WritableNativeMap.
 */
public class WritableMap {
    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    void putValue(String key, Object value) {
        values.put(key, value);
    }

    /** The contents as plain Java objects, nested maps included, as JS would see them. */
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            copy.put(entry.getKey(), value instanceof WritableMap ? ((WritableMap) value).toHashMap() : value);
        }
        return copy;
    }
}
