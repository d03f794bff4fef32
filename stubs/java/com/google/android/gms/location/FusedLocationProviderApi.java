// Stand-in for Google Play services' FusedLocationProviderApi (these machines have no Play
// services app): each listener gets a platform listener on the GPS and network providers,
// called on the main looper. As with the real API, the client has to be connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public class FusedLocationProviderApi {
    private final HashMap<LocationListener, android.location.LocationListener> platformListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        platformListeners.put(listener, platform);
        LocationManager lm = locationManager(client);
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, platform,
                Looper.getMainLooper());
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.fastestInterval, 0, platform,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        android.location.LocationListener platform = platformListeners.remove(listener);
        if (platform != null)
            locationManager(client).removeUpdates(platform);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
