// Stand-in for Google Play services' Wearable DataMap: typed key/value pairs of a data item.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every value shares one untyped map, so a getter on a key of another type throws
 * ClassCastException, where the real DataMap returns the default.
 */
public class DataMap {
    private final HashMap<String, Object> values;

    public DataMap() {
        values = new HashMap<String, Object>();
    }

    DataMap(DataMap source) {
        values = new HashMap<String, Object>(source.values);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Integer value = (Integer) values.get(key);
        return value == null ? 0 : value;
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        values.put(key, value == null ? null : new ArrayList<String>(value));
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        return (ArrayList<String>) values.get(key);
    }

    public void putAsset(String key, Asset value) {
        values.put(key, value);
    }

    public Asset getAsset(String key) {
        return (Asset) values.get(key);
    }
}
