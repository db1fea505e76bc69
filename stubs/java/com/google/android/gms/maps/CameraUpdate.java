// Stand-in for Google Maps (play-services-maps), whose map needs Google Play services and never
// reaches the app under Robolectric. It keeps what the app sets so that tests can read it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: worked out against the map it is applied to. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(GoogleMap map);
}
