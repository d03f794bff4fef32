// Stand-in for Google Play services' Wearable DataMapItem: a DataItem read as a DataMap (a copy).
package com.google.android.gms.wearable;

public class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(new DataMap(item.dataMap));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
