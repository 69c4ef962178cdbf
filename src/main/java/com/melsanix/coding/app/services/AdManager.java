/*
 * Wraps the Google Mobile Ads SDK behind one lazily created instance. initialize starts the SDK,
 * and showBanner fills a container with a new smart banner. The maybe* methods load or show a
 * full-screen interstitial only when OnlineConfigManager.shouldShowAd allows it. Each interstitial
 * carries an AdEventListener, which reloads the ad after it closes and can show it as soon as its
 * first load finishes. When no rewarded video is ready, showRewardedVideo falls back to a second
 * interstitial and then requests new loads of both.
 */
package com.melsanix.coding.app.services;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdManager {
    private static AdManager sInstance = null;
    /**
     * Replaced by each loadInterstitial call, which always attaches an AdEventListener;
     * showInterstitial's cast depends on that.
     */
    private InterstitialAd interstitialAd;
    private InterstitialAd backupInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }

        return sInstance;
    }

    private void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        // waitingForLoad is true so the listener watches this first load; the null rewarded ad
        // makes its rewarded-video callbacks do nothing for this interstitial.
        interstitialAd.setAdListener(new AdEventListener(interstitialAd, true, null, ""));

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void loadBanner(Context context, ViewGroup viewGroup) {
        // Clears the container first, so repeated calls leave one banner instead of stacking them.
        viewGroup.removeAllViews();

        // Request a banner ad.
        final AdRequest adRequest = new AdRequest.Builder().build();

        final AdView adView = new AdView(context);

        // The anonymous listener overrides nothing, so banner events get no handling here.
        adView.setAdListener(new AdListener() {
        });
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adView.loadAd(adRequest);
        viewGroup.addView(adView);
    }

    private void showInterstitial() {
        if (interstitialAd == null) {
            return;
        }

        // A loaded ad is shown at once; otherwise the flag asks the listener to show it when
        // loading completes. Only the load started by loadInterstitial honours that flag, because
        // the listener clears waitingForLoad after it, so reloads after onAdClosed are never shown
        // automatically.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            ((AdEventListener) interstitialAd.getAdListener()).setShowWhenLoaded(true);
        }
    }

    /**
     * Exceptions from MobileAds.initialize are caught and dropped, so the caller gets no signal of
     * a failed start.
     */
    public void initialize(Context context) {
        try {
            MobileAds.initialize(context, "YOUR_ADMOB_APP_ID");
        } catch (Exception e) {
        }
    }

    /**
     * shouldShowAd records the current time whenever it answers true, so a load here restarts the
     * interval that the next maybeShowInterstitial checks.
     */
    public void maybeLoadInterstitial(Context context) {
        OnlineConfigManager onlineConfigManager = OnlineConfigManager.getInstance();

        if (onlineConfigManager.shouldShowAd()) {
            loadInterstitial(context);
        }
    }

    public void showBanner(Context context, ViewGroup viewGroup) {
        loadBanner(context, viewGroup);
    }

    /**
     * With no interstitial ever loaded, showInterstitial returns without doing anything.
     */
    public void maybeShowInterstitial(Context context) {
        OnlineConfigManager onlineConfigManager = OnlineConfigManager.getInstance();

        if (onlineConfigManager.shouldShowAd()) {
            showInterstitial();
        }
    }

    /**
     * Shows a loaded rewarded video; otherwise shows the backup interstitial if it is ready, then
     * starts new loads of both so a later call may find one available. With no rewarded ad object,
     * or none ready and no backup, it returns without loading anything.
     */
    public void showRewardedVideo() {
        if (rewardedVideoAd == null) {
            return;
        }

        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else {
            if (backupInterstitialAd == null) {
                return;
            }

            if (backupInterstitialAd.isLoaded()) {
                backupInterstitialAd.show();
            }

            backupInterstitialAd.loadAd(new AdRequest.Builder().build());

            rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
        }
    }

    /**
     * Serves as listener for both ad kinds: after an ad closes it loads the same object again, and
     * for a new interstitial it shows the first completed load if showWhenLoaded was set
     * meanwhile.
     */
    private static class AdEventListener extends AdListener implements RewardedVideoAdListener {
        private String rewardedAdUnitId;
        private InterstitialAd interstitialAd;
        private RewardedVideoAd rewardedVideoAd;
        /**
         * True only until the first onAdLoaded after construction; later loads ignore
         * showWhenLoaded.
         */
        private boolean waitingForLoad = false;
        private boolean showWhenLoaded = false;

        public AdEventListener(InterstitialAd interstitialAd, boolean waitingForLoad, RewardedVideoAd rewardedVideoAd, String adUnitId) {
            this.interstitialAd = interstitialAd;
            this.waitingForLoad = waitingForLoad;
            this.rewardedVideoAd = rewardedVideoAd;
            rewardedAdUnitId = adUnitId;
        }

        public void setShowWhenLoaded(boolean showWhenLoaded) {
            this.showWhenLoaded = showWhenLoaded;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        /**
         * Reloads the same rewarded ad with the stored unit id so a video is ready next time; does
         * nothing when the listener was built without a rewarded ad.
         */
        @Override
        public void onRewardedVideoAdClosed() {
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }

        /**
         * Starts the next interstitial load right after one is dismissed, keeping the object ready
         * for the next show.
         */
        @Override
        public void onAdClosed() {
            if (interstitialAd != null) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (waitingForLoad && interstitialAd != null) {
                if (showWhenLoaded) {
                    interstitialAd.show();
                    showWhenLoaded = false;
                }
                waitingForLoad = false;
            }
        }
    }
}
