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

	private OrientationEventListener mOrientationListener;

	/**
	 * The sensor is listened to from the first registration on, when the camera screen first
	 * shows.
	 */
	public void registerOrientationChangeListener(OrientationChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		if (mOrientationListener == null) {
			mOrientationListener = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					mLastKnownOrientation = orientation;
					for (OrientationChangeListener listener : mListeners) {
						listener.onOrientationChanged(orientation);
					}
				}
			};
			mOrientationListener.enable();
		}
	}

	public void unregisterOrientationChangeListener(OrientationChangeListener listener) {
		mListeners.remove(listener);
	}

	public int getLastKnownOrientation() {
		return mLastKnownOrientation;
	}
}
