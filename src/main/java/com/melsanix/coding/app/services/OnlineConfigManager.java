/*
 * Fetches a remote JSON config and uses it to throttle ads. fetchConfig reads version and
 * showAdDuring from the response and stores them in the app's shared preferences when the version
 * differs from the stored one. shouldShowAd reads the stored interval in milliseconds and the time
 * of the last granted ad to decide whether another ad may appear. Both depend on
 * CustomApplication.getPreferences having been assigned.
 */
package com.melsanix.coding.app.services;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melsanix.coding.c.CustomApplication;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfigManager {
    /**
     * volatile together with the synchronized re-check below lets concurrent first callers agree
     * on one instance.
     */
    private static volatile OnlineConfigManager sInstance = null;

    private OnlineConfigManager() {
    }

    public static OnlineConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (OnlineConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new OnlineConfigManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * The request runs asynchronously on OkHttp's threads; a network failure is only logged and
     * the stored values stay as they were.
     */
    public void fetchConfig() {
        // create OkHttpClient instance
        OkHttpClient okHttpClient = new OkHttpClient();
        // create Request instance (GET)
        Request.Builder builder = new Request.Builder();
        builder.url("http://api.config.example/config.json");
        builder.get();

        Request request = builder.build();
        // new Call and asynchronous calls
        okHttpClient
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Only a 200 with a non-empty body is parsed; other codes close the
                        // response and change nothing.
                        if (response.code() == 200) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                String bodyText = body.string();

                                if (!TextUtils.isEmpty(bodyText)) {
                                    try {
                                        JSONObject json = new JSONObject(bodyText);
                                        OnlineConfig onlineConfig = new OnlineConfig();

                                        // Missing fields fall back to -1, which the check below
                                        // rejects, so a partial config is ignored. Example: with
                                        // stored version 3, the body
                                        // {"version":4,"showAdDuring":300000} stores 4 and 300000,
                                        // while a body with version 3 is ignored whatever its
                                        // interval.
                                        onlineConfig.version = json.optInt("version", -1);
                                        onlineConfig.showAdDuring = json.optLong("showAdDuring", -1);

                                        if (onlineConfig.version < 0 || onlineConfig.showAdDuring < 0) {
                                            return;
                                        }

                                        SharedPreferences preferences = CustomApplication.getPreferences();

                                        int currentVersion = preferences.getInt("KEY_ONLINE_VERSION", -1);
                                        if (onlineConfig.version != currentVersion) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putInt("KEY_ONLINE_VERSION", onlineConfig.version);
                                            editor.putLong("KEY_ONLINE_SHOW_AD_DURING", onlineConfig.showAdDuring);
                                            editor.apply();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            response.close();
                        }
                    }
                });
    }

    public boolean shouldShowAd() {
        SharedPreferences preferences = CustomApplication.getPreferences();

        long lastShowTime = preferences.getLong("KEY_SHOW_AD_TIME", 0);

        // The first call ever only records the current time and refuses, so the first ad waits a
        // full interval after the first check.
        if (lastShowTime == 0) {
            preferences.edit().putLong("KEY_SHOW_AD_TIME", System.currentTimeMillis()).apply();

            return false;
        }

        // Without a fetched config the interval is 600000 ms, ten minutes.
        long showAdDuring = preferences.getLong("KEY_ONLINE_SHOW_AD_DURING", 600000L);

        // The comparison is strict: with interval 600000 and last time 1,000,000, a check at
        // 1,600,000 answers false, and one at 1,600,001 answers true and records 1,600,001. A
        // clock set backwards gives a negative difference and false.
        boolean shouldShow = System.currentTimeMillis() - lastShowTime > showAdDuring;

        // Only a true answer moves the recorded time, so each caller that gets true starts a new
        // interval, even if no ad is then shown.
        if (shouldShow) {
            preferences.edit().putLong("KEY_SHOW_AD_TIME", System.currentTimeMillis()).apply();
        }

        return shouldShow;
    }

    /**
     * Holds one parsed response; fetchConfig overwrites both defaults before the values are
     * checked or stored.
     */
    static class OnlineConfig {
        public int version = 0;
        public long showAdDuring = 60000L;

        @Override
        public String toString() {
            return "OnlineConfig{" +
                    "version=" + version +
                    ", showAdDuring=" + showAdDuring +
                    '}';
        }
    }
}
