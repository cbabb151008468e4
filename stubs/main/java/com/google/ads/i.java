/*
 * Stand-in for the old AdMob SDK's interstitial ad (com.google.ads, shortened names). The ad service
 * is not rebuilt: a request is answered later on the main thread, as the service does, and showing
 * shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class i implements a_2 {

    final String adUnitId;

    final Handler handler = new Handler(Looper.getMainLooper());

    c_2 listener;

    final Runnable received = new Runnable() {
        public void run() {
            if (listener != null)
                listener.onReceiveAd(i.this);
        }
    };

    public i(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Asks for an interstitial; the listener hears of it once the main looper runs. */
    public void a(d_2 request) {
        Log.i("Ads", "interstitial requested for " + adUnitId + ", test devices " + request.testDevices);
        handler.post(received);
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Stops loading. */
    public void b() {
        handler.removeCallbacks(received);
    }

    /** Shows the interstitial. */
    public void a() {
        Log.i("Ads", "interstitial shown");
    }
}
