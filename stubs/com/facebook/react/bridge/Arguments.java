/*
 * Stand-in for React Native's class of this name, written for this project: the real bridge
 * needs Android-only native libraries that no JVM can load. Only what RNShoppingList and its
 * package call is here.
 */
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        // Returns a plain-Java map, while React Native's createMap returns a WritableNativeMap
        // held in native memory.
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        // Likewise a JavaOnlyArray here, where React Native returns a WritableNativeArray.
        return new JavaOnlyArray();
    }

    // Nested maps and lists become bridge maps and arrays; other values are kept as they are.
    public static WritableMap makeNativeMap(Map<String, Object> map) {
        JavaOnlyMap nativeMap = new JavaOnlyMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            nativeMap.putValue(entry.getKey(), toNative(entry.getValue()));
        }
        return nativeMap;
    }

    public static WritableArray makeNativeArray(List list) {
        JavaOnlyArray nativeArray = new JavaOnlyArray();
        for (Object value : list) {
            nativeArray.pushValue(toNative(value));
        }
        return nativeArray;
    }

    @SuppressWarnings("unchecked")
    static Object toNative(Object value) {
        if (value instanceof Map) {
            return makeNativeMap((Map<String, Object>) value);
        }
        if (value instanceof List) {
            return makeNativeArray((List) value);
        }
        return value;
    }
}
