/*
 * Runs on the watch and turns Wearable messages and data items from the phone into local
 * broadcasts for the watch's screen. Messages carry the place count ("/size") or an error
 * ("/error"); data items carry one place each ("/data/..."), a place image ("/image/..."), or an
 * updated rating ("/place"). Place items become GooglePlace objects read from their DataMap, and
 * image items are decoded and re-encoded as PNG bytes before sending. The Google API client is
 * connected in onCreate and used by toImage to fetch asset contents, then disconnected in
 * onDestroy.
 */
package com.cydania.zpimyplaces;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataListener extends WearableListenerService {

    /**
     * Only used by toImage to open asset descriptors; its lifetime matches the service's.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * createList appends every place received from "/data/" items, duplicates included, for as
     * long as the service lives.
     */
    private CopyOnWriteArrayList<GooglePlace> list;

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Wearable.API)
                .build();
        // connect() returns at once and the connection completes in the background.
        mGoogleApiClient.connect();
        list = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        Log.i("DataListener", "onMessageReceived: " + messageEvent.getPath());
        if (messageEvent.getPath().equals("/size")) {
            byte[] rawData = messageEvent.getData();
            // Reads the first four bytes as a big-endian int, e.g. bytes 00 00 00 05 give 5; a
            // payload shorter than four bytes throws BufferUnderflowException.
            int listSize = ByteBuffer.wrap(rawData).getInt();
            Log.i("DataListener", "List size: " + listSize);
            Intent localIntent = new Intent();
            localIntent.setAction("empty_list");
            // ListWearActivity reads "num_of_places" to decide between the "no places" text and
            // the loading counter.
            localIntent.putExtra("num_of_places", listSize);
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } else if(messageEvent.getPath().equals("/error")) {
            Intent localIntent = new Intent();
            localIntent.setAction("error_app_not_running");
            localIntent.putExtra("error_name", "app_not_running");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        } else {
            Log.i("DataListener", "in else-statement");
            // Any other path is handed to the base class unchanged.
            super.onMessageReceived(messageEvent);
        }
    }

    @Override
    public void onDataChanged(final DataEventBuffer dataEvents) {

        for(DataEvent event : dataEvents){

            Log.i("DataListener", "onDataChanged: " + event.getDataItem().getUri().getPath());

            // This is a separate if rather than part of the chain below, so a "/size" item also
            // ends in the final else and logs its type. Its broadcast carries no count, so the
            // receiver reads the default of -1.
            if(event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().
                    getUri().getPath().equals("/size")) {
                Intent localIntent = new Intent();
                localIntent.setAction("empty_list");
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            }

            if(event.getType() == DataEvent.TYPE_CHANGED && event.getDataItem().
                    getUri().getPath().startsWith("/data/"))
                {
                    Log.i("DataListener", "add data");
                    // Each "/data/" item holds one place; createList stores it and returns it for
                    // the broadcast.
                    GooglePlace gp = createList(event.getDataItem());
                    Intent localIntent = new Intent();
                    localIntent.setAction("response_data");
                    // Uses the same extra key as the "/place" case, but a different action, so the
                    // receiver tells new places from rating updates.
                    localIntent.putExtra("rated_place", gp);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            } else if(event.getType() == DataEvent.TYPE_CHANGED &&
                    event.getDataItem().getUri().getPath().startsWith("/image/")) {

                Log.i("DataListener", "add image");

                DataMapItem dmi = DataMapItem.fromDataItem(event.getDataItem());
                DataMap data = dmi.getDataMap();

                byte[] byteImage = sendImage(data);

                Intent localIntent = new Intent();
                localIntent.setAction("response_image");

                // Nothing is broadcast when the item has no "image_asset" or its image can't be read.
                if(byteImage != null) {
                    Bundle imageContainer = new Bundle();
                    Log.i("DataListener", data.getString("place_id"));
                    // The key "url" carries the place id, which is what the adapter's image map is
                    // keyed by.
                    imageContainer.putString("url", data.getString("place_id"));
                    imageContainer.putByteArray("image", byteImage);
                    localIntent.putExtra("place_image", imageContainer);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                }
            } else if(event.getType() == DataEvent.TYPE_CHANGED &&
                    event.getDataItem().getUri().getPath().equals("/place")) {
                Log.i("DataListener", "Receive rated place");
                Intent localIntent = new Intent();
                localIntent.setAction("response_rated_place");
                // A "/place" item carries fresh like and dislike counts for a place the watch
                // already shows.
                GooglePlace gp = createPlace(event.getDataItem());
                Log.i("DataListener", "Receive rated place: " +  gp.getName());
                localIntent.putExtra("rated_place", gp);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            } else {
                // Reached by deleted items and by any path not matched above.
                Log.i("DataListener", "getType: " + event.getType());
            }
        }
        // Frees the buffer once every event has been handled; its items are not used after this.
        dataEvents.release();
    }


    /**
     * Re-encodes the asset's bitmap as PNG. PNG is lossless, so the quality value 10 is ignored.
     * Returns null when the map has no "image_asset" or its bitmap can't be decoded.
     */
    private byte[] sendImage(DataMap data) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Stays null unless the asset exists and its bitmap decodes.
        byte[] image = null;
        Asset imageAsset = data.getAsset("image_asset");

        if(imageAsset != null) {
            Bitmap bm = toImage(imageAsset);
            if(bm != null) {
                // Writes the encoded bytes into baos, which the next line copies out.
                bm.compress(Bitmap.CompressFormat.PNG, 10, baos);
                image = baos.toByteArray();
            }
        }

        return image;
    }

    private GooglePlace createPlace(final DataItem item) {

        // Every field comes from the same DataMap keys the phone side must write; a missing string
        // key gives null in the place.
        DataMapItem dmi = DataMapItem.fromDataItem(item);
        DataMap data = dmi.getDataMap();

        //Create place from the received data map
        GooglePlace gp = new GooglePlace(
                data.getString("place_id"),
                data.getString("image_url"),
                data.getString("name"),
                data.getStringArrayList("categories_list"),
                data.getInt("number_of_likes"),
                data.getInt("number_of_dislikes"),
                data.getInt("evaluated"));


        return gp;
    }

    private GooglePlace createList(final DataItem item) {

        //Create and add place to the list
        GooglePlace gp = createPlace(item);
        Log.i("DataListener", gp.getName());
        // Adds to the service's list as well as returning the place for the broadcast.
        list.add(gp);

        return gp;
    }

    /**
     * Blocks the calling thread until the asset's descriptor arrives, then releases it. Returns
     * null for a null asset, or when the stream can't be decoded.
     */
    private Bitmap toImage(Asset asset) {

        if(asset == null)
            return null;

        //Convert Asset to Bitmap
        DataApi.GetFdForAssetResult getFdForAssetResult = Wearable.DataApi.getFdForAsset(
                this.mGoogleApiClient, asset).await();
        InputStream assetInputStream = getFdForAssetResult.getInputStream();
        Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
        // Releases the descriptor after decoding, since the stream is not read again.
        getFdForAssetResult.release();
        return bitmap;
    }

    @Override
    public void onDestroy() {
        Log.i("DataListener", "onDestroy");
        // Disconnects before the base class tears the service down.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }
}
