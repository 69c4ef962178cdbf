// Stand-in for the mobile ads SDK (not rebuilt here): a plain placeholder that lets the app run.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
