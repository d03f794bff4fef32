// Stand-in for Google Play services' Wearable MessageApi: a message to the paired node reaches
// every live listener at once (on the link's delivery thread); other node ids fail.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public static class SendMessageResult implements Result {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        boolean sent = Wearable.connected && Wearable.PEER.getId().equals(nodeId);
        if (sent) {
            Wearable.deliver(new MessageEvent(path, data), 0);
        }
        return new PendingResult<SendMessageResult>(
                new SendMessageResult(sent ? Status.SUCCESS : Status.FAILURE));
    }
}
