// Stand-in for Yandex MapKit, which no registry reachable here serves: it keeps what the app sets
// (camera, map objects, listeners) so that it can be read back.
package com.yandex.mapkit;

public class ScreenPoint {
    private final float x;
    private final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }
}
