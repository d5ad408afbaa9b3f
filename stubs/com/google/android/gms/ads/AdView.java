// Stand-in for the Google Mobile Ads SDK's AdView: no ad is served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain, empty view where a banner would go. Loading an ad does nothing.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skips the SDK's size and unit-id checks.
     */
    public void loadAd(AdRequest adRequest) {
        // No ad is served by the stand-in.
    }
}
