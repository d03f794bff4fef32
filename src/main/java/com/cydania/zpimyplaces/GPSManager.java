package com.cydania.zpimyplaces;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

/**
 * Last known position, GPS first and then network; null when neither has one.
 */
public class GPSManager {
    // Set by List; getCurrLocation() throws NullPointerException while it is unset.
    public static Context context;

    public static LatLng getCurrLocation() {
        return getCurrLocation(context);
    }

    public static LatLng getCurrLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null)
            return null;
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
