/*
 * Adapts a list of places to a grid pager. Each distinct place becomes one row with a name page
 * and a rate page. Row backgrounds come from an image map keyed by place id, which
 * updateListOfImages fills as images arrive; a placeholder is shown until then. updateRateFragment
 * swaps a row's rate page for a new fragment. getItemPosition and getFragmentId then make the
 * pager drop the old page and show the new one.
 */
package com.cydania.zpimyplaces;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class MyGridPagerAdapter extends FragmentGridPagerAdapter{

    private final Context context;
    /**
     * Kept in the order the places first appeared; each Row has exactly two columns.
     */
    private List<Row> rows;
    /**
     * Row i's place sits at index i; there are 20 slots, matching the 20 rows refreshed in
     * updateListOfImages and the pager's off-screen count.
     */
    private GooglePlace[] arrayOfPlaces;
    /**
     * Maps a place id to its decoded background; one entry per id, the first image wins.
     */
    private HashMap<String, Drawable> images;
    private boolean isRound;


    public MyGridPagerAdapter(Context ctx, FragmentManager fm,
                              CopyOnWriteArrayList<GooglePlace> listOfPlaces, boolean isRound) {
        super(fm);
        context = ctx;
        rows = new ArrayList<>();
        // Filters repeated places by GooglePlace's own equality, so a place sent twice gets one
        // row.
        CopyOnWriteArraySet<GooglePlace> setOfPlaces = new CopyOnWriteArraySet<>();
        arrayOfPlaces = new GooglePlace[20];

        this.isRound = isRound;

        int placeIndex = 0;
        for(GooglePlace place : listOfPlaces) {
            if(setOfPlaces.add(place)) {
                rows.add(new Row(
                    PlaceFragment.newInstance(place.getName(), place.categoriesToString(), isRound),
                    RateFragment.newInstance(place.getId(), place.getNumberOfLikes(),
                            place.getNumberOfDislikes(), place.getEvaluated(), ctx, isRound)));
                // placeIndex only advances for places that got a row, so it matches the row index.
                arrayOfPlaces[placeIndex] = place;
                ++placeIndex;
            }
        }
    }

    public MyGridPagerAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        context = ctx;
        rows = new ArrayList<>();
        images = new HashMap<>();
    }

    public void updateListOfImages(Bundle imageBundle) {

        String imageURL = imageBundle.getString("url");
        byte[] imageByteArray = imageBundle.getByteArray("image");

        // Created lazily because the main constructor never sets it.
        if(images == null)
            images = new HashMap<>();

        // An image for an id already in the map is ignored, so a later image never replaces the
        // first one.
        if(imageByteArray != null && !images.containsKey(imageURL)) {
            try {
                Log.w("MyGridPagerAdapter", "setting image: " + imageURL);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                Drawable image = new BitmapDrawable(context.getResources(), bitmap);
                images.put(imageURL, image);
            } catch (OutOfMemoryError ex) {
                Log.w("MyGridPagerAdapter", "Rozmiar mapy zdjęć: " + images.size());
                ex.printStackTrace();
            }
        } else {
            Log.e("MyGridPagerAdapter", "?? update NULL ??");
        }

        // Asks rows 0 to 19 to redraw their backgrounds, so a new image shows on whichever row
        // owns it.
        for(int i=0; i<20; ++i)
            notifyPageBackgroundChanged(i, 0);

        Log.i("MyGridPagerAdapter", "Size of map: " + images.size());
    }

    @Override
    public Fragment getFragment(int row, int col) {
        Row adapterRow = rows.get(row);
        return adapterRow.getColumn(col);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount(int i) {
        return rows.get(i).getColumnCount();
    }

    @Override
    public Drawable getBackgroundForRow(int row) {

        // The background is looked up by the place's id, the same value DataListener sends as
        // "url".
        String currentRowId = arrayOfPlaces[row].getId();
        Drawable drawable;

        if(currentRowId != null && images != null) {
            Drawable temp = images.get(currentRowId);
            // Rows whose image hasn't arrived, or failed to decode, get the placeholder.
            drawable = (temp != null) ? images.get(currentRowId) :
                    context.getResources().getDrawable(R.drawable.place_holder);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.place_holder);
        }

        return drawable;
    }

    /**
     * A rate page replaced by updateRate is no longer in any row, so the pager drops it and asks
     * for the page again.
     */
    @Override
    public Point getItemPosition(Object object) {
        for (Row row : rows)
            if (row.columns.contains(object))
                return POSITION_UNCHANGED;
        return POSITION_NONE;
    }

    /**
     * The pager keeps pages under a tag made from this id, so the id follows the fragment: a
     * replaced page gets a new tag and the pager does not find the old fragment under it.
     */
    @Override
    protected long getFragmentId(int row, int column) {
        return getFragment(row, column).hashCode();
    }

    public void updateRateFragment(GooglePlace place) {

        Log.i("MyGridPagerAdapter", "updateRateFragment: " + place.getId());

        // Scans the rows in order and updates only the first with a matching place id.
        for(int i=0; i<rows.size(); ++i) {

            Log.i("MyGridPagerAdapter", "in for loop: " + rows.get(i).getPlaceId());

            if(rows.get(i).getPlaceId().equals(place.getId())) {
                Log.i("MyGridPagerAdapter", "in if-statement");
                rows.get(i).updateRate(place.getId(),
                        place.getNumberOfLikes(),
                        place.getNumberOfDislikes(),
                        place.getEvaluated());
                break;

            }
        }
    }

    /**
     * Column 0 is the place page and column 1 the rate page; getPlaceId and updateRate depend on
     * that order.
     */
    private class Row {

        final ArrayList<Fragment> columns = new ArrayList<>();

        public Row(PlaceFragment placeFragment, RateFragment rateFragment) {
            add(placeFragment);
            add(rateFragment);
        }

        public void add(Fragment f) {
            columns.add(f);
        }

        public Fragment getColumn(int i) {
            return columns.get(i);
        }

        public int getColumnCount() {
            return columns.size();
        }

        public String getPlaceId() {
            RateFragment rf = (RateFragment) columns.get(1);
            return rf.getPlaceId();
        }

        public  void updateRate(String placeId, int numberOfLikes, int numberOfDislikes, int evaluated) {
            // A new fragment replaces the old one. This gives it a new hash and so a new page id,
            // and it lets getItemPosition report the old one as gone.
            columns.set(1, RateFragment.newInstance(placeId, numberOfLikes,
                    numberOfDislikes, evaluated,
                    MyGridPagerAdapter.this.context, MyGridPagerAdapter.this.isRound));
            // Triggers the pager to call getItemPosition for its current pages.
            notifyDataSetChanged();
        }
    }
}
