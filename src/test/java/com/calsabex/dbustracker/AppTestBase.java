/*
 * Gives each test a fresh ApiServer and puts its URL in the dbus.api.url property, which ApiUtils
 * reads each time it builds a client. It also signs out of FirebaseAuth, empties the database's
 * value map and opens a preferences handle. idleUntil lets HTTP answers, which reach the main
 * looper through Handler posts, be processed while a test waits.
 */
package com.calsabex.dbustracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calsabex.dbustracker.helper.SharedPreferenceUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/** Starts the API replacement for each test and resets the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer api;
    protected SharedPreferenceUtil prefs;

    @Before
    public void startApi() throws Exception {
        api = new ApiServer(0);
        // Set before any activity runs, so every client built during the test targets this server.
        System.setProperty("dbus.api.url", api.url());
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().values.clear();
        prefs = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        // Each of up to 250 rounds advances the looper clock by 20 ms and sleeps 20 ms of real
        // time, so server and network threads can answer before the next round. A timeout ends the
        // loop silently, so callers must assert after it.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(20_000_000);
        }
    }
}
