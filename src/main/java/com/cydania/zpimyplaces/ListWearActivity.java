/*
 * Shows the user's places on a watch as a grid of pages, one row per place. onStart shows a
 * loading animation and starts SendDataToPhone. One receiver handles the local broadcasts from
 * DataListener. A count message sets how many places to expect. Places are collected until that
 * many have arrived, and only then is the adapter built and the pager shown. Later image and
 * rating broadcasts are handed to that adapter. onStop drops the list and the adapter, so each
 * start loads everything again.
 */
package com.cydania.zpimyplaces;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListWearActivity extends Activity {

    // Main objects
    private GridViewPager pager;
    /**
     * Null until all expected places have arrived after a start, and null again after onStop.
     */
    private MyGridPagerAdapter adapter;
    /**
     * One instance is registered under all five filters below.
     */
    private MyReceiver receiver;

    // IntentFilters
    private IntentFilter dataFilter;
    private IntentFilter imageFilter;
    private IntentFilter ratedPlaceFilter;
    private IntentFilter listSizeFilter;
    private IntentFilter errorFilter;

    // Animation objects
    private Animation animation;
    private ImageView loadingAnim;
    private int anim_res;

    // Error handling
    private TextView infos;

    // Data
    private Intent intent;
    /**
     * Last row the pager selected; addLike and addDislike act on this row's rate page.
     */
    private int currentRow = 0;
    CopyOnWriteArrayList<GooglePlace> listOfPlaces;
    /**
     * Counts "response_data" broadcasts since the last onStop; the pager is built when it equals
     * listSize.
     */
    private int loadedPlaces = 0;
    /**
     * Set from the last "empty_list" broadcast; -1 when that broadcast had no count.
     */
    private int listSize = 0;
    /**
     * Stays false until the shape callback reports a round screen; its value when the adapter is
     * built decides every page's layout.
     */
    private boolean isRound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wear);

        // The listener is set before initShapeWear, so the detected shape reaches it.
        ShapeWear.setOnShapeChangeListener(new ShapeWear.OnShapeChangeListener() {
            @Override
            public void shapeDetected(ShapeWear.ScreenShape shape) {
                Log.i("shapeDeteted", "shapeDetected getShape:" + ShapeWear.getShape());
                if (ShapeWear.getShape() == ShapeWear.ScreenShape.MOTO_ROUND
                        || ShapeWear.getShape() == ShapeWear.ScreenShape.ROUND) {
                    isRound = true;
                } else if (ShapeWear.getShape() == ShapeWear.ScreenShape.RECTANGLE) {
                    isRound = false;
                } else {
                    Log.e("ListWearActivity", "No shape detected!");
                }

            }
        });
        ShapeWear.initShapeWear(this);


        // Setting objects for creating loading animation
        loadingAnim = (ImageView) findViewById(R.id.loading);
        animation = AnimationUtils.loadAnimation(ListWearActivity.this, R.anim.loading_anim);
        infos = (TextView) findViewById(R.id.textInfo);

        // Create filters for broadcast receiver
        dataFilter = new IntentFilter("response_data");
        imageFilter = new IntentFilter("response_image");
        ratedPlaceFilter = new IntentFilter("response_rated_place");
        listSizeFilter = new IntentFilter("empty_list");
        errorFilter = new IntentFilter("error_app_not_running");

        // Setting receiver and register local broadcast to it
        receiver = new MyReceiver();
        // Registered in onCreate and unregistered only in onDestroy, so broadcasts keep arriving
        // while the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, dataFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, imageFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, ratedPlaceFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, listSizeFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, errorFilter);

        // Creating intent to start service SendDataToPhone
        intent = new Intent(this, SendDataToPhone.class);
        // The same intent with action "give_list" is sent on every onStart.
        intent.setAction("give_list");

        // Getting GridPageView object
        pager = (GridViewPager) findViewById(R.id.pager);
        // Keep up to 20 pages off screen
        pager.setOffscreenPageCount(20);
        pager.setOnPageChangeListener(new GridViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i, int i1) {

                Log.d("test", "row = " + i);
                // The first argument is the row index; the column is ignored.
                currentRow = i;
            }

            @Override
            public void onPageScrolled(int i, int i1, float v, float v1, int i2, int i3) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    public void addLike(View view) {

        // Column 1 is the rate page; the adapter's Row puts the place page at 0 and the rate page
        // at 1.
        RateFragment rf = (RateFragment) adapter.getFragment(currentRow, 1);
        rf.addLike();
    }

    public void addDislike(View view) {

        RateFragment rf = (RateFragment) adapter.getFragment(currentRow, 1);
        rf.addDislike();
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.i("ListWearActivity", "onStart");

        // A fresh list each start, so places from an earlier start are not counted again.
        listOfPlaces = new CopyOnWriteArrayList<>();

        // Setting visibilities of objects and start loading animation
        pager.setVisibility(View.GONE);
        infos.setVisibility(View.GONE);
        loadingAnim.setVisibility(View.VISIBLE);
        loadingAnim.startAnimation(animation);

        startService(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("ListWearActivity", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ListWearActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ListWearActivity", "onPause");
    }

    @Override
    protected void onStop() {
        Log.i("ListWearActivity", "onStop");
        // Resets the counter and drops the list and the adapter, so data that arrives while
        // stopped is ignored by the receiver.
        loadedPlaces = 0;
        listOfPlaces = null;
        adapter = null;

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i("ListWearActivity", "onDestroy");

        Intent intent = new Intent(this, SendDataToPhone.class);
        intent.putExtra("request", "stop_service");

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {
            // The receiver is created in onCreate before that method looks up the pager, so this
            // assigns the same view earlier.
            pager = (GridViewPager) findViewById(R.id.pager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("MyReceiver", intent.getAction());

            // Any broadcast, including an error, ends the loading animation.
            loadingAnim.clearAnimation();
            loadingAnim.setVisibility(View.GONE);

            if(intent.getAction().equals("empty_list")) {
                // An "empty_list" sent for a "/size" data item has no count, so listSize becomes
                // -1; neither branch below runs and the text keeps its old state.
                listSize = intent.getIntExtra("num_of_places", -1);
                Log.i("MyReceiver", "list size: " + listSize);
                if (listSize == 0) {
                    infos.setText(R.string.no_places);
                    infos.setVisibility(View.VISIBLE);
                } else if (listSize > 0) {
                    // For listSize 5 this shows "Loading places: 0/5".
                    infos.setText("Loading places: 0/" + listSize);
                    infos.setVisibility(View.VISIBLE);
                }
            }

            if(intent.getAction().equals("error_app_not_running")) {

                // Each name maps to its own text; an unmatched name leaves the text as it was but
                // still makes it visible.
                if(intent.getStringExtra("error_name").equals("app_not_running"))
                    infos.setText(R.string.app_not_running);

                if(intent.getStringExtra("error_name").equals("no_phone_connected"))
                    infos.setText(R.string.no_phone_connected);

                infos.setVisibility(View.VISIBLE);
            }

            // While stopped there is no list and no adapter, so places and ratings that arrive
            // then are dropped; the next start asks for the list again.
            if (intent.getAction().equals("response_data") && listOfPlaces != null) {

                listOfPlaces.add((GooglePlace) intent.getSerializableExtra("rated_place"));
                ++loadedPlaces;
                infos.setText("Loading places: " + loadedPlaces + "/" + listSize);
                // Example: with listSize 3, the third place makes loadedPlaces 3 and the adapter
                // is built. Places that come later raise the counter past 3 and don't rebuild it.
                // The adapter drops duplicates, so repeated places give fewer rows than the count.
                if(loadedPlaces == listSize) {
                    infos.setVisibility(View.GONE);
                    adapter = new MyGridPagerAdapter(ListWearActivity.this,
                            getFragmentManager(), listOfPlaces, isRound);
                    pager.setAdapter(adapter);
                    pager.setVisibility(View.VISIBLE);
                }
            } else if (intent.getAction().equals("response_image")
                    && adapter != null) {
                // Images that arrive before the adapter exists are dropped.
                adapter.updateListOfImages(intent.getBundleExtra("place_image"));
            } else if (intent.getAction().equals("response_rated_place")
                    && adapter != null) {
                Log.i("MyReceiver", "adapter.update(): "
                        + ((GooglePlace) intent.getSerializableExtra("rated_place")).getName());
                // Replaces the rate page of the row whose place id matches.
                adapter.updateRateFragment((GooglePlace) intent.getSerializableExtra("rated_place"));
            } else {
                // Also reached by "empty_list" and "error_app_not_running", because those are
                // checked in separate ifs, and by data that comes while stopped.
                Log.e("ListWearActivity", "adapter == null");
            }
        }
    }
}
