// Stand-in for the mobile ads SDK (not rebuilt here): a plain placeholder that lets the app run.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
