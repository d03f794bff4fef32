/*
 * Drives MapsActivity, either reached from the list screen or started directly with lat and long
 * extras. It checks the markers, the info window, refreshes, the current-position marker and
 * camera centring. The tests read the activity's fields directly (places, marks, markedPlaces,
 * currentVisible, currMarker, shown, currLocation). They wait on these with await, because loading
 * completes after setup returns.
 */
package com.cydania.zpimyplaces;

import static com.cydania.zpimyplaces.PhoneApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MapsTest extends AppTest {

    static SupportMapFragment fragment(MapsActivity map) {
        return (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    @Test
    public void mapShowsThePlacesOfTheVisibleRegionAndTheirInfoWindow() throws Exception {
        List list = loadedList();
        list.gotoMap(null);
        // gotoMap finishes the list screen, and the map activity is built from the intent it
        // started.
        assertTrue(list.isFinishing());
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> !map.marks.isEmpty()));
        GoogleMap gm = fragment(map).getMap();
        // The camera must start on the device's fix.
        assertEquals(LAT, gm.getCameraPosition().target.latitude, 1e-9);
        assertEquals(map.places.size(), map.marks.size());
        // Every loaded place must lie between the visible region's left and right longitudes.
        for (GooglePlace p : map.places) {
            assertTrue(p.getLongitude() >= map.currentVisible.nearLeft.longitude
                    && p.getLongitude() <= map.currentVisible.farRight.longitude);
        }

        Marker m = map.marks.get(0);
        GooglePlace p = map.markedPlaces.get(m);
        m.showInfoWindow();
        View surface = fragment(map).getView();
        // The info window must show the upper-cased name, the address and the likes/dislikes
        // rating of the place behind the first marker.
        assertEquals(p.getName().toUpperCase(), text(surface, R.id.infoTitle));
        assertEquals(p.getAddress(), text(surface, R.id.infoAddress));
        assertEquals(p.getRating(), text(surface, R.id.likedisliketext));

        // A refresh keeps the selected marker and its window.
        map.getPlaces();
        // While a marker is selected, a refresh keeps it alongside the new markers, so there is
        // one marker more than there are places.
        assertTrue(await(() -> map.marks.size() == map.places.size() + 1));
        assertTrue(map.marks.contains(m) && m.isInfoWindowShown());

        // Clicking the map surface closes the window and clears the selection. After that, the
        // next refresh must drop the old marker.
        surface.performClick();
        assertFalse(map.shown);
        assertNull(map.currMarker);
        map.getPlaces();
        assertTrue(await(() -> !map.marks.contains(m)));
    }

    @Test
    public void withoutPlayServicesTheMapScreenStillRuns() throws Exception {
        // With Play Services missing, the screen must still be created, centred, paused and
        // resumed without throwing. Reaching the end is the whole check.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        ActivityController<MapsActivity> c = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra("lat", LAT).putExtra("long", LNG)).setup();
        // A condition that is never true just lets queued work run for the limit of 300.
        Host.runUntil(() -> false, 300);
        c.get().centView(null);
        c.pause().resume();
    }

    @Test
    public void fixOver20MetresMovesTheCurrentPositionMarker() throws Exception {
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class,
                new Intent().putExtra("lat", LAT).putExtra("long", LNG)).setup().get();
        assertTrue(await(() -> map.currentLocationMarker != null));
        // 0.0001 degrees of latitude is about 11 m, under the 20 m threshold, so currLocation must
        // stay at LAT.
        Host.fix(LAT + 0.0001, LNG);
        Host.runUntil(() -> false, 300);
        assertEquals(LAT, map.currLocation.latitude, 0);

        // 0.001 degrees is about 111 m, over the threshold, so both currLocation and the marker
        // move to the new fix.
        Host.fix(LAT + 0.001, LNG);
        assertTrue(await(() -> map.currLocation.latitude != LAT));
        assertEquals(LAT + 0.001, map.currentLocationMarker.getPosition().latitude, 1e-9);

        GoogleMap gm = fragment(map).getMap();
        // Moves the camera away to check that centView brings it back to the latest fix.
        gm.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(50, 19)));
        map.centView(null);
        assertEquals(LAT + 0.001, gm.getCameraPosition().target.latitude, 1e-9);

        map.gotoList(null);
        assertTrue(map.isFinishing());
        // gotoList finishes the map and starts List.
        assertEquals(List.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }
}
