/*
 * Stand-in for the old Google Analytics SDK's tracker (com.google.analytics.tracking.android).
 * The analytics service is not rebuilt: what the tracker is sent is logged.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

    static EasyTracker tracker;

    /** The one tracker. */
    public static EasyTracker getInstance(Context context) {
        if (tracker == null)
            tracker = new EasyTracker();
        return tracker;
    }

    /** Marks the start of an activity. */
    public void activityStart(Activity activity) {
        Log.i("Analytics", "start " + activity.getClass().getSimpleName());
    }

    /** Marks the stop of an activity. */
    public void activityStop(Activity activity) {
        Log.i("Analytics", "stop " + activity.getClass().getSimpleName());
    }

    /** Sends an event. */
    public void send(Map<String, String> event) {
        Log.i("Analytics", "event " + event);
    }
}
