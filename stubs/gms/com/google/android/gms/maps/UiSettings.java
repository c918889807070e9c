// Stand-in for Google Play services (maps), written for this project's tests and host runs;
// not the real library. Only the members the app calls.
package com.google.android.gms.maps;

/** Accepts the settings; there is nothing to draw them on. */
public final class UiSettings {
    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
