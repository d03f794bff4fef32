// Stand-in for Google Play services' LocationServices (not served by any registry here): the API
// token for GoogleApiClient and the fused location provider, which uses the platform's providers.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
