package com.calsabex.dbustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsabex.dbustracker.activity.MainActivity;
import com.calsabex.dbustracker.adapter.ViewPagerAdapter;
import com.calsabex.dbustracker.helper.Helper;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {
    private ActivityController<MainActivity> controller;

    private MainActivity startMain() throws InterruptedException {
        prefs.setStringPreference("api key", "Bearer test");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> tab(0).equals("All (4)"));
        return controller.get();
    }

    private String tab(int position) {
        TabLayout tabs = controller.get().findViewById(R.id.tab_host);
        return tabs.getTabAt(position).getText().toString();
    }

    private View card(int tab, int row) throws InterruptedException {
        ViewPager pager = controller.get().findViewById(R.id.viewpager);
        RecyclerView list = (RecyclerView) ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        list.scrollToPosition(row);
        idleUntil(() -> list.findViewHolderForAdapterPosition(row) != null && !list.hasPendingAdapterUpdates());
        return list.findViewHolderForAdapterPosition(row).itemView;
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
        assertEquals(View.GONE, card(0, 3).findViewById(R.id.studentAction).getVisibility());
        assertEquals("Ben Okafor", text(card(1, 0), R.id.name));
        assertEquals("Chen Li", text(card(2, 0), R.id.name));
    }
}
