package com.calsabex.dbustracker.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API client. The base URL (system property dbus.api.url, by default the API replacement on
 * this machine) and demo mode (dbus.demo, off by default) are settings.
 */
public class ApiUtils {
    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("dbus.api.url", "http://127.0.0.1:8765/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    public static boolean isDemoMode() {
        return Boolean.getBoolean("dbus.demo");
    }
}
