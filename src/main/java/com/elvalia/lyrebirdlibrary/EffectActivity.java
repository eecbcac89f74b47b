/*
 * Decodes the picture once and keeps a copy of its pixels in original; every effect is recomputed
 * from that copy into the mutable bitmap on screen, so effects never stack. A click on the save
 * button writes the bitmap as JPEG to outputPath and returns that path as result_path. Any other
 * click goes to applyEffect, where an id matching no effect copies the original pixels back
 * unchanged.
 */
package com.elvalia.lyrebirdlibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvalia.clone.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The filter screen: shows the picture decoded at the given sample size, applies the chosen effect
 * to its pixels and saves the result to output_path, returning it as result_path.
 */
public class EffectActivity extends Activity {

	static String TAG = "EffectActivity";

	String outputPath;
	ImageView imageView;
	Bitmap bitmap;
	// the decoded pixels, so each effect starts from the picture and not from the last effect
	int[] original;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effect);

		Bundle extras = getIntent().getExtras();
		outputPath = extras.getString("output_path");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1, the default, decodes at full size; 2 halves each side, leaving a
		// quarter of the pixels.
		options.inSampleSize = extras.getInt("insample_size", 1);
		Bitmap decoded = BitmapFactory.decodeFile(extras.getString("image_path"), options);
		// setPixels needs a mutable bitmap, so the decoded one is copied as mutable ARGB_8888 and
		// then recycled.
		bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
		decoded.recycle();
		original = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(original, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		imageView = (ImageView) findViewById(R.id.imageView_effect);
		imageView.setImageBitmap(bitmap);

		// the free build shows the banner
		if (!extras.getBoolean("is_pro")) {
			AdView adView = new AdView(this);
			adView.setAdUnitId(getString(R.string.admob_id));
			adView.setAdSize(AdSize.BANNER);
			RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			((RelativeLayout) findViewById(R.id.effect_main)).addView(adView, adLayoutParams);
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	public void myClickHandler(View view) {
		int id = view.getId();
		if (id == R.id.button_effect_save) {
			try {
				FileOutputStream out = new FileOutputStream(outputPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
				out.close();
			} catch (IOException e) {
				Log.e(TAG, "save failed", e);
				// On a failed write the screen stays open and no result is set.
				return;
			}
			Intent result = new Intent();
			result.putExtra("result_path", outputPath);
			setResult(RESULT_OK, result);
			finish();
		} else {
			applyEffect(id);
		}
	}

	void applyEffect(int id) {
		int[] pixels = new int[original.length];
		for (int i = 0; i < original.length; i++) {
			int c = original[i];
			int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
			int nr = r, ng = g, nb = b;
			if (id == R.id.button_effect_gray) {
				// The weights add up to 256, so the shift divides exactly: white gives 255 * 256
				// >> 8 = 255.
				nr = ng = nb = (r * 77 + g * 150 + b * 29) >> 8;
			} else if (id == R.id.button_effect_sepia) {
				// Each row of weights sums past 1000, so bright pixels overflow and are clamped:
				// white gives 255 * 1351 / 1000 = 344 for red, which becomes 255.
				nr = Math.min(255, (r * 393 + g * 769 + b * 189) / 1000);
				ng = Math.min(255, (r * 349 + g * 686 + b * 168) / 1000);
				nb = Math.min(255, (r * 272 + g * 534 + b * 131) / 1000);
			} else if (id == R.id.button_effect_invert) {
				nr = 255 - r;
				ng = 255 - g;
				nb = 255 - b;
			}
			// The source alpha is kept; only the three colour channels change.
			pixels[i] = (c & 0xff000000) | (nr << 16) | (ng << 8) | nb;
		}
		bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		imageView.setImageBitmap(bitmap);
	}
}
