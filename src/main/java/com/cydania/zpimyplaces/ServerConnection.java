package com.cydania.zpimyplaces;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class ServerConnection {

    /**
     * Parses the cloud's JSON array of places. On bad JSON the places parsed so far are returned.
     */
    public static ArrayList<GooglePlace> parseGoogleParse(String json) {
        ArrayList<GooglePlace> places = new ArrayList<GooglePlace>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                places.add(GooglePlace.fromJSON(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return places;
    }
}
