// Stand-in for Google Play services' Wearable entry point (not served by any registry here).
// Phone and watch run in this one process, so the "link" hands events to every live
// WearableListenerService on one delivery thread: messages at once, data items after a sync delay
// (SYNC_DELAY_MS after the put, in put order), so a message sent with a put arrives first.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class Wearable {
    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    public static final long SYNC_DELAY_MS = 300;
    static final Node PEER = new Node("paired-node", "Paired device");
    static volatile boolean connected = true;

    private static final ScheduledExecutorService LINK = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "wearable-link");
                    t.setDaemon(true);
                    return t;
                }
            });

    private Wearable() {
    }

    /** Test hook: with false no node is connected, messages fail and data items are not synced. */
    public static void setConnected(boolean isConnected) {
        connected = isConnected;
    }

    /** Hands a MessageEvent or DataEventBuffer (synced then) to every live listener after delayMs. */
    static void deliver(final Object event, long delayMs) {
        LINK.schedule(new Runnable() {
            @Override
            public void run() {
                if (event instanceof DataEventBuffer) {
                    DataApi.synced((DataEventBuffer) event);
                }
                for (WearableListenerService s : WearableListenerService.LIVE) {
                    try {
                        if (event instanceof MessageEvent) {
                            s.onMessageReceived((MessageEvent) event);
                        } else {
                            s.onDataChanged((DataEventBuffer) event);
                        }
                    } catch (final RuntimeException e) {
                        // As on a device, a listener that throws takes the app down.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                throw e;
                            }
                        });
                    }
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
