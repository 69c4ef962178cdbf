// Stand-in for the mobile ads SDK (not rebuilt here): a plain placeholder that lets the app run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Initializes nothing in this stub.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
