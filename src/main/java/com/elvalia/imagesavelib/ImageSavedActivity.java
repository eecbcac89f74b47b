package com.elvalia.imagesavelib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalia.clone.R;
import com.elvalia.clone.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * The saved-picture screen: shows the picture and its folder, shares it with the message, opens the
 * like page and the pro version's store page. The ads show only when the caller asks for them.
 */
public class ImageSavedActivity extends Activity {

	String imagePath;
	String proVersionUrl;
	String twitterMessage;

	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_saved);

		Bundle extras = getIntent().getExtras();
		imagePath = extras.getString("imagePath");
		proVersionUrl = extras.getString("proVersionUrl");
		twitterMessage = extras.getString("twitter_message");

		((ImageView) findViewById(R.id.imageView_saved)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
		((TextView) findViewById(R.id.textView_saved_folder)).setText("已保存到 " + extras.getString("folder"));

		AdRequest adRequest = new AdRequest.Builder().build();
		if (extras.getBoolean("should_show_ads")) {
			findViewById(R.id.button_saved_pro).setVisibility(View.VISIBLE);

			AdView adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.admob_id));
			adView.setAdSize(AdSize.BANNER);
			RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout) findViewById(R.id.image_saved_main)).addView(adView, adLayoutParams);
			adView.loadAd(adRequest);
		}
		if (extras.getBoolean("show_inter_ad")) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.interstital_ad_id));
			interstitial.loadAd(adRequest);
		}
	}

	public void myClickHandler(View view) {
		int id = view.getId();
		if (id == R.id.button_saved_share) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			share.putExtra(Intent.EXTRA_TEXT, twitterMessage);
			startActivity(Intent.createChooser(share, "分享"));
		} else if (id == R.id.button_saved_like) {
			// the like page (urlFacebookLike) opens in an app that handles it, else in the FacebookLike screen
			Utility.launchFacebook(this);
		} else if (id == R.id.button_saved_pro) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + proVersionUrl)));
		}
	}

	@Override
	public void onBackPressed() {
		// the interstitial shows as the screen is left, as on the result screen
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
		super.onBackPressed();
	}
}
