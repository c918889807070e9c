// Stand-in for Google Play services (maps), written for this project's tests and host runs;
// not the real library. Only the members the app calls.
package com.google.android.gms.maps.model;

/** A marker image (made by BitmapDescriptorFactory); keeps the resource it came from, 0 for a bitmap. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource of fromResource, 0 for fromBitmap (lets a test see a marker's icon). */
    public int getResourceId() {
        return resourceId;
    }
}
