// Stand-in for Google Play services' GoogleApiClient (these machines have no Play services app).
// Its APIs run in this process, so connecting succeeds while GooglePlayServicesUtil says the Play
// services app is there: connect() reports onConnected (or else onConnectionFailed) on the main
// thread afterwards, as the real client does; blockingConnect() connects (or fails) at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Builder gathers listeners for a client that binds to no Play services; its connection state
 * comes only from GooglePlayServicesUtil's availability code, and connect() posts each attempt to
 * the main looper.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final ArrayList<ConnectionCallbacks> callbacks;
    private final ArrayList<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectionResult result = blockingConnect(0, TimeUnit.MILLISECONDS);
                if (!result.isSuccess()) {
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(result);
                    }
                    return;
                }
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    /**
     * The timeout and unit are ignored, and the call returns at once, whereas the real client
     * blocks until it connects or the timeout passes.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        connected = availability == ConnectionResult.SUCCESS;
        return new ConnectionResult(availability);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final ArrayList<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API token is dropped, so build() accepts a builder with no API added and every API
         * gives the same client.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
