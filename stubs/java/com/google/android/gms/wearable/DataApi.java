// Stand-in for Google Play services' Wearable DataApi: putDataItem syncs the item to the listeners
// after Wearable.SYNC_DELAY_MS, as the item at its path stands then, so a put over one that has
// not synced yet replaces it; getFdForAsset streams an asset's bytes back.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public class DataApi {

    public static class DataItemResult implements Result {
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public static class GetFdForAssetResult implements Result {
        private final Asset asset;

        GetFdForAssetResult(Asset asset) {
            this.asset = asset;
        }

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(asset.data);
        }

        public void release() {
        }
    }

    private final HashMap<String, DataEvent> unsynced = new HashMap<String, DataEvent>();

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = new DataItem(request.uri, request.dataMap);
        synchronized (unsynced) {
            DataEvent event = unsynced.get(request.uri.getPath());
            if (event != null) {
                event.item = item;
            } else if (Wearable.connected) {
                event = new DataEvent(DataEvent.TYPE_CHANGED, item);
                unsynced.put(request.uri.getPath(), event);
                Wearable.deliver(new DataEventBuffer(event), Wearable.SYNC_DELAY_MS);
            }
        }
        return new PendingResult<DataItemResult>(new DataItemResult());
    }

    /** The link calls this as it syncs an event's item: a later put at its path is a new change. */
    void synced(DataEventBuffer buffer) {
        synchronized (unsynced) {
            for (DataEvent event : buffer) {
                unsynced.remove(event.getDataItem().getUri().getPath());
            }
        }
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset));
    }
}
