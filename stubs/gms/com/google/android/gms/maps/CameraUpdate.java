// Stand-in for Google Play services (maps), written for this project's tests and host runs;
// not the real library. Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera target and zoom (made by CameraUpdateFactory). */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
