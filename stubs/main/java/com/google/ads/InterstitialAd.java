/*
 * Stand-in for the old AdMob SDK's interstitial ad (com.google.ads). The ad service is not
 * rebuilt: a request is answered later on the main thread, as the service does, and showing shows
 * nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    final String adUnitId;

    final Handler handler = new Handler(Looper.getMainLooper());

    AdListener listener;

    final Runnable received = new Runnable() {
        public void run() {
            if (listener != null)
                listener.onReceiveAd(InterstitialAd.this);
        }
    };

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Asks for an interstitial; the listener hears of it once the main looper runs. */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial requested for " + adUnitId + ", test devices " + request.testDevices);
        // Always reports a received ad; the real SDK may call onFailedToReceiveAd instead.
        handler.post(received);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Stops loading. */
    public void stopLoading() {
        handler.removeCallbacks(received);
    }

    /** Shows the interstitial. */
    public void show() {
        Log.i("Ads", "interstitial shown");
    }
}
