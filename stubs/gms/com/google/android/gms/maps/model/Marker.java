// Stand-in for Google Play services (maps), written for this project's tests and host runs;
// not the real library. Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. The map passes the two actions it owns (remove, show info window)
 * as Runnables, so this class needs nothing from the maps package.
 */
public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final Runnable onRemove;
    private final Runnable onShowInfoWindow;

    public Marker(MarkerOptions options, Runnable onRemove, Runnable onShowInfoWindow) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.onRemove = onRemove;
        this.onShowInfoWindow = onShowInfoWindow;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        onRemove.run();
    }

    public void showInfoWindow() {
        onShowInfoWindow.run();
    }
}
