/*
 * Checks the remote config, ads and the coffee purchase against a ConfigServer used as the HTTP
 * proxy, which serves a temporary JSON file that the tests rewrite. The app's fetch stores the
 * config's version and ad interval in preferences, and the tests read those keys back.
 */
package com.melsanix.coding.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.melsanix.coding.app.services.OnlineConfigManager;

import example.config.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 to 13: the coffee purchase, ads, and the remote config that paces them. */
public class ServicesTest extends AppTest {
  private static File config;
  private static ConfigServer server;

  @BeforeClass
  public static void serveConfig() throws Exception {
    config = File.createTempFile("config", ".json");
    // Version 7 and an interval of 1234 ms are what awaitStartConfig waits for.
    Files.writeString(config.toPath(), "{\"version\": 7, \"showAdDuring\": 1234}");
    server = new ConfigServer(config);
    server.useAsHttpProxy();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
    // Clearing the proxy properties keeps later test classes from sending HTTP through the stopped
    // server.
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  private static SharedPreferences preferences() {
    return CustomApplication.getPreferences();
  }

  /** The app's own fetch at start has set the served interval. */
  private static void awaitStartConfig() throws Exception {
    await(() -> preferences().getLong("KEY_ONLINE_SHOW_AD_DURING", 0) == 1234);
    assertEquals(7, preferences().getInt("KEY_ONLINE_VERSION", -1));
  }

  private static void serve(String json) throws Exception {
    Files.writeString(config.toPath(), json);
    OnlineConfigManager.getInstance().fetchConfig();
    // A fixed second is allowed for the fetch to finish before the caller checks.
    Thread.sleep(1000);
  }

  @Test
  public void onlyANewCompleteConfigChangesTheInterval() throws Exception {
    awaitStartConfig();
    serve("{\"version\": 7, \"showAdDuring\": 99}");
    serve("{\"showAdDuring\": 99}");
    // An unchanged version 7 and a config with no version both leave the interval at 1234.
    assertEquals(1234, preferences().getLong("KEY_ONLINE_SHOW_AD_DURING", 0));
    serve("{\"version\": 8, \"showAdDuring\": 99}");
    // Only version 8 applies the new value of 99.
    assertEquals(99, preferences().getLong("KEY_ONLINE_SHOW_AD_DURING", 0));
  }

  @Test
  public void adsWaitForTheIntervalFromFirstUse() throws Exception {
    awaitStartConfig();
    OnlineConfigManager ads = OnlineConfigManager.getInstance();
    assertFalse(ads.shouldShowAd());
    assertFalse(ads.shouldShowAd());
    long last = preferences().getLong("KEY_SHOW_AD_TIME", 0);
    // Moving the last ad time back 2000 ms passes the 1234 ms interval, so the next call allows an
    // ad and the call after it does not.
    preferences().edit().putLong("KEY_SHOW_AD_TIME", last - 2000).commit();
    assertTrue(ads.shouldShowAd());
    assertFalse(ads.shouldShowAd());
  }

  @Test
  public void theBannerShowsAtStart() {
    start();
    View banner = ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
    assertTrue(banner.isShown());
    // The first child of the ad container must be a visible TextView that reads Ad.
    assertEquals("Ad", ((TextView) banner).getText().toString());
  }

  @Test
  public void aCoffeeIsThankedOnlyWhenPaidAndIsConsumed() {
    start();
    menu("Buy me a coffee");
    // Opening the purchase flow on its own thanks no one.
    assertNull(ShadowToast.getTextOfLatestToast());
    BillingClient.latest.reportPurchase("coffee_1", "token-1");
    assertEquals("Thank you for the coffee!", ShadowToast.getTextOfLatestToast());
    // The reported purchase's token must also be consumed.
    assertEquals(List.of("token-1"), BillingClient.latest.consumedTokens);
  }
}
