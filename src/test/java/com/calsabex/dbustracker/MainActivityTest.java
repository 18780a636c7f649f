/*
 * Runs MainActivity under Robolectric against the ApiServer data and checks the results from
 * outside: tab titles, student cards, dialogs, started activities and services, preferences and
 * the database value map. startMain stores a token and waits until the first tab reads All (4) and
 * a driver is cached, so each test begins after loading. card scrolls a tab's list until the row
 * is bound. Every wait uses idleUntil, whose timeout is silent, so an assertion on the same or a
 * later state always follows.
 */
package com.calsabex.dbustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calsabex.dbustracker.activity.MainActivity;
import com.calsabex.dbustracker.adapter.ViewPagerAdapter;
import com.calsabex.dbustracker.helper.Helper;
import com.calsabex.dbustracker.model.TripInfo;
import com.calsabex.dbustracker.service.LocationService;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivityTest extends AppTestBase {
    /**
     * Reassigned by every startMain call; the helpers read the latest activity through it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity startMain() {
        // Stored before setup, so the activity's first requests already carry this header value.
        prefs.setStringPreference("api key", "Bearer test");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for two things: the all tab's title shows four students, and the driver JSON has
        // been saved to preferences.
        idleUntil(() -> tab(0).equals("All (4)") && Helper.getDriver(prefs) != null);
        // Drops activities started during launch, so later getNextStartedActivity calls see only
        // what the test triggers.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    private String tab(int position) {
        TabLayout tabs = controller.get().findViewById(R.id.tab_host);
        return tabs.getTabAt(position).getText().toString();
    }

    private View card(int tab, int row) {
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        // A page fragment's view is the RecyclerView itself, as StudentsFragment.onCreateView
        // returns it.
        RecyclerView list = (RecyclerView) ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        list.scrollToPosition(row);
        // A row off screen has no view holder. Scrolling, then waiting until a holder exists and
        // no adapter updates are pending, gives a row bound to current data.
        idleUntil(() -> list.findViewHolderForAdapterPosition(row) != null && !list.hasPendingAdapterUpdates());
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static void click(AlertDialog dialog, int which) {
        // The button's handler runs on the click, and the idle then runs whatever that handler
        // posted.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void driverHeaderIsFilledAndCached() throws Exception {
        MainActivity activity = startMain();
        View header = activity.findViewById(R.id.nav_view);
        idleUntil(() -> text(header, R.id.name).length() > 0);
        assertEquals("Sam Rivera", text(header, R.id.name));
        assertEquals("DL-0042", text(header, R.id.website));
        assertEquals("Sam Rivera", Helper.getDriver(prefs).getName());
        assertEquals("office@school.test", Helper.getSettings(prefs).getEmail());
        // After this, only the preferences cache can supply the name.
        api.stop();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Sam Rivera", text(next.findViewById(R.id.nav_view), R.id.name));
    }

    @Test
    public void studentsFillThreeTabsActiveFirst() throws Exception {
        startMain();
        assertEquals("Picked (1)", tab(1));
        assertEquals("Absent (1)", tab(2));
        String[] names = {"Asha Nair", "Ben Okafor", "Dana Cruz", "Chen Li"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], text(card(0, i), R.id.name));
        assertEquals("3 A", text(card(0, 0), R.id.class_section));
        assertEquals("12 Oak Lane", text(card(0, 0), R.id.studentAddress));
        assertEquals("Pick", text(card(0, 0), R.id.studentAction));
        assertEquals("Drop", text(card(0, 1), R.id.studentAction));
        // Row 3 is the inactive student; GONE rather than INVISIBLE means the button takes no
        // space.
        assertEquals(View.GONE, card(0, 3).findViewById(R.id.studentAction).getVisibility());
        assertEquals("Ben Okafor", text(card(1, 0), R.id.name));
        assertEquals("Chen Li", text(card(2, 0), R.id.name));
    }

    @Test
    public void pickAndDropUpdateTabsTripAndBus() throws Exception {
        // With the permission granted, MainActivity can start LocationService.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startMain();
        // The trip start written at launch; it must not change when more students board.
        Long start = ((TripInfo) FirebaseDatabase.getInstance().values.get("buses/7/trip")).getStart();
        View asha = card(0, 0);
        asha.findViewById(R.id.studentAction).performClick();
        // The progress indicator is checked before any waiting, so it must appear synchronously on
        // the click.
        assertEquals(View.VISIBLE, asha.findViewById(R.id.studentActionProgress).getVisibility());
        idleUntil(() -> tab(1).equals("Picked (2)"));
        assertEquals("Drop", text(card(0, 0), R.id.studentAction));
        assertEquals(View.INVISIBLE, card(0, 0).findViewById(R.id.studentActionProgress).getVisibility());
        assertTrue(prefs.getBooleanPreference("online", false));
        assertEquals("PICKUP", api.busStatus);
        TripInfo trip = (TripInfo) FirebaseDatabase.getInstance().values.get("buses/7/trip");
        assertEquals(start, trip.getStart());
        assertEquals(2, trip.getTotal());
        assertNull(trip.getEnd());
        // The condition never holds, so this runs the full wait and lets all queued work finish
        // before the service start is checked.
        idleUntil(() -> false);
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Row 0 is now on the bus, so this tap drops it and takes picked from two to one.
        card(0, 0).findViewById(R.id.studentAction).performClick();
        idleUntil(() -> tab(1).equals("Picked (1)"));
        // Row 1 has been on the bus from the start; dropping it leaves nobody aboard.
        card(0, 1).findViewById(R.id.studentAction).performClick();
        idleUntil(() -> tab(1).equals("Picked (0)"));
        assertEquals("Pick", text(card(0, 1), R.id.studentAction));
        assertEquals("IDLE", FirebaseDatabase.getInstance().values.get("buses/7/status"));
        // The HTTP status is awaited separately, because its request completes on its own
        // schedule.
        idleUntil(() -> "IDLE".equals(api.busStatus));
        assertEquals("IDLE", api.busStatus);
        assertFalse(prefs.getBooleanPreference("online", true));
        // Emptying the bus ends the trip by giving it an end time.
        assertNotNull(((TripInfo) FirebaseDatabase.getInstance().values.get("buses/7/trip")).getEnd());
        idleUntil(() -> false);
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void failedPickClearsProgressAndKeepsStudent() throws Exception {
        startMain();
        // Stopped after loading, so only the tap's request fails.
        api.stop();
        View asha = card(0, 0);
        asha.findViewById(R.id.studentAction).performClick();
        idleUntil(() -> card(0, 0).findViewById(R.id.studentActionProgress).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, card(0, 0).findViewById(R.id.studentActionProgress).getVisibility());
        assertEquals("Pick", text(card(0, 0), R.id.studentAction));
        assertEquals("Picked (1)", tab(1));
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() throws Exception {
        MainActivity activity = startMain();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field, so the test can fire onRefresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Student 4 is picked on the server with the same bearer value that the app sends.
        HttpURLConnection pick = (HttpURLConnection) new URL(api.url() + "students/4/pick").openConnection();
        pick.setRequestMethod("POST");
        pick.setRequestProperty("Authorization", "Bearer test");
        assertEquals(200, pick.getResponseCode());
        // setRefreshing(true) does not call the listener, so the test sets the spinner and calls
        // onRefresh by hand, as a swipe would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> tab(1).equals("Picked (2)"));
        assertEquals("Picked (2)", tab(1));
        assertFalse(swipe.isRefreshing());
        api.stop();
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idleUntil(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        // The earlier list survives the failed reload.
        assertEquals("All (4)", tab(0));
    }

    @Test
    public void guardiansToggleAndDial() throws Exception {
        MainActivity activity = startMain();
        View asha = card(0, 0);
        RecyclerView guardians = asha.findViewById(R.id.subGuardians);
        asha.findViewById(R.id.nameSectionContainer).performClick();
        // Waits until the nested RecyclerView has laid out all three rows.
        idleUntil(() -> guardians.getChildCount() == 3);
        assertEquals(View.VISIBLE, guardians.getVisibility());
        assertEquals("Ravi Nair", text(guardians.getChildAt(0), R.id.father_name));
        assertEquals("Meera Nair", text(guardians.getChildAt(1), R.id.father_name));
        assertEquals("Guardian", text(guardians.getChildAt(2), R.id.relation));
        guardians.getChildAt(1).findViewById(R.id.phone1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0112", dial.getData().toString());
        asha.findViewById(R.id.image).performClick();
        assertEquals(View.GONE, guardians.getVisibility());
    }

    @Test
    public void addressOpensPickupOrDropPoint() throws Exception {
        MainActivity activity = startMain();
        card(0, 0).findViewById(R.id.studentAddress).performClick();
        assertEquals("https://maps.google.com/?q=12.915,77.601", shadowOf(activity).getNextStartedActivity().getDataString());
        card(0, 1).findViewById(R.id.studentAddress).performClick();
        assertEquals("https://maps.google.com/?q=12.971,77.594", shadowOf(activity).getNextStartedActivity().getDataString());
        card(0, 3).findViewById(R.id.studentAddress).performClick();
        // Nothing is started for the inactive student.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void busSwitchIsSentAndRestoredWithoutUpdate() {
        MainActivity activity = startMain();
        SwitchCompat bus = activity.findViewById(R.id.busSwitch);
        bus.setChecked(true);
        // Checked without waiting, so the database write must happen synchronously on the switch
        // change.
        assertEquals("PICKUP", FirebaseDatabase.getInstance().values.get("buses/7/status"));
        idleUntil(() -> "PICKUP".equals(api.busStatus));
        assertEquals("PICKUP", api.busStatus);
        assertTrue(prefs.getBooleanPreference("bus", false));
        api.busStatus = null;
        FirebaseDatabase.getInstance().values.clear();
        assertTrue(((SwitchCompat) startMain().findViewById(R.id.busSwitch)).isChecked());
        // The full wait gives any resend time to arrive before its absence is asserted.
        idleUntil(() -> false);
        assertNull(api.busStatus);
        assertNull(FirebaseDatabase.getInstance().values.get("buses/7/status"));
    }

    @Test
    public void locationPermissionRationaleAndGpsDialog() {
        MainActivity activity = startMain();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity = startMain();
        // No request has been made yet, because the rationale dialog comes first.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_permission_message), text(rationale.getWindow().getDecorView(), android.R.id.message));
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The permission result is delivered by calling the callback directly.
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_LOCATION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.enable_gps), text(gps.getWindow().getDecorView(), android.R.id.message));
        click(gps, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // No service is started while every provider is off.
        assertNull(shadowOf(activity).getNextStartedService());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The check runs again on resume and now finds GPS on.
        controller.pause().resume();
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tripSurvivesPauseAndResume() {
        startMain();
        controller.pause();
        TripInfo stored = Helper.getTripInfo(prefs);
        assertNotNull(stored.getStart());
        stored.setStart(42L);
        Helper.setTripInfo(prefs, stored);
        controller.resume();
        // Row 1 is the only student on the bus, so dropping it empties the bus and ends the trip.
        card(0, 1).findViewById(R.id.studentAction).performClick();
        idleUntil(() -> tab(1).equals("Picked (0)"));
        TripInfo ended = (TripInfo) FirebaseDatabase.getInstance().values.get("buses/7/trip");
        assertEquals(Long.valueOf(42), ended.getStart());
        assertNotNull(ended.getEnd());
    }

    /**
     * Opens the drawer without animation and clicks the entry at position. It then polls until the
     * drawer is fully closed, and runs the main looper so that pending fragment transactions
     * finish.
     */
    private void navigate(int position) {
        DrawerLayout drawer = controller.get().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView list = controller.get().findViewById(R.id.navList);
        list.performItemClick(list.getChildAt(position), position, position);
        idleUntil(() -> {
            // computeScroll steps the closing drawer forward on each poll.
            drawer.computeScroll();
            return !drawer.isDrawerVisible(GravityCompat.START);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactShowsSettingsDialsMailsAndReturnsHome() {
        MainActivity activity = startMain();
        // Settings load separately from the students, so this also waits for them.
        idleUntil(() -> Helper.getSettings(prefs) != null);
        View toggle = activity.findViewById(R.id.dropPickupToggle);
        assertEquals(3, ((ListView) activity.findViewById(R.id.navList)).getAdapter().getCount());
        navigate(1);
        View contact = activity.getSupportFragmentManager().findFragmentByTag("contact").getView();
        assertEquals("555-0100", text(contact, R.id.contact2));
        assertEquals("office@school.test", text(contact, R.id.mail));
        assertEquals("1 School Road", text(contact, R.id.address));
        assertEquals(View.GONE, toggle.getVisibility());
        contact.findViewById(R.id.viewPhone).performClick();
        assertEquals("tel:555-0100", shadowOf(activity).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.viewMail).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // getSchemeSpecificPart drops the URI's scheme and leaves the bare address.
        assertEquals("office@school.test", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
        navigate(0);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        navigate(1);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("contact"));
        assertEquals(View.VISIBLE, toggle.getVisibility());
    }

    @Test
    public void logoutAsksAndSignsOutOnYesOnly() {
        // Signs in first, so there is a current user for the logout to remove.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@school.test", "route7bus");
        MainActivity activity = startMain();
        navigate(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        navigate(2);
        click(((AlertDialog) ShadowDialog.getLatestDialog()), DialogInterface.BUTTON_POSITIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LocationService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyShowsInDemoModeOnlyAndOpensWhatsapp() {
        System.setProperty("dbus.demo", "true");
        try {
            MainActivity activity = startMain();
            assertEquals(4, ((ListView) activity.findViewById(R.id.navList)).getAdapter().getCount());
            navigate(3);
            assertEquals(Helper.queryWhatsapp, shadowOf(activity).getNextStartedActivity().getDataString());
        } finally {
            System.clearProperty("dbus.demo");
        }
    }
}
