/*
 * Runs as an IntentService that sends wear data to the paired phone through the Wearable API.
 * onCreate builds one GoogleApiClient; each queued intent is then handled on the worker thread,
 * which connects the client in blocking mode if needed and branches on the intent action. The
 * client is shared by every intent the service handles and by the thread started for the
 * "give_list" action.
 */
package com.cydania.zpimyplaces;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

//This class works in two modes.
//If it gets "give_list" action, then it sends "give_list" as a "/request" message to every connected phone.
//If it gets "send_data_to_phone" action, then it puts the place id and rate into the "/rate" data item.
public class SendDataToPhone extends IntentService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Built once in onCreate and connected lazily in onHandleIntent, so an intent handled while it
     * is still connected skips the connect loop.
     */
    private GoogleApiClient mGoogleApiClient;


    public SendDataToPhone() {
        // The name given to the IntentService worker thread.
        super("SendRequest");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Log.i("SendRequest", "onCreate");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // Each attempt waits up to 100 ms. Attempts go on while they time out; any other failure,
        // such as Play services missing, ends them, and the intent is dropped as not connected.
        while(!mGoogleApiClient.isConnected()){
            Log.i("SendRequest", "connecting...");
            if (mGoogleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS).getErrorCode()
                    != ConnectionResult.TIMEOUT)
                break;
        }
        Log.i("SendRequest", "isConnected: " + mGoogleApiClient.isConnected());

        // The intent must carry an action, since msg.equals is called on it directly.
        final String msg = intent.getAction();

        if(mGoogleApiClient.isConnected()){
            if(msg.equals("give_list")){
                // Runs on a separate thread, so onHandleIntent returns without waiting for the
                // node lookup or the sends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

                        // With no connected node, a local broadcast with action
                        // "error_app_not_running" and error_name "no_phone_connected" reports it,
                        // and the loop below sends nothing.
                        if(nodes.getNodes().size() == 0) {
                            Intent loaderIntent = new Intent();
                            loaderIntent.setAction("error_app_not_running");
                            loaderIntent.putExtra("error_name", "no_phone_connected");
                            LocalBroadcastManager.getInstance(SendDataToPhone.this).sendBroadcast(loaderIntent);
                        }

                        for (Node n : nodes.getNodes()) {
                            // The payload is the action string itself, "give_list", encoded with
                            // the platform default charset; each send waits for its result before
                            // the next node.
                            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient, n.getId(), "/request", msg.getBytes())
                                    .await();
                            if (!result.getStatus().isSuccess())
                                Log.e("SendDataToPhone", "error");
                            else {
                                Log.i("SendDataToPhone", "sent to: " + n.getDisplayName());
                            }
                        }
                    }
                }).start();
            }
            // Not an else-if, but the two actions are distinct strings, so at most one branch
            // runs.
            if(msg.equals("send_data_to_phone")){
                PutDataMapRequest pdmr = PutDataMapRequest.create("/rate");
                DataMap data = pdmr.getDataMap();
                data.putString("place_id", intent.getStringExtra("place_id"));
                data.putString("rate_from_mobile", intent.getStringExtra("rate_from_mobile"));
                PendingResult<DataApi.DataItemResult> result = Wearable.DataApi.putDataItem(mGoogleApiClient, pdmr.asPutDataRequest());
                // Blocks the worker thread until the put finishes; the result status is not read.
                result.await();
            }
        }else{
            Log.e("SendDataToPhone", "not connected");
        }
    }


    /**
     * Left empty because the client is connected with blockingConnect and its result is read
     * directly in onHandleIntent.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.i("SendRequest", "onStartCommand");
        // IntentService queues the intent for onHandleIntent here; the value it returns tells the
        // system how to restart the service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        Log.i("SendRequest", "onDestroy");
        super.onDestroy();
    }


}
