// Stand-in for Google Play services' Wearable PutDataMapRequest: a DataMap to put at a path.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
    private final Uri uri;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(Uri.parse("wear://local" + path));
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return uri;
    }

    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(uri, new DataMap(dataMap));
    }
}
