// Stand-in for Google Play services' Wearable PutDataRequest: a snapshot of a PutDataMapRequest.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }
}
