package com.elvalia.clone;

import android.view.OrientationEventListener;

import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;

import java.util.ArrayList;

/**
 * The app's Application: reports the device orientation to the screens that registered for it.
 */
public class CameraApplication extends MyApplicationForGoogleAnalytics {

	public interface OrientationChangeListener {
		public void onOrientationChanged(int orientation);
	}

	private final ArrayList<OrientationChangeListener> mListeners = new ArrayList<OrientationChangeListener>();
	private int mLastKnownOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	@Override
	public void onCreate() {
		super.onCreate();
		new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				mLastKnownOrientation = orientation;
				for (OrientationChangeListener listener : mListeners) {
					listener.onOrientationChanged(orientation);
				}
			}
		}.enable();
	}

	public void registerOrientationChangeListener(OrientationChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public int getLastKnownOrientation() {
		return mLastKnownOrientation;
	}
}
