// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and never
// reaches the app under Robolectric. It keeps what the app sets so that tests can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Its factory methods work without any setup here, unlike the real factory, which throws until the
 * Maps SDK has been initialized, for instance by a map becoming ready.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    private static CameraPosition with(CameraPosition c, LatLng target, float zoom) {
        return new CameraPosition(target, zoom, c.tilt, c.bearing);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return with(c, c.target, zoom);
            }
        };
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return with(c, c.target, c.zoom + amount);
            }
        };
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return with(c, target, c.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                return with(map.getCameraPosition(), target, zoom);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    /** Like the real one, this needs a laid-out map: on a map of size 0 it throws. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override CameraPosition apply(GoogleMap map) {
                int width = map.getWidth();
                int height = map.getHeight();
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
                }
                double x1 = Projection.worldX(bounds.southwest.longitude);
                double x2 = Projection.worldX(bounds.northeast.longitude);
                double y1 = Projection.worldY(bounds.northeast.latitude);
                double y2 = Projection.worldY(bounds.southwest.latitude);
                double spanX = Math.max(x2 - x1, 1e-12) * 256.0;
                double spanY = Math.max(y2 - y1, 1e-12) * 256.0;
                double availableX = Math.max(width - 2 * padding, 1);
                double availableY = Math.max(height - 2 * padding, 1);
                float zoom = (float) (Math.log(Math.min(availableX / spanX, availableY / spanY)) / Math.log(2));
                LatLng center = new LatLng(Projection.latitude((y1 + y2) / 2), Projection.longitude((x1 + x2) / 2));
                return with(map.getCameraPosition(), center, zoom);
            }
        };
    }
}
