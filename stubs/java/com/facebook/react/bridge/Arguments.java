// Stand-in for React Native's Arguments (no JavaScript host here): makes the map-backed
// WritableMap, also from a Bundle.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    /** Nested bundles become nested maps; other values are kept as they are. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                map.putMap(key, fromBundle((Bundle) value));
            } else {
                // Stored unchanged, while React Native converts lists and arrays and rejects
                // unsupported types.
                map.putValue(key, value);
            }
        }
        return map;
    }
}
