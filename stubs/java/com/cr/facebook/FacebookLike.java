/* Stand-in for another maker's Facebook like screen: shows the Facebook icon and a close control. */
package com.cr.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ex.facebook.android.R;

public class FacebookLike extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView close = new ImageView(this);
		close.setImageResource(R.drawable.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.facebook_icon);
		layout.addView(close);
		layout.addView(icon);
		setContentView(layout);
	}
}
