/*
 * Base for the Robolectric tests. Before each test it resets the static state in Constans,
 * List.params and GPSManager, marks Play Services available, starts Host's server and puts the
 * device at LAT/LNG. Each run gets an account name unique by nanoTime, and Parse is reset after
 * every test. Helpers wait on conditions and lay views out so their children exist.
 */
package com.cydania.zpimyplaces;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The device with the stand-in server and a fix at the data's centre; a new account each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final double LAT = 51.1100, LNG = 17.0320;
    String account;

    @Before
    public void startDevice() {
        // Static fields outlive a single test. Without these resets, one test's choices would leak
        // into the next.
        Constans.categories = new ArrayList<String>();
        Constans.chosencategories = new ArrayList<String>();
        Constans.radius = 1000;
        List.params.clear();
        GPSManager.context = null;
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        Host.startServer();
        Host.device(LAT, LNG);
        account = "user" + System.nanoTime() + "@example.com";
    }

    @After
    public void resetParse() throws Exception {
        Host.resetParse();
    }

    /**
     * Passes the condition to Host.runUntil with a limit of 15000 and returns its result. Callers
     * that ignore the result just wait.
     */
    static boolean await(Callable<Boolean> done) throws Exception {
        return Host.runUntil(done, 15000);
    }

    /** The phone app started with a new account, once its list has loaded. */
    List loadedList() throws Exception {
        List list = Host.startPhone(account);
        ListView lv = (ListView) list.findViewById(R.id.listView);
        await(() -> lv.getAdapter() != null);
        layout(lv);
        return list;
    }

    /**
     * A ListView creates child rows only during layout, so tests call this before using
     * getChildAt.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 3000);
    }

}
