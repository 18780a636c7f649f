/*
 * Stores and reads three objects, the driver, the trip and the settings, as Gson JSON under the
 * preference keys driver, trip and settings, so they outlive the process. Each getter returns null
 * when its key was never written, because Gson parses a null string to null. Each setter
 * overwrites the whole stored value.
 */
package com.calsabex.dbustracker.helper;

import com.calsabex.dbustracker.model.Driver;
import com.calsabex.dbustracker.model.SettingResponse;
import com.calsabex.dbustracker.model.TripInfo;
import com.google.gson.Gson;

/**
 * Keeps the driver, the trip and the settings in the preferences as JSON.
 */
public class Helper {
    /**
     * Opens WhatsApp with a message asking to buy the app.
     */
    public static final String queryWhatsapp = "https://api.whatsapp.com/send?text=I%20would%20like%20to%20buy%20the%20bus%20tracker%20app";
    /**
     * One shared Gson instance for all six methods; Gson holds no per-call state and can be shared
     * across threads.
     */
    private static final Gson gson = new Gson();

    public static Driver getDriver(SharedPreferenceUtil sharedPreferenceUtil) {
        // Fields missing from the stored JSON stay null in the result, so callers must check
        // nested values such as the route.
        return gson.fromJson(sharedPreferenceUtil.getStringPreference("driver", null), Driver.class);
    }

    public static void setDriver(SharedPreferenceUtil sharedPreferenceUtil, Driver driver) {
        sharedPreferenceUtil.setStringPreference("driver", gson.toJson(driver));
    }

    public static TripInfo getTripInfo(SharedPreferenceUtil sharedPreferenceUtil) {
        return gson.fromJson(sharedPreferenceUtil.getStringPreference("trip", null), TripInfo.class);
    }

    public static void setTripInfo(SharedPreferenceUtil sharedPreferenceUtil, TripInfo tripInfo) {
        sharedPreferenceUtil.setStringPreference("trip", gson.toJson(tripInfo));
    }

    public static SettingResponse getSettings(SharedPreferenceUtil sharedPreferenceUtil) {
        return gson.fromJson(sharedPreferenceUtil.getStringPreference("settings", null), SettingResponse.class);
    }

    public static void setSettings(SharedPreferenceUtil sharedPreferenceUtil, SettingResponse settings) {
        sharedPreferenceUtil.setStringPreference("settings", gson.toJson(settings));
    }
}
