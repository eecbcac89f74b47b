/*
 * Keeps one analytics tracker per TrackerName, made on the first request inside the synchronized
 * getTracker, so later calls get that same instance.
 */
package com.elvalia.common_libs;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Application that hands out one analytics tracker per kind.
 */
public class MyApplicationForGoogleAnalytics extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			// The app's package name is passed as the tracker's tracking id.
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName()));
		}
		return mTrackers.get(trackerId);
	}
}
