/*
 * Stand-in for the old AdMob SDK's banner view (com.google.ads). The ad service is not
 * rebuilt: a request is logged and no banner is served.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner. */
    public void loadAd(AdRequest request) {
        // Only logs, unlike the SDK, which loads a banner.
        Log.i("Ads", "banner requested, test devices " + request.testDevices);
    }

    /** Destroys the banner. */
    public void destroy() {
        Log.i("Ads", "banner destroyed");
    }
}
