// Stand-in for Google Play services' Marker (not served by any registry here): the map that adds
// it supplies removing it and its info window.
package com.google.android.gms.maps.model;

public abstract class Marker {
    private final LatLng position;

    protected Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public abstract void remove();

    public abstract void showInfoWindow();

    public abstract boolean isInfoWindowShown();
}
