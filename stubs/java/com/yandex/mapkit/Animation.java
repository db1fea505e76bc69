// Stand-in for Yandex MapKit, which no registry reachable here serves: it keeps what the app sets
// (camera, map objects, listeners) so that it can be read back.
package com.yandex.mapkit;

public class Animation {
    public enum Type { SMOOTH, LINEAR }

    private final Type type;
    private final float duration;

    public Animation(Type type, float duration) {
        this.type = type;
        this.duration = duration;
    }

    public Type getType() { return type; }

    public float getDuration() { return duration; }
}
