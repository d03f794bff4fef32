/*
 * Models one place record. fromJSON reads one JSON object into a new instance; JSON wraps it for a
 * single string, and ServerConnection calls it for each element of an array. The public
 * constructor takes fields directly and leaves address, coordinates and favourite at their
 * defaults. Getters expose the fields, and getRating and categoriesToString format them for
 * display. Equality and hashing look only at id, so records with one id but different names count
 * as one place.
 */
package com.cydania.zpimyplaces;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One place as the cloud returns it. Serializable because it travels in intent extras; equal by id.
 */
public class GooglePlace implements Serializable {
    private String id;
    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private ArrayList<String> categories;
    private int numberOfLikes;
    private int numberOfDislikes;
    private int evaluated;
    private boolean favourite;
    private String imageURL;

    /**
     * Only fromJSON uses this constructor, filling the fields one by one afterwards.
     */
    private GooglePlace() {
    }

    public GooglePlace(String id, String imageURL, String name, ArrayList<String> categories,
                       int numberOfLikes, int numberOfDislikes, int evaluated) {
        this.id = id;
        this.imageURL = imageURL;
        this.name = name;
        // The caller's list is stored without copying, so the caller's later changes to it show
        // here.
        this.categories = categories;
        this.numberOfLikes = numberOfLikes;
        this.numberOfDislikes = numberOfDislikes;
        this.evaluated = evaluated;
    }

    public static GooglePlace JSON(String json) throws JSONException {
        return fromJSON(new JSONObject(json));
    }

    // Shared with ServerConnection, which parses arrays of these objects.
    static GooglePlace fromJSON(JSONObject o) throws JSONException {
        GooglePlace p = new GooglePlace();
        // id, name, latitude and longitude are required. getString and getDouble throw
        // JSONException when a key is absent, which fails the whole parse.
        p.id = o.getString("id");
        p.name = o.getString("name");
        // Optional fields use opt calls, which give an empty string, 0 or false when absent. For
        // example, a record without imageURL gets "" as its URL.
        p.address = o.optString("address");
        p.latitude = o.getDouble("latitude");
        p.longitude = o.getDouble("longitude");
        // categories is never null after parsing. A missing value, or one that is not an array,
        // makes optJSONArray return null, and the loop then adds nothing.
        p.categories = new ArrayList<String>();
        JSONArray cats = o.optJSONArray("categories");
        for (int i = 0; cats != null && i < cats.length(); i++) {
            p.categories.add(cats.getString(i));
        }
        p.numberOfLikes = o.optInt("likes");
        p.numberOfDislikes = o.optInt("dislikes");
        p.evaluated = o.optInt("evaluated");
        p.favourite = o.optBoolean("favourite");
        p.imageURL = o.optString("imageURL");
        return p;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public int getNumberOfDislikes() {
        return numberOfDislikes;
    }

    /** 1 liked, -1 disliked, 0 not rated by this user. */
    public int getEvaluated() {
        return evaluated;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public String getImageURL() {
        return imageURL;
    }

    /** "likes/dislikes", e.g. "3/1". */
    public String getRating() {
        return numberOfLikes + "/" + numberOfDislikes;
    }

    /** e.g. "Food, Culture". */
    public String categoriesToString() {
        return TextUtils.join(", ", categories);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. On the fromJSON path
        // getString never yields a null id.
        return o instanceof GooglePlace && id.equals(((GooglePlace) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes only id so that it agrees with equals, and hash-based collections keep one entry
        // per id.
        return id.hashCode();
    }
}
