package com.melsanix.coding.c;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melsanix.coding.app.services.AdManager;
import com.melsanix.coding.app.services.BillingManager;
import com.melsanix.coding.app.services.OnlineConfigManager;

@SuppressWarnings("WeakerAccess")
public class CustomApplication extends Application {
    private static SharedPreferences sSharedPreferences;

    public static SharedPreferences getPreferences() {
        return sSharedPreferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Ad, billing and config setup all start here, once per process, before any activity runs.
        AdManager.getInstance().initialize(this);
        BillingManager.getInstance().connect(this);
        OnlineConfigManager.getInstance().fetchConfig();

        // Preferences are assigned only after the three service calls above, so anything that
        // reads getPreferences() synchronously inside those calls would see null.
        sSharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }
}
