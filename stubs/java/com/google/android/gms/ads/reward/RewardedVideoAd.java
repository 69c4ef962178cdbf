// Stand-in for the mobile ads SDK (not rebuilt here): a plain placeholder that lets the app run.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    boolean isLoaded();

    void show();

    void loadAd(String adUnitId, AdRequest request);
}
