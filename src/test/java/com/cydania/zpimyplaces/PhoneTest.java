/*
 * Exercises the phone list screen List through Host. It covers the first start and later starts
 * with the account hash in the userMD5 file, and a cancelled account picker. It also covers row
 * expansion with like, dislike and favourite votes, pull-to-refresh after the user moves, starting
 * without a fix, and the progress dialogs of failed votes. The remaining tests cover the dialogs
 * for disabled GPS or network, the settings menu and ParseUtils.getDataForList. Expected counts
 * such as 5, 3 and 2 are how many places the test data gives for each position, radius and filter.
 */
package com.cydania.zpimyplaces;

import static com.cydania.zpimyplaces.PhoneApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PhoneTest extends AppTest {

    @Test
    public void firstStartStoresTheAccountHashAndListsNearbyPlaces() throws Exception {
        List list = loadedList();
        // The stored id must be the MD5 of the account, both in the userMD5 file and in
        // Constans.testUser.
        String md5 = HashGeneratorUtils.generateMD5(account);
        assertEquals(md5, FileUtils.read(list));
        assertEquals(md5, Constans.testUser);
        ListView lv = (ListView) list.findViewById(R.id.listView);
        assertEquals(5, lv.getCount());
        // Row 3 exists because loadedList already laid the list out. Its category text follows the
        // comma-joined format of categoriesToString.
        View row = lv.getChildAt(3);
        assertEquals("Klub Nocny Odra", text(row, R.id.textView));
        assertEquals("ul. Ruska 30, Wrocław", text(row, R.id.adres));
        assertEquals("Nightlife, Food", text(row, R.id.category));
        // Categories arrive separately from the places, so the test waits until all four are
        // known.
        await(() -> Constans.categories.size() == 4);
        assertTrue(Constans.categories.containsAll(Arrays.asList("Food", "Culture", "Nightlife", "Shopping")));
    }

    @Test
    public void cancelledPickerShowsNoAccountAndStopsRefresh() throws Exception {
        // A null account must leave no userMD5 file, since FileUtils.read returns null when the
        // file cannot be opened.
        List list = Host.startPhone(null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_account_chosen).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.mapButton).getVisibility());
        assertFalse(list.findViewById(R.id.activity_main_swipe_refresh_layout).isEnabled());
        assertNull(FileUtils.read(list));
    }

    @Test
    public void laterStartLoadsWithoutThePicker() throws Exception {
        // Writing the file first must make List skip the picker: no activity is started. The
        // stored text is then used as the user id exactly as written, without hashing.
        FileUtils.saveFile("stored", RuntimeEnvironment.getApplication());
        List list = Robolectric.buildActivity(List.class).setup().get();
        assertNull(shadowOf(list).getNextStartedActivity());
        ListView lv = (ListView) list.findViewById(R.id.listView);
        assertTrue(await(() -> lv.getCount() == 5));
        assertEquals("stored", Constans.testUser);
    }

    @Test
    public void rowToggleOpensActionsAndVotesUpdateTheRow() throws Exception {
        ListView lv = (ListView) loadedList().findViewById(R.id.listView);
        View row = lv.getChildAt(0);
        View part = row.findViewById(R.id.expandable);
        assertEquals(View.GONE, part.getVisibility());
        row.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, part.getVisibility());

        GooglePlace before = (GooglePlace) lv.getItemAtPosition(0);
        // The like is applied later. The test waits until the adapter's item reports evaluated 1,
        // then lays the list out again and takes row 0 afresh.
        row.findViewById(R.id.likebutton).performClick();
        assertTrue(await(() -> ((GooglePlace) lv.getItemAtPosition(0)).getEvaluated() == 1));
        layout(lv);
        row = lv.getChildAt(0);
        // The rating must read likes plus one over unchanged dislikes; for example, 2/1 becomes
        // 3/1. After voting, the like button is disabled and the favourite button is visible.
        assertEquals((before.getNumberOfLikes() + 1) + "/" + before.getNumberOfDislikes(),
                text(row, R.id.myTextProgress));
        assertFalse(row.findViewById(R.id.likebutton).isEnabled());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageButton).getVisibility());

        row.findViewById(R.id.imageButton).performClick();
        assertTrue(await(() -> ((GooglePlace) lv.getItemAtPosition(0)).isFavourite()));

        layout(lv);
        // Switching to dislike moves the vote: likes return to the starting count and dislikes
        // rise by one.
        lv.getChildAt(0).findViewById(R.id.dislikeButton).performClick();
        assertTrue(await(() -> ((GooglePlace) lv.getItemAtPosition(0)).getEvaluated() == -1));
        GooglePlace after = (GooglePlace) lv.getItemAtPosition(0);
        assertEquals(before.getNumberOfLikes(), after.getNumberOfLikes());
        assertEquals(before.getNumberOfDislikes() + 1, after.getNumberOfDislikes());

        // The same toggle hides the expandable part again.
        row.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.GONE, part.getVisibility());
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection so a test can trigger a refresh
     * without a swipe gesture. This depends on that field name.
     */
    static SwipeRefreshLayout.OnRefreshListener refresh(List list) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(list.findViewById(R.id.activity_main_swipe_refresh_layout));
    }

    @Test
    public void pullToRefreshReloadsWhereTheUserIsNow() throws Exception {
        List list = loadedList();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        // Moves the fix before refreshing. The refresh must query around the new position, where 2
        // places are expected.
        Host.fix(51.1180, 17.0480);
        // Keeps the current adapter so the wait can tell when a new one has replaced it.
        Object first = lv.getAdapter();
        refresh(list).onRefresh();
        assertTrue(await(() -> lv.getAdapter() != first));
        assertEquals(2, lv.getCount());
    }

    @Test
    public void withoutAFixYetTheListWaitsForARefresh() throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With no last known location from either provider, GPSManager returns null. The screen
        // must then show no progress dialog and keep the map button hidden.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        List list = Host.startPhone(account);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.mapButton).getVisibility());
        // Once a fix exists, a manual refresh must load the 5 places and show the map button.
        Host.fix(LAT, LNG);
        refresh(list).onRefresh();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        assertTrue(await(() -> lv.getCount() == 5));
        assertEquals(View.VISIBLE, list.findViewById(R.id.mapButton).getVisibility());
    }

    @Test
    public void failedVoteCallsCloseTheirProgressDialog() throws Exception {
        List list = loadedList();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        java.util.List<GooglePlace> unknown = new ArrayList<GooglePlace>();
        // An id unknown to the server makes every vote call fail. The JSON uses unquoted keys and
        // single quotes, which org.json parses leniently.
        unknown.add(GooglePlace.JSON("{id: 'none', name: 'A', latitude: 0, longitude: 0}"));
        lv.setAdapter(new SlideExpandableListAdapter(new ListAdapter(list, unknown),
                R.id.expandable_toggle_button, R.id.expandable));
        layout(lv);
        // For like, dislike and favourite in turn, a click must open a progress dialog, and the
        // failure must close it.
        for (int button : new int[] {R.id.likebutton, R.id.dislikeButton, R.id.imageButton}) {
            lv.getChildAt(0).findViewById(button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(await(() -> !dialog.isShowing()));
        }
    }

    @Test
    public void missingProviderOrNetworkShowsTheMatchingDialog() throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Three starts cover the three messages. First both location providers are off, then the
        // network connection is removed as well, then GPS is turned back on with still no network.
        // The expected messages include their trailing spaces.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        List list = Host.startPhone(account);
        assertEquals("Please turn on GPS. ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.gpsholder).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.mapButton).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(null);
        list = Host.startPhone(account);
        assertEquals("Please turn on GPS and Network",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.gpsandnetworkholder).getVisibility());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        list = Host.startPhone(account);
        assertEquals("Please turn on Network ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.networkholder).getVisibility());
    }

    @Test
    public void closingTheMenuSavesTheSettingsAndReloads() throws Exception {
        List list = loadedList();
        ListView lv = (ListView) list.findViewById(R.id.listView);
        // Adding Culture before the menu opens checks that the menu reads the shared list.
        Constans.chosencategories.add("Culture");
        list.showHide(null);
        assertEquals(View.VISIBLE, list.findViewById(R.id.menuLayout).getVisibility());
        assertEquals("Chosen: Culture", ((android.widget.TextView) list.findViewById(R.id.chosenCats)).getText().toString());
        SeekBar radius = (SeekBar) list.findViewById(R.id.radiusSlider);
        // Progress 20 must give a radius of 50, and progress 3000 must give 3000.
        radius.setProgress(20);
        assertEquals(50, Constans.radius);
        radius.setProgress(3000);
        // Closing the menu must write radius 3000 to the settings preferences and reload with the
        // new radius and the Culture filter, giving 3 places.
        list.showHide(null);
        assertEquals(View.GONE, list.findViewById(R.id.menuLayout).getVisibility());
        assertEquals(3000, list.getSharedPreferences("settings", Activity.MODE_PRIVATE).getInt("radius", 0));
        assertTrue(await(() -> lv.getCount() == 3));
    }

    @Test
    public void parseUtilsFillsAListView() throws Exception {
        List list = loadedList();
        ListView other = new ListView(list);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("latitude", "51.11");
        params.put("longitude", "17.032");
        params.put("radius", "300");
        // Calls the loader directly with string parameters and another ListView. The third item in
        // that list must be place p3.
        ParseUtils.getDataForList(list, other, ParseUtils.GET_DATA_FOR_LIST, params);
        assertTrue(await(() -> other.getCount() == 3));
        assertEquals("p3", ((GooglePlace) other.getItemAtPosition(2)).getId());
    }
}
