/*
 * Listens on the phone for messages and data changes from the watch and answers by starting
 * SendDataToWear. A "/request" message starts it with the list action. A changed "/rate" data item
 * runs the Parse cloud function named in that item, with the user and the place id. The place JSON
 * it returns is sent back through SendDataToWear with the rated-place action.
 */
package com.cydania.zpimyplaces;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONException;

public class WearableListener extends WearableListenerService {

    /**
     * Both paths overwrite this field each time they start SendDataToWear.
     */
    private Intent intent;
    private Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so the anonymous Parse callback, where "this" is the callback, can build an Intent
        // with the service as its context.
        ctx = this;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.i("WearableListener", "onMessageReceived");
        if( messageEvent.getPath().equals( "/request" ) ) {
            Log.i("WearableListener", "in if-statement");

            intent = new Intent(this, SendDataToWear.class);
            stopService(intent);
            intent.setAction("send_list_and_images");
            startService(intent);
        } else {
            Log.i("WearableListener", "in else-statement");
            // Other paths go to the base class handler.
            super.onMessageReceived( messageEvent );
        }
    }

    @Override
    public void onDataChanged( DataEventBuffer dataEvents ) {
        for( DataEvent event : dataEvents ) {
            Log.i("WearableListener", "onDataChanged: " + event.getDataItem().getUri().getPath());
            // Only changed items are handled, so deleted "/rate" items are ignored.
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                if (event.getDataItem().getUri().getPath().equals("/rate")) {
                    DataItem item = event.getDataItem();
                    DataMapItem dmi = DataMapItem.fromDataItem(item);
                    final DataMap data = dmi.getDataMap();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user", Constans.testUser);
                    params.put("googleId", data.getString("place_id"));
                    // The function name comes from the watch's data item, so the watch picks which
                    // cloud function runs for the rating.
                    ParseCloud.callFunctionInBackground(data.getString("rate_from_mobile"), params, new FunctionCallback<String>() {
                        public void done(String result, ParseException e) {
                            try {
                                // The result is parsed twice, once for this log and once for the
                                // extra; a JSONException in either is logged and nothing is sent
                                // back.
                                Log.i("WearableListener", "ocena zapisana: " + GooglePlace.JSON(result).getName());
                                GooglePlace gp = GooglePlace.JSON(result);
                                intent = new Intent(ctx, SendDataToWear.class);
                                stopService(intent);
                                intent.setAction("send_rated_place");
                                // SendDataToWear reads this extra back with getSerializableExtra
                                // under the same key.
                                intent.putExtra("rated_place", gp);
                                startService(intent);
                            } catch (JSONException e1) {
                                Log.e("WearableListener", "JSON rzucił wyjątek!");
                            }
                        }
                    });
                }
            }
        }
    }
}
