/*
 * Shows a list of nearby places that a Parse Cloud function returns for the user's location,
 * chosen categories and search radius. The static params map holds the request fields, and
 * updateParams resets user, coordinates and radius in it before each data call. On first launch
 * onCreate opens a Google account picker. onActivityResult stores an MD5 of the account name and
 * sets isAccountSet, and the next onResume then loads the list through getDataForList.
 * Swipe-to-refresh and closing the settings menu reload the list. When connectivity or every
 * location provider is off, createAlerts shows a dialog that leads to the matching system settings
 * screen.
 */
package com.cydania.zpimyplaces;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity behind the places list, the slide-down settings menu with its radius slider, and the
 * connectivity alerts.
 */
public class List extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    SeekBar radiusBar;
    public boolean isPressed;
    ImageButton arrow, goToMapButton;
    ListView lv, lv2;
    TextView gps, network, menu_categories, emptyText, gpsAndNetwork;
    ArrayList<GooglePlace> places;
    /**
     * Static, so its keys (categories, radius, latitude, longitude, user) are shared by every
     * instance of the activity and stay in place between launches.
     */
    static HashMap<String, String> params = new HashMap<String, String>();
    public String temp;
    ListAdapter adapter;
    private ProgressDialog progressDialog;
    ImageView categoriesButton;
    SeekBar notificationBar;
    /**
     * Category map parsed from the getCategories reply; only its key set is copied into
     * Constans.categories.
     */
    private Map<String, java.util.List<String>> cats;
    ImageView iv;
    LatLng currLocation;
    /**
     * Application context, set in onCreate and used by the GPSManager calls made later from the
     * refresh and load paths.
     */
    private static Context context;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<GooglePlace> tmpList;
    /**
     * Lets createAlerts build only one dialog at a time; each settings button clears it so a later
     * failure can show a new dialog.
     */
    private boolean areAlertsCreated = false;
    /**
     * True once an account hash exists, either from the stored file or after the picker returns;
     * onResume loads data only when it is set.
     */
    private boolean isAccountSet = false;
    private TextView noAccountChosen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isNetworkAvailable() && isGPSandNetworkEnabled()) {
                    // The location and radius are brought up to date before the call, so the
                    // request carries where the user is now.
                    currLocation = GPSManager.getCurrLocation(context);
                    updateParams();
                    Log.d("radius", params.get("radius") + "");
                    ParseCloud.callFunctionInBackground("getDataForList", params, new FunctionCallback<String>() {
                        @Override
                        public void done(String result, ParseException e) {
                            // The result is dropped when no location was known for the call.
                            // The spinner is stopped on every path so it never stays on.
                            if (e == null && currLocation != null) {
                                swipeRefreshLayout.setRefreshing(false);
                                // The trimmed server text is parsed into place objects, and a
                                // fresh adapter replaces the one the list had.
                                tmpList = ServerConnection.parseGoogleParse(result.trim());
                                ListAdapter adapter = new ListAdapter(List.this, tmpList);
                                // The wrapper makes each row expand and collapse through the
                                // toggle button id and show the view with the expandable id.
                                lv.setAdapter(new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable));
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    });
                    // The buttons appear as soon as the request is sent, not when it succeeds.
                    goToMapButton.setVisibility(View.VISIBLE);
                    categoriesButton.setVisibility(View.VISIBLE);
                } else {
                    // No connection or no location provider: an alert is shown and the spinner is
                    // stopped at once.
                    createAlerts();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        lv = (ListView) findViewById(R.id.listView);

        context = getApplicationContext();
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        isPressed = false;

        arrow = (ImageButton) findViewById(R.id.expandable_toggle_button);
        goToMapButton = (ImageButton) findViewById(R.id.mapButton);

        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title_text);
        Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue Bold.otf");

        emptyText = (TextView) findViewById(R.id.empty2);
        menu_categories = (TextView) findViewById(R.id.chosenCats);

        gpsAndNetwork = (TextView) findViewById(R.id.gpsandnetworkholder);
        gps = (TextView) findViewById(R.id.gpsholder);
        network = (TextView) findViewById(R.id.networkholder);

        gpsAndNetwork.setTypeface(myCustomFont);
        gps.setTypeface(myCustomFont);
        network.setTypeface(myCustomFont);

        noAccountChosen = (TextView) findViewById(R.id.no_account_chosen);
        noAccountChosen.setTypeface(myCustomFont);
        //set custom font
        mTitleTextView.setTypeface(myCustomFont);

        // GPSManager is handed this activity through a static field before the first location
        // lookup.
        GPSManager.context = this;
        // May be null when no fix is known yet; the coordinates are then left out of params below.
        currLocation = GPSManager.getCurrLocation(getApplicationContext());


        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);


        emptyText.setTypeface(myCustomFont);
        lv = (ListView) findViewById(R.id.listView);

        //categories and radius are inside Constans class
        if (!Constans.chosencategories.isEmpty()) {
            Log.e("chosen", "" + Constans.chosencategories.toString());
            // Categories travel as a JSON string made by Gson. When none are chosen no key is
            // added here, though a value from an earlier launch may still be in the static map.
            params.put("categories", (new Gson()).toJson(Constans.chosencategories));
        }

        // Radius is sent as text, for example 50 becomes "50".
        params.put("radius", Integer.toString(Constans.radius));

        if (currLocation != null) {
            params.put("latitude", Double.toString(currLocation.latitude));
            params.put("longitude", Double.toString(currLocation.longitude));
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading places..");
        progressDialog.setMessage("Please wait..");
        categoriesButton = (ImageView) findViewById(R.id.imageView8);
        progressDialog.setCanceledOnTouchOutside(false);
        // Category names are fetched with the params built so far. On success Constans.categories
        // is replaced with a new list of the map keys, so the names are not added twice across
        // launches; on failure only the message is logged.
        ParseCloud.callFunctionInBackground("getCategories", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {
                if (e == null) {
                    cats = Constans.getCategoriesFromServer(result);
                    Constans.categories = new ArrayList<String>();
                    Constans.categories.addAll(cats.keySet());
                    Log.d("map size", cats.size() + "");
                    updateParams();
                    Log.d("radius", params.get("radius") + "");
                } else {
                    Log.d("map size", "something went wrong" + e.getMessage());
                }
            }
        });

        getResources();


        radiusBar = (SeekBar) findViewById(R.id.radiusSlider);
        // The slider starts at the stored radius.
        radiusBar.setProgress(Constans.radius);
        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Radius never drops below 50: a drag to 20 stores 50, a drag to 120 stores 120.
                // The value is only stored here and is sent on the next updateParams.
                if (progress < 50) {
                    Constans.radius = 50;
                } else {
                    Constans.radius = progress;
                }
            }
        });


        Log.d("FilesDir", getFilesDir() + "");
        // A userMD5 file in internal storage means an account was picked on an earlier launch.
        File file = new File(getFilesDir(), "userMD5");
        if (!file.exists()) {
            // Only Google accounts are offered, and the picker is shown even when just one exists.
            // Request code 1000 is what onActivityResult checks.
            Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    true, null, null, null, null);
            startActivityForResult(googlePicker, 1000);
        } else {
            isAccountSet = true;
        }
    }

    /**
     * True when either the GPS or the network location provider is on. An exception from either
     * check leaves that flag false.
     */
    private boolean isGPSandNetworkEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        Log.d("GPS status", gps_enabled + "");
        Log.d("Network status", network_enabled + "");
        return (gps_enabled || network_enabled);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives null and so false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onResume() {
        super.onResume();
        final TextView chosenCats = (TextView) findViewById(R.id.chosenCats);
        if (chosenCats != null) {
            if (Constans.chosencategories.size() != 0 && Constans.chosencategories != null) {
                // The collection text loses its first and last characters, so "[Cafe, Bar]"
                // becomes "Cafe, Bar".
                chosenCats.setText("Chosen: "
                        + Constans.chosencategories.toString()
                        .substring(1, Constans.chosencategories.toString().length() - 1));
            } else {
                chosenCats.setText("No categories chosen");
            }
        } else {
            chosenCats.setText("No categories chosen");
        }

        Log.d("FilesDir", getFilesDir() + "");
        File file = new File(getFilesDir(), "userMD5");
        // On first launch this is set by onActivityResult once an account is picked, and loading
        // then starts here.
        if (isAccountSet) {
            // The stored hash becomes the user field of later requests through updateParams.
            Constans.testUser = FileUtils.read(this);
            // onResume also runs on return from the categories screen or system settings, so the
            // list reloads each time.
            getDataForList();
        }
        Log.d("onResume()", "called");
    }

    public void gotoMap(View view) {
        // This activity finishes before the map starts, so it leaves the back stack; the map gets
        // the current coordinates as "lat" and "long" extras.
        finish();
        Intent i = new Intent(List.this, MapsActivity.class);
        Bundle b = new Bundle();
        b.putDouble("lat", currLocation.latitude);
        b.putDouble("long", currLocation.longitude);
        i.putExtras(b);

        startActivity(i);
    }

    public void gotoCat(View view) {
        // Returning from the categories screen passes through onResume, which reloads the list
        // with the new choice.
        Intent i = new Intent(List.this, categoriesActivity.class);
        startActivity(i);
    }

    /**
     * Toggles the settings menu and refreshes the chosen-categories label. Closing saves settings
     * and reloads after the slide-out animation; opening locks the list while the menu is shown.
     */
    public void showHide(View view) {
        LinearLayout m = (LinearLayout) findViewById(R.id.menuLayout);
        final TextView chosenCats = (TextView) findViewById(R.id.chosenCats);
        if (chosenCats != null) {
            if (Constans.chosencategories.size() != 0 && Constans.chosencategories != null) {
                chosenCats.setText("Chosen: "
                        + Constans.chosencategories.toString()
                        .substring(1, Constans.chosencategories.toString().length() - 1));
            } else {
                chosenCats.setText("No categories chosen");
            }
        } else {
            chosenCats.setText("No categories chosen");
        }

        if (m.getVisibility() == View.VISIBLE) {
            // Settings are saved before the menu hides, so radius and categories picked in the
            // menu are stored.
            Constans.saveSettings(getApplicationContext());
            m.setVisibility(View.GONE);
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top);
            bottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Unlike onCreate, the categories key is always written here, even for an
                    // empty choice, and the reload starts only after the animation ends.
                    params.put("categories", (new Gson()).toJson(Constans.chosencategories));
                    Log.d("Animation end", "End");
                    getDataForList();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m.startAnimation(bottomDown);
            View b = findViewById(R.id.blackFill);
            b.setVisibility(View.INVISIBLE);
            View v = findViewById(R.id.listView);
            enableDisableView(v, true);

        } else {
            final View b = findViewById(R.id.blackFill);
            b.setVisibility(View.INVISIBLE);
            m.setVisibility(View.VISIBLE);
            // The slider is reset from Constans.radius, which may differ from where it was left: a
            // drag to 20 stored 50, so it reopens at 50.
            radiusBar.setProgress(Constans.radius);
            View v = findViewById(R.id.listView);
            // Rows cannot be tapped while the menu covers the list.
            enableDisableView(v, false);
            Animation bottomDown = AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top);
            bottomDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    b.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The dark overlay appears only after the menu has slid fully in.
                    b.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m.startAnimation(bottomDown);
        }
    }

    //enables or disables the view and all of its children
    public void enableDisableView(View view, boolean enabled) {
        // The children are visited depth first, so every nested view gets the same enabled state.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 matches the account picker request. Only the MD5 of the account name is saved, and
        // Constans.testUser is read back from the file. onResume, which follows, loads the list.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // "authAccount" is the account name extra that the account picker returns.
            String accountName = data.getStringExtra("authAccount");
            try {
                // A failure to hash or save is only printed; the stored value is read back anyway.
                FileUtils.saveFile(HashGeneratorUtils.generateMD5(accountName), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constans.testUser = FileUtils.read(this);
            Log.d("Current user hash: ", Constans.testUser);
            isAccountSet = true;
        } else {
            // On cancel or any other result, the no-account message replaces the list, and swipe
            // refresh is turned off. isAccountSet stays false, so onResume loads nothing.
            noAccountChosen.setVisibility(View.VISIBLE);
            invisibleButtons();
            swipeRefreshLayout.setEnabled(false);
            lv.setEmptyView(noAccountChosen);
        }

    }

    /**
     * Hides the empty-list text and the map and categories buttons, used while no data can be
     * loaded.
     */
    private void invisibleButtons() {
        emptyText.setVisibility(View.INVISIBLE);
        goToMapButton.setVisibility(View.INVISIBLE);
        categoriesButton.setVisibility(View.INVISIBLE);
    }


    /**
     * Loads places for the current location. It shows the progress dialog, calls getDataForList on
     * the server, and fills the list from the reply, or raises alerts when connectivity or every
     * location provider is off.
     */
    private void getDataForList() {

        Log.d("Network and GPS status", isGPSandNetworkEnabled() + "");
        if (isGPSandNetworkEnabled() && isNetworkAvailable()) {
            // The dialog opens before the location check, and every exit path below dismisses it.
            progressDialog.show();
            //getting last known position of user; with none yet, loading waits for a refresh
            if (currLocation == null)
                currLocation = GPSManager.getCurrLocation(context);
            // Still no location: loading stops with the buttons hidden, and a later swipe refresh
            // may try again.
            if (currLocation == null) {
                progressDialog.dismiss();
                invisibleButtons();
                return;
            }
            //getting data from server and putting to listView
            Log.d("coordinates: ", currLocation.latitude + ", " + currLocation.longitude);
            updateParams();
            Log.d("radius", params.get("radius") + "");
            ParseCloud.callFunctionInBackground("getDataForList", params, new FunctionCallback<String>() {
                @Override
                public void done(String result, ParseException e) {
                    if (e == null) {

                        // The empty view is set only after a good reply, so the "empty" text
                        // appears when the server returns no places.
                        lv.setEmptyView(emptyText);
                        tmpList = ServerConnection.parseGoogleParse(result.trim());
                        ListAdapter adapter = new ListAdapter(List.this, tmpList);
                        lv.setAdapter(new SlideExpandableListAdapter(adapter, R.id.expandable_toggle_button, R.id.expandable));
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                    }

                }
            });

            //turning on categories and map button
            goToMapButton.setVisibility(View.VISIBLE);
            categoriesButton.setVisibility(View.VISIBLE);
        } else {
            createAlerts();
        }

    }


    /**
     * The user field is always set. The old coordinates are removed first, so a request made
     * without a known location carries none. Radius is rewritten from Constans, for example 120
     * becomes "120".
     */
    private void updateParams() {
        params.put("user", (Constans.testUser));
        params.remove("radius");
        params.remove("latitude");
        params.remove("longitude");
        if (currLocation != null) {
            params.put("latitude", Double.toString(currLocation.latitude));
            params.put("longitude", Double.toString(currLocation.longitude));
        }
        params.put("radius", Integer.toString(Constans.radius));
    }

    /**
     * Chooses the message from the two checks. It is only called when at least one check fails, so
     * one of the three branches applies and shows its matching status text.
     */
    private void createAlerts() {
        if (!areAlertsCreated) {
            areAlertsCreated = true;
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            if (!isGPSandNetworkEnabled() && !isNetworkAvailable()) {
                gpsAndNetwork.setVisibility(View.VISIBLE);
                gps.setVisibility(View.INVISIBLE);
                network.setVisibility(View.INVISIBLE);
                dialog.setMessage("Please turn on GPS and Network");

                dialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the flag before opening settings allows a new alert once the
                        // user comes back.
                        areAlertsCreated = false;
                        Intent myIntent = new Intent(
                                android.provider.Settings.ACTION_SETTINGS);
                        startActivity(myIntent);
                    }
                });
            } else if (isGPSandNetworkEnabled() && !isNetworkAvailable()) {
                network.setVisibility(View.VISIBLE);
                gpsAndNetwork.setVisibility(View.INVISIBLE);
                gps.setVisibility(View.INVISIBLE);
                dialog.setMessage("Please turn on Network ");
                dialog.setPositiveButton("WIFI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        areAlertsCreated = false;
                        Intent myIntent = new Intent(
                                android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(myIntent);
                    }
                });
                dialog.setNegativeButton("Network", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        areAlertsCreated = false;
                        Intent myIntent = new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(myIntent);
                    }
                });

            } else if (!isGPSandNetworkEnabled() && isNetworkAvailable()) {
                gps.setVisibility(View.VISIBLE);
                network.setVisibility(View.INVISIBLE);
                gpsAndNetwork.setVisibility(View.INVISIBLE);
                // With only GPS off, the GPS notice becomes the list's empty view.
                lv.setEmptyView(gps);
                dialog.setMessage("Please turn on GPS. ");
                dialog.setNeutralButton("GPS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        areAlertsCreated = false;
                        Intent myIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                });

            }
            // The map and categories buttons stay hidden while the alert is up.
            invisibleButtons();
            dialog.show();
        }
    }

    @Override
    public void onRefresh() {
    }


}
