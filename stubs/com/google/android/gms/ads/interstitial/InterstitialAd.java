// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad is served, every load fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {

    /** Error code the stand-in reports for a load: there is no ad to serve. */
    private static final int NO_FILL = 3;

    /**
     * Never yields an ad: the callback is told, right away, that the load failed.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback callback) {
        if (callback != null) {
            // Reported before load returns; the SDK reports later on the main thread.
            callback.onAdFailedToLoad(new LoadAdError(NO_FILL, "No ad served by the stand-in"));
        }
    }

    public void show(Activity activity) {
        // Nothing to show.
    }
}
