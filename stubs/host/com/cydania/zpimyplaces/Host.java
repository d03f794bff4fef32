// Stand-in for the Android device's part, with Robolectric as the device: it gives the device a
// network and a location fix, brings up the stand-in Parse server, starts the services that the
// app asks Android to start and runs the main looper while the app works.
package com.cydania.zpimyplaces;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import parseserver.CloudServer;

public final class Host {
    private static int startId;
    private static int fixes;

    private Host() {
    }

    /** The stand-in Parse server, at the address of the string resource parse_server. */
    public static void startServer() {
        CloudServer.start(1337);
    }

    /** The server and the device of a start, with -Dlat and -Dlng as the fix; returns -Daccount. */
    public static String startFromCommandLine() {
        startServer();
        device(Double.parseDouble(System.getProperty("lat", "51.1100")),
                Double.parseDouble(System.getProperty("lng", "17.0320")));
        return System.getProperty("account", "someone@example.com");
    }

    /** Location on, permissions granted and (lat, lng) the device's last fix. */
    public static void device(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION,
                permission.ACCESS_COARSE_LOCATION, permission.GET_ACCOUNTS);
        LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        fix(lat, lng);
    }

    /** A new location fix, delivered to whoever listens for one. */
    public static void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Fixes come a minute apart, so no listener's fastest interval drops one.
        l.setTime(System.currentTimeMillis() + 60000L * ++fixes);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 60000000000L * fixes);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(LocationManager.class)).simulateLocation(l);
    }

    /**
     * Starts the phone app's launcher as Android does and answers the account picker, when it
     * opens, with account (null: the picker is cancelled). The list is stopped while the picker
     * covers it, and gets the answer as it comes back, before it resumes.
     */
    public static List startPhone(String account) {
        ActivityController<List> controller = Robolectric.buildActivity(List.class).setup();
        List list = controller.get();
        Intent picker = shadowOf(list).getNextStartedActivity();
        if (picker != null) {
            controller.pause().stop().restart();
            shadowOf(list).receiveResult(picker, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    new Intent().putExtra("authAccount", account));
            controller.resume();
        }
        return list;
    }

    /** The wearable listener services, running as Android runs them while the data layer is bound. */
    public static void startListeners() {
        Robolectric.buildService(WearableListener.class).create();
        Robolectric.buildService(DataListener.class).create();
    }

    /**
     * Runs the main looper and the services that the app started until done gives true, or
     * millis run out; returns done's last answer.
     */
    public static boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (done.call() || System.currentTimeMillis() > end) {
                return done.call();
            }
            Thread.sleep(20);
        }
    }

    private static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> c = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            Robolectric.buildService(c, intent).create().startCommand(0, ++startId);
        }
    }

    /** Parse keeps its set-up between tests in one class loader; the next app start sets it up anew. */
    public static void resetParse() throws Exception {
        java.lang.reflect.Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
    }
}
