/*
 * The driver's main screen. It loads the driver profile, settings and student list through
 * BusService, each call sending the string stored under "api key", and shows the students in three
 * StudentsFragment tabs filtered as "all", "picked" and "absent". The fragments report changes
 * through StudentUpdateListener. Each report counts the students whose location is "BUS", writes
 * the "online" preference and starts or ends the trip record kept under buses/<bus id> in Firebase
 * Realtime Database. The "online" preference then decides, after location permission and GPS
 * checks, whether LocationService is started or stopped. A navigation drawer stores the chosen
 * item in CURRENT_TAG and acts on it only once the drawer has finished closing.
 */
package com.calsabex.dbustracker.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.adapter.DrawerListAdapter;
import com.calsabex.dbustracker.adapter.ViewPagerAdapter;
import com.calsabex.dbustracker.fragment.ContactFragment;
import com.calsabex.dbustracker.fragment.StudentsFragment;
import com.calsabex.dbustracker.helper.Helper;
import com.calsabex.dbustracker.helper.SharedPreferenceUtil;
import com.calsabex.dbustracker.model.Bus;
import com.calsabex.dbustracker.model.BusUpdateRequest;
import com.calsabex.dbustracker.model.Driver;
import com.calsabex.dbustracker.model.NavItem;
import com.calsabex.dbustracker.model.SettingResponse;
import com.calsabex.dbustracker.model.Student;
import com.calsabex.dbustracker.model.TripInfo;
import com.calsabex.dbustracker.network.ApiUtils;
import com.calsabex.dbustracker.network.BusService;
import com.calsabex.dbustracker.service.LocationService;
import com.calsabex.dbustracker.view.NonSwipeableViewPager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements StudentsFragment.StudentUpdateListener {
    static {
        // Runs when the class is first initialised, so vector drawables referenced from resources
        // can be inflated by the appcompat views in every layout this activity loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult;
     * results that carry any other code are ignored.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final String TAG_HOME = "home";
    private static final String TAG_CONTACT = "contact";
    private static final String TAG_LOGOUT = "logout";
    private static final String TAG_BUY = "buy";
    private DrawerLayout drawer;
    private ListView mDrawerList;
    private ArrayList<NavItem> mNavItems;
    private NavigationView navigationView;
    /**
     * Written by a drawer item click and read by setNavData when the drawer closes. It is reset to
     * "" afterwards, so a close with no pick falls to the default branch.
     */
    public String CURRENT_TAG = TAG_HOME;
    private TextView txtName;
    private TextView txtLicense;
    private ImageView imgDriver;
    private SwitchCompat busSwitch;
    private SwipeRefreshLayout swipeRefresh;
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    private ViewPagerAdapter adapter;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private BusService busService;
    private Driver driver;
    private View dropPickupToggle;
    /**
     * The same list object is handed to all three fragments, and getStudents clears and refills it
     * in place instead of assigning a new list.
     */
    private ArrayList<Student> students = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * Set when the user is sent to the location settings screen, so that the next onResume runs
     * the permission and GPS check once more.
     */
    private boolean checkForGps;
    /**
     * The current trip. It is reloaded from preferences on resume, saved on pause, and set to null
     * once a trip holding both a start and an end has been pushed.
     */
    private TripInfo tripInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must exist before Helper.getDriver and initUi, since both read from it.
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        // The cached driver, which can be null; getUpdateSettings replaces it once the server
        // answers.
        driver = Helper.getDriver(sharedPreferenceUtil);
        busService = ApiUtils.getClient().create(BusService.class);
        // initUi must run first, because setupViewPager and setUpNavigationView use the views and
        // toolbar it looks up.
        initUi();
        setupViewPager();
        setUpNavigationView();
        getUpdateSettings();
        getStudents();
        checkLocationPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Can be null when nothing was saved or the last trip was finished and cleared.
        tripInfo = Helper.getTripInfo(sharedPreferenceUtil);
        // True only after returning from the location settings opened by requestGps; the flag is
        // cleared so later resumes skip the check.
        if (checkForGps) {
            checkLocationPermission();
            checkForGps = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written even when null, so a finished trip is not reloaded on resume.
        Helper.setTripInfo(sharedPreferenceUtil, tripInfo);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and nothing else happens.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }
        // A back stack entry means ContactFragment is shown. The drop/pickup toggle and blank
        // title are restored before super pops that entry.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            dropPickupToggle.setVisibility(View.VISIBLE);
            getSupportActionBar().setTitle("");

        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // Only a grant re-enters checkLocationPermission, which now takes its GPS branch; a
            // denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {

                    checkLocationPermission();
                }
            }
        }
    }

    /**
     * Writes the whole TripInfo to buses/<bus id>/trip. Nothing is written, and tripInfo is kept,
     * while the driver, route or bus is unknown.
     */
    private void updateTripInfo() {
        if (driver != null && driver.getRoute() != null && driver.getRoute().getBus() != null) {
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("buses")
                    .child(driver.getRoute().getBus().getId().toString())
                    .child("trip")
                    .setValue(tripInfo);
            // A trip with both start and end has been published, so it is dropped. The next online
            // count then starts a fresh one, and onPause stores null.
            if (tripInfo.getEnd() != null && tripInfo.getStart() != null) tripInfo = null;
        }
    }

    private void setupViewPager() {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Each tab starts with a count of 0 in its title; setTabCount replaces the title once a
        // fragment has counted its students.
        adapter.addFrag(StudentsFragment.newInstance("all", students), String.format(getString(R.string.tab_text_1), 0));
        adapter.addFrag(StudentsFragment.newInstance("picked", students), String.format(getString(R.string.tab_text_2), 0));
        adapter.addFrag(StudentsFragment.newInstance("absent", students), String.format(getString(R.string.tab_text_3), 0));
        viewPager.setSwipeAble(true);
        // A limit of 3 keeps every one of the three pages alive from any selected position.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(this, R.style.GoogleSansTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        drawer = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.navList);
        navigationView = findViewById(R.id.nav_view);
        tabLayout = findViewById(R.id.tab_host);
        viewPager = findViewById(R.id.viewpager);
        busSwitch = findViewById(R.id.busSwitch);
        txtName = findViewById(R.id.name);
        txtLicense = findViewById(R.id.website);
        imgDriver = findViewById(R.id.img_header_bg);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        dropPickupToggle = findViewById(R.id.dropPickupToggle);
        // Restored before the listener is attached, so restoring the saved state sends no status
        // update.
        busSwitch.setChecked(sharedPreferenceUtil.getBooleanPreference("bus", false));
        busSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any manual toggle marks the driver online, so the checkLocationPermission call
                // below starts LocationService once permission and GPS are in place.
                sharedPreferenceUtil.setBooleanPreference("online", true);
                sharedPreferenceUtil.setBooleanPreference("bus", isChecked);
                // Checked means pickup and unchecked means drop; the choice is pushed to Firebase
                // and to the server.
                updateBus(new BusUpdateRequest(isChecked ? "PICKUP" : "DROP"));
                checkLocationPermission();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getStudents stops the refresh spinner in both of its callbacks.
                getStudents();
            }
        });
        if (driver != null)
            setDriverDetails();
    }

    /**
     * true starts LocationService and false stops it.
     */
    private void checkLocationUpdates(boolean start) {
        if (start) {
            startService(new Intent(this, LocationService.class));
        } else {
            stopService(new Intent(this, LocationService.class));
        }
    }

    /**
     * Decision order: when "online" is false the service stops. When it is true, a missing
     * permission triggers a request, with an explanation dialog if Android asks for one; with
     * permission held, GPS on starts the service and GPS off opens requestGps. An unset "online"
     * counts as true, so a first launch asks for permission.
     */
    private void checkLocationPermission() {
        if (sharedPreferenceUtil.getBooleanPreference("online", true)) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // True when the user has denied the request before, so the reason is shown before
                // asking again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_permission_title)
                            .setMessage(R.string.dialog_permission_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create()
                            .show();

                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
            } else {
                if (isGpsEnabled()) {
                    checkLocationUpdates(true);
                } else {
                    requestGps();
                }

            }
        } else {
            checkLocationUpdates(false);
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the settings screen, and checkForGps
     * makes onResume check again on return.
     */
    private void requestGps() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_permission_title)
                .setMessage(R.string.enable_gps)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        checkForGps = true;
                    }
                })
                .create()
                .show();
    }

    private boolean isGpsEnabled() {
        // LOCATION_PROVIDERS_ALLOWED lists the enabled location providers; a non-empty list counts
        // as enabled whichever provider it names.
        String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    /**
     * Called from initUi with the cached driver and again when a fresh profile arrives. The logo
     * shows while the image loads.
     */
    private void setDriverDetails() {
        txtName.setText(driver.getName());
        txtLicense.setText(driver.getLicense());
        Glide.with(this).load(driver.getImage_url()).apply(new RequestOptions().placeholder(R.drawable.logo)).into(imgDriver);
    }

    /**
     * Drawer positions 0 to 3 map to home, contact, logout and buy. The buy row exists only in
     * demo mode, so position 3 occurs only then.
     */
    private void setUpNavigationView() {
        mNavItems = new ArrayList<>();
        mNavItems.add(new NavItem(getString(R.string.student_list_title), getString(R.string.student_list_message), R.drawable.ic_people_primary_14dp));
        mNavItems.add(new NavItem(getString(R.string.contact_management_title), getString(R.string.contact_management_body), R.drawable.ic_phone_primary_14dp));
        mNavItems.add(new NavItem(getString(R.string.logout_title), getString(R.string.logout_message), R.drawable.ic_exit_to_app_black_24dp));
        if (ApiUtils.isDemoMode())
            mNavItems.add(new NavItem(getString(R.string.nav_title_buy), String.format(getString(R.string.nav_sub_title_buy), getString(R.string.app_name)), R.drawable.ic_shopping_cart_24dp));

        mDrawerList.setAdapter(new DrawerListAdapter(this, mNavItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position not listed below leaves home selected.
                CURRENT_TAG = TAG_HOME;
                switch (position) {
                    case 0:
                        CURRENT_TAG = TAG_HOME;
                        break;
                    case 1:
                        CURRENT_TAG = TAG_CONTACT;
                        break;
                    case 2:
                        CURRENT_TAG = TAG_LOGOUT;
                        break;
                    case 3:
                        CURRENT_TAG = TAG_BUY;
                        break;
                }
                drawer.closeDrawer(GravityCompat.START);
            }

        });

        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                // Runs after the close animation settles, so the fragment change or dialog follows
                // the drawer. CURRENT_TAG is cleared afterwards so the choice is not acted on
                // twice.
                setNavData();

                super.onDrawerClosed(view);
                CURRENT_TAG = "";
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Paints the hamburger/arrow icon white.
        drawerToggle.getDrawerArrowDrawable().setColor(Color.WHITE);

    }

    private void setNavData() {
        // Hidden first. Only the home and default branches show it again, so contact, logout and
        // buy leave it hidden.
        dropPickupToggle.setVisibility(View.GONE);
        switch (CURRENT_TAG) {

            case TAG_HOME:
                // ContactFragment is added at most once, so popping one entry returns to the
                // student tabs.
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                getSupportActionBar().setTitle("");
                dropPickupToggle.setVisibility(View.VISIBLE);
                break;
            case TAG_CONTACT:
                // Added once; picking contact again while it shows keeps the one already there.
                if (getSupportFragmentManager().findFragmentByTag(TAG_CONTACT) != null) {
                    getSupportActionBar().setTitle(R.string.contact);
                    break;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                transaction.add(R.id.mainFrame, new ContactFragment(), TAG_CONTACT);
                // Recorded on the back stack so a back press or the home item removes it.
                transaction.addToBackStack(TAG_CONTACT);
                transaction.commit();
                getSupportActionBar().setTitle(R.string.contact);
                break;
            case TAG_LOGOUT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.logout_title);
                builder.setMessage(R.string.logout_message_confirm);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Signs out, stops location updates, then closes this screen.
                        FirebaseAuth.getInstance().signOut();
                        dialog.dismiss();
                        checkLocationUpdates(false);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case TAG_BUY:
                // Opens the link held in Helper with whatever app handles that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Helper.queryWhatsapp)));
                break;
            default:
                dropPickupToggle.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sends two independent requests. A driver reply replaces the cached driver, is saved and is
     * shown; a settings reply is only saved. Failures keep the cached values.
     */
    private void getUpdateSettings() {
        busService.driverDetail(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<Driver>() {
            @Override
            public void onResponse(Call<Driver> call, Response<Driver> response) {
                if (response.isSuccessful()) {
                    driver = response.body();
                    Helper.setDriver(sharedPreferenceUtil, response.body());
                    setDriverDetails();
                }
            }

            @Override
            public void onFailure(Call<Driver> call, Throwable t) {

            }
        });
        busService.settings(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<SettingResponse>() {
            @Override
            public void onResponse(Call<SettingResponse> call, Response<SettingResponse> response) {
                if (response.isSuccessful())
                    Helper.setSettings(sharedPreferenceUtil, response.body());
            }

            @Override
            public void onFailure(Call<SettingResponse> call, Throwable t) {

            }
        });
    }

    private void getStudents() {
        // The stored key is null when none was saved, and it is sent as is.
        busService.students(sharedPreferenceUtil.getStringPreference("api key", null)).enqueue(new Callback<ArrayList<Student>>() {

            @Override
            public void onResponse(Call<ArrayList<Student>> call, Response<ArrayList<Student>> response) {
                swipeRefresh.setRefreshing(false);
                // An error or an empty list leaves the current list as it was.
                if (response.isSuccessful() && !response.body().isEmpty() && students != null) {
                    // Active students first and then all others, each group in server order.
                    // Example: [A inactive, B active, C active] becomes [B, C, A].
                    students.clear();
                    for (Student student : response.body()) {
                        if (student.getBus_service_status().equals("ACTIVE"))
                            students.add(student);
                    }
                    for (Student student : response.body()) {
                        if (!student.getBus_service_status().equals("ACTIVE"))
                            students.add(student);
                    }
                }
                // Every tab is told that loading ended, whatever the outcome, so its loading state
                // can end.
                if (adapter != null) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        StudentsFragment studentsFragment = (StudentsFragment) adapter.getItem(i);
                        studentsFragment.doneLoading();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Student>> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                if (adapter != null)
                    for (int i = 0; i < adapter.getCount(); i++) {
                        StudentsFragment studentsFragment = (StudentsFragment) adapter.getItem(i);
                        studentsFragment.doneLoading();
                    }
            }
        });
    }

    /**
     * Writes the status to Firebase only when the driver's bus is known. The REST update is sent
     * in every case, and its result is ignored.
     */
    private void updateBus(BusUpdateRequest busUpdateRequest) {
        if (driver != null && driver.getRoute() != null && driver.getRoute().getBus() != null) {
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("buses")
                    .child(driver.getRoute().getBus().getId().toString())
                    .child("status")
                    .setValue(busUpdateRequest.getCurrent_location());
        }
        busService.updateBus(sharedPreferenceUtil.getStringPreference("api key", null), busUpdateRequest).enqueue(new Callback<Bus>() {
            @Override
            public void onResponse(Call<Bus> call, Response<Bus> response) {

            }

            @Override
            public void onFailure(Call<Bus> call, Throwable t) {

            }
        });
    }

    /**
     * Passes one changed student to every tab, then recounts who is on the bus.
     */
    @Override
    public void studentUpdated(Student student) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StudentsFragment studentsFragment = (StudentsFragment) adapter.getItem(i);
                studentsFragment.updateStudent(student);
            }
        }
        setAndCheckOnline();
    }

    /**
     * Asks every tab to filter the shared list again, then recounts.
     */
    @Override
    public void studentsUpdated() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                StudentsFragment studentsFragment = (StudentsFragment) adapter.getItem(i);
                studentsFragment.reFilter();
            }
        }
        setAndCheckOnline();
    }

    /**
     * Changes the switch only when it differs. The change fires the switch listener, which sends
     * PICKUP or DROP and marks the driver online.
     */
    @Override
    public void updateBus(boolean enable) {
        if (busSwitch.isChecked() != enable)
            busSwitch.setChecked(enable);
    }

    @Override
    public void setTabCount(int position, String title) {
        // Ignores positions that have no tab.
        if (tabLayout != null && tabLayout.getTabAt(position) != null)
            tabLayout.getTabAt(position).setText(title);
    }

    /**
     * Counts the students whose location is "BUS" into the trip total and sets "online" when the
     * count is above zero. Example: 2 of 3 students on the bus gives total 2 and online true, and
     * a start time if no trip is running. With none on the bus, the end is stamped and the bus set
     * to IDLE.
     */
    private void setAndCheckOnline() {
        if (tripInfo == null)
            tripInfo = new TripInfo();
        // Recounted from zero on every call, so repeated updates do not add up.
        tripInfo.setTotal(0);
        boolean online = false;
        for (Student student : students) {
            if (student.getCurrent_location().equals("BUS")) {
                tripInfo.setTotal(tripInfo.getTotal() + 1);
                online = true;
            }
        }
        sharedPreferenceUtil.setBooleanPreference("online", online);
        if (online) {
            // A trip runs while its start is set and its end is not; otherwise this update starts one.
            if (tripInfo.getStart() == null || tripInfo.getEnd() != null) {
                tripInfo.setStart(System.currentTimeMillis());
                tripInfo.setEnd(null);
            }
        } else {
            // When no start was ever set, the trip is pushed with only an end and is kept, since
            // updateTripInfo clears only trips that have both.
            tripInfo.setEnd(System.currentTimeMillis());
            updateBus(new BusUpdateRequest("IDLE"));
        }
        if (tripInfo != null)
            updateTripInfo();
        // Runs the check 200 ms later on this thread's looper. It reads the "online" value written
        // above to start or stop LocationService.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLocationPermission();
            }
        }, 200);
    }
}
