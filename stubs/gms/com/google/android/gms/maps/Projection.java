// Stand-in for Google Play services (maps), written for this project's tests and host runs;
// not the real library. Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/** The visible region when the projection was taken. */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
