// Stand-in for Google Play services' Wearable DataApi: putDataItem syncs the item to the listeners
// after Wearable.SYNC_DELAY_MS; getFdForAsset streams an asset's bytes back.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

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
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = new DataItem(request.uri, request.dataMap);
        if (Wearable.connected) {
            Wearable.deliver(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)),
                    Wearable.SYNC_DELAY_MS);
        }
        return new PendingResult<DataItemResult>(new DataItemResult());
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        return new PendingResult<GetFdForAssetResult>(new GetFdForAssetResult(asset));
    }
}
