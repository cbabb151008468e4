/*
 * Thin wrapper over a private SharedPreferences file that holds the frame style, the last
 * interstitial fill time, session data and the rating flag. Writes use apply, which updates memory
 * at once and writes to disk asynchronously.
 */
package com.velvario.retrocam;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataStore {

	UserDataStore(Context context) {
		prefs = context.getSharedPreferences(
				"com.velvario.retrocam.userdata", Context.MODE_PRIVATE);
	}

	SharedPreferences prefs;

	void setFrameStyle(int style) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("frameStyle", style);
		editor.apply();
	}

	int getFrameStyle() {
		return prefs.getInt("frameStyle", 1);
	}

	void setAdFillTime(int timeSeconds) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("adFillTime2", timeSeconds);
		editor.apply();
	}

	/**
	 * Returns 0 when no fill time has been stored, which makes the three-minute interstitial check
	 * pass at once.
	 */
	int getAdFillTime() {
		return prefs.getInt("adFillTime2", 0);
	}

	/**
	 * Returns the new count, which is 1 on the first call. 'first' is set only once, to the first
	 * session's time, and 'last' is set on every call; both are in milliseconds.
	 */
	public int incrementSession() {
		int sessions = prefs.getInt("session", 0);
		long first = prefs.getLong("first", 0L);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("session", ++sessions);
		long now = System.currentTimeMillis();
		if (first == 0L)
			editor.putLong("first", now);
		editor.putLong("last", now);
		editor.apply();
		return sessions;
	}
	
	boolean isPremium()
	{
		return false;
	}
	
	void setRatingRequested(boolean rated)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ratingRequested", rated);
		editor.apply();
	}

	boolean isRatingRequested()
	{
		return prefs.getBoolean("ratingRequested", false);
	}
}
