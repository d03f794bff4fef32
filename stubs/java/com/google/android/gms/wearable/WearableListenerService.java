// Stand-in for Google Play services' WearableListenerService: while created (onCreate to
// onDestroy) it gets every message and data item the in-process link delivers, on the link's
// delivery thread. As Android runs one instance per service class, a new instance replaces a
// live one of its class.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class WearableListenerService extends Service {
    static final CopyOnWriteArrayList<WearableListenerService> LIVE =
            new CopyOnWriteArrayList<WearableListenerService>();

    @Override
    public void onCreate() {
        super.onCreate();
        for (WearableListenerService s : LIVE) {
            if (s.getClass() == getClass()) {
                LIVE.remove(s);
            }
        }
        LIVE.add(this);
    }

    @Override
    public void onDestroy() {
        LIVE.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
