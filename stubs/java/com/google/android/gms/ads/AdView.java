/* Stand-in for the Google Mobile Ads banner view: a plain box that shows "Ad" once loaded. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	String adUnitId;
	AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		TextView label = new TextView(getContext());
		label.setText("Ad");
		label.setTextColor(Color.BLACK);
		label.setBackgroundColor(Color.LTGRAY);
		label.setMinimumWidth(adSize.width);
		label.setMinimumHeight(adSize.height);
		addView(label);
	}

	public void destroy() {
	}
}
