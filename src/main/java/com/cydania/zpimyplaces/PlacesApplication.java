/*
 * At process start, connects the Parse SDK with the id, key and server from string resources, then
 * restores the saved radius and chosen categories before any activity is created.
 */
package com.cydania.zpimyplaces;

import android.app.Application;

import com.parse.Parse;

public class PlacesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server))
                .build());
        Constans.loadSettings(this);
    }
}
