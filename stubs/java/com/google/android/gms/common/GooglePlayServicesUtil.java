// Stand-in for Google Play services' GooglePlayServicesUtil: whether the device has a working
// Play services app. It has, unless a test says otherwise; the stand-in client and map follow it.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private static volatile int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Test hook: ConnectionResult.SUCCESS, or the error code of a missing or broken Play services app. */
    public static void setAvailability(int result) {
        availability = result;
    }
}
