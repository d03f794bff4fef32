// Stand-in for Google Play services' Wearable NodeApi: the paired device is the one connected
// node, or there is none after Wearable.setConnected(false).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    public static class GetConnectedNodesResult implements Result {
        private final List<Node> nodes = new ArrayList<Node>();

        public Status getStatus() {
            return Status.SUCCESS;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        GetConnectedNodesResult result = new GetConnectedNodesResult();
        if (Wearable.connected) {
            result.nodes.add(Wearable.PEER);
        }
        return new PendingResult<GetConnectedNodesResult>(result);
    }
}
