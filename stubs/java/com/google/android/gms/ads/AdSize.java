// Stand-in for the mobile ads SDK (not rebuilt here): a plain placeholder that lets the app run.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50dp here; the SDK's smart banner height changes with the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
