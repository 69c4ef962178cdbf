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

        // Preferences are assigned before the config request goes out, so its answer, which may
        // come at once, is stored in them.
        sSharedPreferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // Ad, billing and config setup all start here, once per process, before any activity runs.
        AdManager.getInstance().initialize(this);
        BillingManager.getInstance().connect(this);
        OnlineConfigManager.getInstance().fetchConfig();
    }
}
