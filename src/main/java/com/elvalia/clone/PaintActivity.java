package com.elvalia.clone;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * First form: the paint screen. Issue 4 completes it.
 */
public class PaintActivity extends FragmentActivity implements CloneFragment.OnEditButtonTappedListener, InAppHelper.RemoveAdsListener {

	volatile boolean isAlignFinished = false;
	volatile int[][] H;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static String blendImages(String[] path, String[] maskpath, int angle, int imageScale, int[][] H) {
		return null;
	}

	@Override
	public void onEditTapped(Bundle args) {
	}

	@Override
	public void onRemoveAds() {
	}
}
