package com.cydania.zpimyplaces;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * Settings shared by the phone screens: known and chosen categories, search radius in metres and
 * the user's MD5 id.
 */
public class Constans {
    public static ArrayList<String> categories = new ArrayList<String>();
    public static ArrayList<String> chosencategories = new ArrayList<String>();
    public static int radius = 1000;
    public static String testUser;

    private static final String PREFS = "settings";

    public static void saveSettings(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("radius", radius)
                .putString("chosencategories", new Gson().toJson(chosencategories))
                .apply();
    }

    public static void loadSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        radius = prefs.getInt("radius", radius);
        String chosen = prefs.getString("chosencategories", null);
        if (chosen != null) {
            chosencategories = new Gson().fromJson(chosen, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    /**
     * The getCategories result: each category name mapped to its list of strings, in server order.
     */
    public static Map<String, java.util.List<String>> getCategoriesFromServer(String result) {
        return new Gson().fromJson(result, new TypeToken<Map<String, java.util.List<String>>>() {
        }.getType());
    }
}
