// Stand-in for Google Play services' BitmapDescriptor (not served by any registry here): a marker
// image, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
