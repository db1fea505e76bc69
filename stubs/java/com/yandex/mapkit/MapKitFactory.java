// Stand-in for Yandex MapKit's com.yandex.mapkit.MapKitFactory, which no registry reachable here
// serves. It keeps the API key and, like the real one, refuses to initialize without one.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static String apiKey;
    private static MapKit instance;

    public static void setApiKey(String key) {
        apiKey = key;
    }

    public static void initialize(Context context) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new AssertionError("MapKitFactory.setApiKey() must be called before initialize()");
        }
    }

    public static MapKit getInstance() {
        if (instance == null) instance = new MapKit();
        return instance;
    }
}
