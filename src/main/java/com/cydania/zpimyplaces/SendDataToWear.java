/*
 * An IntentService that sends place data from the phone to every connected Wear node. For each
 * intent it blocks until the GoogleApiClient connects. For the list action it asks a Parse cloud
 * function for nearby places, then sends the count as a "/size" message, each place as a
 * "/data/<id>" data item and each image as an "/image/<id>" asset item. For the rated action it
 * sends one place to "/place". The list comes back through DownloadPlacesTask on the main thread,
 * which sets listOfPlaces and then the volatile isDownloaded flag that the worker thread polls.
 */
package com.cydania.zpimyplaces;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SendDataToWear extends IntentService implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Built once per service instance in onCreate and shared by the worker thread and the sender
     * threads; it is connected by blockingConnect in onHandleIntent, not through the callbacks.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Gives putImage the drawable for a place's image URL; a null drawable becomes a null asset in
     * toAsset.
     */
    private DrawableManager dm;
    /**
     * Written on the main thread by onPostExecute and read on the worker thread only after it sees
     * isDownloaded set.
     */
    private ArrayList<GooglePlace> listOfPlaces;
    /**
     * Volatile so the worker's polling loop sees the write made on the main thread; only
     * onPostExecute sets it to true.
     */
    private volatile boolean isDownloaded = false;

    public SendDataToWear() {
        // IntentService uses this name for its worker thread.
        super ("SendDataToWear");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("SendDataToWear", "onCreate");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        dm = new DrawableManager();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Retries a 100 ms blocking connect while it times out, so nothing below runs until the
        // client is connected. Any other failure, such as Play services missing, drops the intent.
        while (!mGoogleApiClient.isConnected()) {
            Log.i("SendDataToWear", "connecting...");
            if (mGoogleApiClient.blockingConnect(100, TimeUnit.MILLISECONDS).getErrorCode()
                    != ConnectionResult.TIMEOUT && !mGoogleApiClient.isConnected()) {
                Log.e("SendDataToWear", "Not connected");
                return;
            }
        }
        Log.i("SendDataToWear", "connected");
        // Two actions are handled: the list request that WearableListener starts on "/request",
        // and a single rated place; any other action sends nothing.
        if (intent.getAction().equals("send_list_and_images")) {
            try {
                sendingPlacesToWear();
            } catch (NullPointerException e) {
                Log.e("SendDataToWear", "App is not running on phone.");
                sendErrorMessageToWear();
            }
        } else if (intent.getAction().equals("send_rated_place")) {
            // The extra is read twice, once for this log and once to build the request.
            Log.i("SendDataToWear", "sending rated place: " + ((GooglePlace) (intent.getSerializableExtra("rated_place"))).getName());
            // A rated place goes to "/place", kept apart from the "/data/" paths used for the full
            // list.
            PutDataMapRequest pdmr = toPutDataMapRequest((GooglePlace) (intent.getSerializableExtra("rated_place")), "/place");
            // The client is checked again because it can drop after the connect loop; await blocks
            // this worker thread until the put finishes.
            if (mGoogleApiClient.isConnected()) {
                Wearable.DataApi.putDataItem(mGoogleApiClient, pdmr.asPutDataRequest()).await();
            } else {
                Log.e("SendDataToWear", "Not connected");
            }
        }
    }

    private void sendErrorMessageToWear() {
        // Runs on its own thread, so the awaits block that thread and not the service worker; each
        // connected node gets the same message on "/error".
        new Thread( new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    String msg = "app_not_running";
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mGoogleApiClient, node.getId(), "/error", msg.getBytes()).await();
                    if (result.getStatus().isSuccess()) {
                        Log.i("SendDataToPhone", "sent to: " + node.getDisplayName());
                    } else {
                        Log.e("SendDataToPhone", "error");
                    }
                }
            }
        } ).start();
    }

    /**
     * Builds the query from the search radius, the current GPS position, the chosen categories and
     * the user, then waits on this worker thread for the asynchronous result before sending.
     */
    private void sendingPlacesToWear() {

        // Get all places
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("radius", Integer.toString(Constans.radius));
        params.put("latitude", Double.toString(GPSManager.getCurrLocation().latitude));
        params.put("longitude", Double.toString(GPSManager.getCurrLocation().longitude));
        // Gson turns the category list into one JSON array string, e.g. two names A and B become
        // ["A","B"].
        params.put("categories", new Gson().toJson(Constans.chosencategories));
        Log.d("before send", Constans.testUser);
        params.put("user", Constans.testUser);
        ParseCloud.callFunctionInBackground("getDataForList", params, new FunctionCallback<String>() {
            public void done(String result, ParseException e) {
                // On a Parse error no task runs and listOfPlaces is left unchanged.
                if (e == null) {
                    new DownloadPlacesTask().execute(result);
                }
            }
        });

        // wait for download
        int tempCount = 0;
        // Polls every 10 ms, up to 1000 times, so it gives up after about 10 seconds if
        // onPostExecute has not set the flag.
        while(!isDownloaded && tempCount<1000) {
            try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
            tempCount++;
        }
        Log.i("SendDataToWear", "" + tempCount);

        // tempCount reaches 1000 only when the loop ended without seeing the flag; in that case
        // nothing is sent.
        if(tempCount>=1000) {
            Log.e("SendDataToWear", "Time out!");
        } else {
            // All data items are put before any image item, and every put waits for the one before
            // it.
            sendData(listOfPlaces);
            sendImages(listOfPlaces);
        }
    }

    /**
     * Parses the cloud function's result off the main thread, then hands the list to the service
     * in onPostExecute, which runs on the main thread.
     */
    private class DownloadPlacesTask extends AsyncTask<String, Void, ArrayList<GooglePlace> > {
        @Override
        protected ArrayList<GooglePlace> doInBackground(String... data) {
            ArrayList<GooglePlace> listOfPlaces = new ArrayList<>();
            // Each argument replaces the list from the one before, so only the last one counts;
            // with no arguments the empty list is returned.
            for (String d : data) {
                listOfPlaces = ServerConnection.parseGoogleParse(d.trim());
            }
            return listOfPlaces;
        }

        @Override
        protected void onPostExecute(ArrayList<GooglePlace> listOfPlaces) {
            Log.i("DownloadPlacesTask", "onPostExecute");
            // The list is stored before the volatile flag is written, so a worker that sees true
            // also sees this list.
            setListOfPlaces(listOfPlaces);
            isDownloaded = true;
        }

    }

    private void sendData(ArrayList<GooglePlace> listOfPlaces) {
        // If the parsed list is null, this throws NullPointerException, which onHandleIntent
        // reports to the watch as the app not running.
        Log.i("SendDataToWear", "wielkość listy: " + listOfPlaces.size());

        // This message thread runs alongside the data item puts below, so the "/size" message may
        // reach a node before, during or after the items.
        new Thread( new Runnable() {
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                for (Node node : nodes.getNodes()) {
                    ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                    // ByteBuffer writes big-endian, so 12 places go out as bytes 00 00 00 0C.
                    byteBuffer.putInt(listOfPlaces.size());
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                            mGoogleApiClient, node.getId(), "/size", byteBuffer.array()).await();
                    if (result.getStatus().isSuccess()) {
                        Log.i("SendDataToPhone", "sent to: " + node.getDisplayName());
                    } else {
                        Log.e("SendDataToPhone", "error");
                    }
                }
            }
        } ).start();

        // Each place has its own "/data/<place id>" item, so a put doesn't replace the one before
        // it while that is still syncing, and the watch gets every place.
        for (GooglePlace place : listOfPlaces) {
            PutDataMapRequest pdmr = toPutDataMapRequest(place, "/data/" + place.getId());
            if (mGoogleApiClient.isConnected()) {
                Wearable.DataApi.putDataItem(mGoogleApiClient, pdmr.asPutDataRequest()).await();
            } else {
                Log.e("SendDataToWear", "Not connected");
            }
        }
    }

    /**
     * Fetches each place's image on this worker thread and puts one "/image/<id>" item, waiting on
     * each put before the next place.
     */
    private void sendImages(ArrayList<GooglePlace> listOfPlaces) {
        for (GooglePlace place : listOfPlaces) {
            PutDataMapRequest pdmr = putImage(place);
            if (mGoogleApiClient.isConnected()) {
                Wearable.DataApi.putDataItem(mGoogleApiClient, pdmr.asPutDataRequest()).await();
            } else {
                Log.e("SendDataToWear", "Not connected");
            }
        }
    }

    /**
     * Copies a place's fields into the DataMap of a new request at the given path, under fixed
     * keys.
     */
    private PutDataMapRequest toPutDataMapRequest(GooglePlace place, String path) {
        Log.i("SendDataToWear", "toPutDataMapRequest: " + place.getName());
        PutDataMapRequest pdmr = PutDataMapRequest.create(path);
        String url = place.getImageURL();
        DataMap data = pdmr.getDataMap();
        // The item's own URI goes into its payload, so anyone reading only the map still knows
        // which item it came from.
        data.putString("data_item_uri", pdmr.getUri().toString());
        data.putString("place_id", place.getId());
        data.putString("image_url", url);
        data.putString("name", place.getName());
        data.putInt("number_of_likes", place.getNumberOfLikes());
        data.putInt("number_of_dislikes", place.getNumberOfDislikes());
        data.putInt("evaluated", place.getEvaluated());
        data.putStringArrayList("categories_list", place.getCategories());
        return pdmr;
    }

    private PutDataMapRequest putImage(GooglePlace place) {
        Log.i("SendDataToWear", "putImage: " + place.getName());
        // One item per place, as for "/data/<place id>".
        PutDataMapRequest pdmr = PutDataMapRequest.create("/image/" + place.getId());
        DataMap data = pdmr.getDataMap();
        Log.i("SendDataToWear", "putImage: " + place.getId());
        data.putString("place_id", place.getId());
        // An empty URL gives a null asset without a fetch; a fetch that returns null also ends as
        // a null asset in toAsset.
        if (!place.getImageURL().equals("")) {
            data.putAsset("image_asset", toAsset(dm.fetchDrawable(place.getImageURL())));
        } else {
            data.putAsset("image_asset", null);
        }
        return pdmr;
    }

    private Asset toAsset(Drawable drawable) {
        Asset asset;
        if (drawable == null) {
            asset = null;
        } else {
            Bitmap bitmap = toBitmap(drawable);
            asset = Asset.createFromBytes(toByteArray(bitmap));
        }
        return asset;
    }

    private byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 10 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 10, stream);
        byte[] byteArray = stream.toByteArray();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * A BitmapDrawable gives back its own bitmap; any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds are set to the whole canvas so the drawable fills the new bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Called from onPostExecute; the worker reads the field only after isDownloaded is set.
     */
    public void setListOfPlaces(ArrayList<GooglePlace> newListOfPlaces) {
        this.listOfPlaces = newListOfPlaces;
    }

    /**
     * The callbacks are empty because onHandleIntent polls isConnected instead of waiting for
     * them.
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
}
