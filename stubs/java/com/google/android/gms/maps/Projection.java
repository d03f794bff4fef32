// Stand-in for Google Play services' map Projection (not served by any registry here): the visible
// region of an untilted, unrotated Web Mercator map, whose world is 256 * 2^zoom dp wide.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion region;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        region = new VisibleRegion(point(x - widthDp / 2, y + heightDp / 2, world),
                point(x + widthDp / 2, y - heightDp / 2, world));
    }

    private static LatLng point(double x, double y, double world) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))),
                x / world * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        return region;
    }
}
