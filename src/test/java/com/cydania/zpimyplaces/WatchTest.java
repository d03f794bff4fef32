/*
 * Runs the watch activity ListWearActivity against the phone side through Host's listeners.
 * Places, images and ratings must reach the GridViewPager, with one row per place and, in each
 * row, a place page and a rate page. The watch helper starts the listeners, optionally loads the
 * phone list and records each controller. After the test, closeWatches stops and destroys every
 * recorded watch and restores the Wearable connection. Other tests cover the status messages,
 * layout on a round screen, broadcasts arriving after stop, unreadable images and senders without
 * Play Services.
 */
package com.cydania.zpimyplaces;

import static com.cydania.zpimyplaces.PhoneApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.view.GridViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchTest extends AppTest {

    /**
     * Every watch built in a test is kept here so closeWatches can tear it down.
     */
    private final ArrayList<ActivityController<ListWearActivity>> watches = new ArrayList<>();

    @After
    public void closeWatches() {
        // Restores the connection before teardown, because a test may have turned it off.
        Wearable.setConnected(true);
        for (ActivityController<ListWearActivity> c : watches) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Starts Host's listeners first, then the phone list if requested, and only then builds the
     * watch.
     */
    ListWearActivity watch(boolean phoneAppRunning) throws Exception {
        Host.startListeners();
        if (phoneAppRunning) {
            loadedList();
        }
        watches.add(Robolectric.buildActivity(ListWearActivity.class).setup());
        return watches.get(watches.size() - 1).get();
    }

    static GridViewPager shownPager(ListWearActivity watch) throws Exception {
        GridViewPager pager = (GridViewPager) watch.findViewById(R.id.pager);
        // Fails the test unless the pager becomes visible within the await limit.
        assertTrue(await(() -> pager.getVisibility() == View.VISIBLE));
        return pager;
    }

    static String info(ListWearActivity watch) throws Exception {
        TextView info = (TextView) watch.findViewById(R.id.textInfo);
        // Waits for the info text to leave its Loading state. The text is returned even if the
        // wait runs out.
        await(() -> info.getVisibility() == View.VISIBLE && !info.getText().toString().startsWith("Loading"));
        return info.getText().toString();
    }

    @Test
    public void watchShowsThePhonesPlacesWithTheirImages() throws Exception {
        GridViewPager pager = shownPager(watch(true));
        assertEquals(5, pager.getAdapter().getRowCount());
        // setCurrentItem takes row and column. Column 0 shows the place page and column 1 the
        // rating page.
        pager.setCurrentItem(3, 0);
        assertEquals("Klub Nocny Odra", text(pager, R.id.tvPlaceName));
        assertEquals("Nightlife, Food", text(pager, R.id.tvPlaceCategory));
        // On a rectangular screen the place block sits at the bottom. The round-screen test
        // expects it centred instead.
        assertEquals(Gravity.BOTTOM, placeGravity(pager));
        pager.setCurrentItem(3, 1);
        assertEquals("0/0", text(pager, R.id.ratioText));
        // Images arrive after the places, so the test waits until row 0's background has its
        // decoded width.
        assertTrue(await(() -> ((BitmapDrawable) pager.getAdapter().getBackgroundForRow(0)).getBitmap().getWidth() == 64));
        assertEquals(48, ((BitmapDrawable) pager.getAdapter().getBackgroundForRow(2)).getBitmap().getWidth());
    }

    @Test
    public void likeOnTheWatchComesBackAsTheRowsNewRatePage() throws Exception {
        ListWearActivity watch = watch(true);
        GridViewPager pager = shownPager(watch);
        pager.setCurrentItem(1, 1);
        String[] before = text(pager, R.id.ratioText).split("/");
        // A like made on the watch travels to the phone and back. The rate page must then show
        // likes one higher; for example, 3/1 becomes 4/1.
        pager.findViewById(R.id.likeImage).performClick();
        String after = (Integer.parseInt(before[0]) + 1) + "/" + before[1];
        assertTrue(await(() -> text(pager, R.id.ratioText).equals(after)));
    }

    @Test
    public void watchTellsWhatKeepsThePlacesAway() throws Exception {
        // Three starts cover the three messages. First no phone is connected, then the phone is
        // connected without the app running. Last, the app runs with a fix one degree further
        // north, where no places are found.
        Wearable.setConnected(false);
        ListWearActivity watch = watch(false);
        assertEquals(watch.getString(R.string.no_phone_connected), info(watch));

        Wearable.setConnected(true);
        watch = watch(false);
        assertEquals(watch.getString(R.string.app_not_running), info(watch));

        Host.fix(LAT + 1, LNG);
        watch = watch(true);
        assertEquals(watch.getString(R.string.no_places), info(watch));
    }

    @Test
    @Config(qualifiers = "round")
    public void roundScreenKeepsTheLayoutsSpacing() throws Exception {
        GridViewPager pager = shownPager(watch(true));
        assertEquals(Gravity.CENTER, placeGravity(pager));
        pager.setCurrentItem(0, 1);
        assertEquals(60, pager.findViewById(R.id.linearRateFragment).getPaddingTop());
    }

    /**
     * Returns the FrameLayout gravity of the place block on the current page.
     */
    static int placeGravity(GridViewPager pager) {
        return ((FrameLayout.LayoutParams) pager.findViewById(R.id.linearPlaceFragment).getLayoutParams()).gravity;
    }

    @Test
    public void placesAndRatingsTheWatchCantShowAreDropped() throws Exception {
        // Sends a rated place while the watch runs and again after it stops, plus a response_data
        // intent carrying only a rated place. The test passes if none of these throws.
        ActivityController<ListWearActivity> c = Robolectric.buildActivity(ListWearActivity.class).setup();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(c.get());
        GooglePlace place = GooglePlace.JSON("{id: 'p1', name: 'A', latitude: 0, longitude: 0}");
        Intent rated = new Intent("response_rated_place").putExtra("rated_place", place);
        broadcasts.sendBroadcastSync(rated);
        c.pause().stop();
        broadcasts.sendBroadcastSync(new Intent("response_data").putExtra("rated_place", place));
        broadcasts.sendBroadcastSync(rated);
        c.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageThatCantBeReadIsSkipped() throws Exception {
        // An asset whose bytes cannot be decoded must be skipped without crashing the listener.
        // NATIVE graphics make the bitmap decoding real.
        Host.startListeners();
        PutDataMapRequest image = PutDataMapRequest.create("/image/p1");
        image.getDataMap().putString("place_id", "p1");
        image.getDataMap().putAsset("image_asset", Asset.createFromBytes(new byte[] {1, 2, 3}));
        Wearable.DataApi.putDataItem(null, image.asPutDataRequest());
        Host.runUntil(() -> false, 1000);
    }

    @Test
    public void withoutPlayServicesTheSendersGiveUp() throws Exception {
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        SendDataToPhone toPhone = Robolectric.buildService(SendDataToPhone.class).create().get();
        SendDataToWear toWear = Robolectric.buildService(SendDataToWear.class).create().get();
        // The senders run on a daemon thread, so a hang cannot keep the JVM alive. The join limit
        // and the isAlive check require both senders to return when Play Services are missing.
        Thread sender = new Thread(() -> {
            toPhone.onHandleIntent(new Intent("give_list"));
            toWear.onHandleIntent(new Intent("send_list_and_images"));
        });
        sender.setDaemon(true);
        sender.start();
        sender.join(5000);
        assertFalse(sender.isAlive());
    }

    @Test
    public void pagerKeepsOneRowPerPlace() throws Exception {
        Activity watch = Robolectric.buildActivity(Activity.class).setup().get();
        GooglePlace place = GooglePlace.JSON("{id: 'p1', name: 'A', latitude: 0, longitude: 0}");
        CopyOnWriteArrayList<GooglePlace> places = new CopyOnWriteArrayList<GooglePlace>();
        places.add(place);
        // Both places have id p1, so GooglePlace.equals treats them as the same place. The adapter
        // must end with a single row.
        places.add(GooglePlace.JSON("{id: 'p1', name: 'B', latitude: 0, longitude: 0}"));
        assertEquals(1, new MyGridPagerAdapter(watch, watch.getFragmentManager(), places, false).getRowCount());
    }
}
