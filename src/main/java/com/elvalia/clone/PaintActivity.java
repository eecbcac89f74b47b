package com.elvalia.clone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.elvalia.common_libs.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paint screen: takes original_file_list (the shots) from the camera screen, aligns the later
 * shots to the first in the background and hosts the paint screen (PaintFragment) and the result
 * screen (CloneFragment), handing them the layout clicks, the back key and the removal of the ads.
 */
public class PaintActivity extends FragmentActivity implements CloneFragment.OnEditButtonTappedListener, InAppHelper.RemoveAdsListener {

	static final String TAG = "PaintActivity";

	volatile boolean isAlignFinished = false;
	// For each later shot's path, its shift (dx, dy) in full-size pixels: shot(x + dx, y + dy)
	// shows what the first shot shows at (x, y).
	volatile HashMap<String, Point> H;

	ArrayList<String> originalFileList;
	int angle; // the shots' EXIF rotation
	int scale; // the inSampleSize the shots are decoded with
	InAppHelper inAppHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paint);

		originalFileList = (ArrayList<String>) getIntent().getSerializableExtra("original_file_list");
		String first = originalFileList.get(0);
		angle = CameraPreviewActivity.getExifOrientation(first);
		Point size = Utility.getFileSize(new File(first));
		scale = Utility.getInsampleSizeSimpe(size.x * size.y);

		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putSerializable("original_file_list", originalFileList);
			showFragment(new PaintFragment(), args);
		}
		new AlignTask().execute();

		if (Utility.isPackageFree(this)) {
			inAppHelper = new InAppHelper(this, this, this);
			inAppHelper.startSetup();
		}
	}

	void showFragment(MyFragment fragment, Bundle args) {
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.paint_container, fragment).commit();
	}

	MyFragment getShownFragment() {
		return (MyFragment) getSupportFragmentManager().findFragmentById(R.id.paint_container);
	}

	public void myClickHandler(View view) {
		if (view.getId() == R.id.button_clone_pro) {
			inAppHelper.onUpgradeAppButtonClicked();
		} else {
			getShownFragment().myClickHandler(view);
		}
	}

	@Override
	public void onBackPressed() {
		getShownFragment().onBackPressed();
	}

	@Override
	public void onEditTapped(Bundle args) {
		showFragment(new PaintFragment(), args);
	}

	@Override
	public void onRemoveAds() {
		MyFragment fragment = getShownFragment();
		if (fragment != null && fragment.getView() != null) {
			fragment.removeAds();
		}
	}

	/** Deletes the align files of the later shots in a background task. */
	void deleteAlignList() {
		ArrayList<String> alignFiles = new ArrayList<String>();
		for (int i = 1; i < originalFileList.size(); i++) {
			alignFiles.add(Utility.getAlignPath(this, i));
		}
		new Utility.DeleteImages().execute(alignFiles);
	}

	/**
	 * Measures each later shot's shift against the first, writes its aligned copy to
	 * Utility.getAlignPath(i) and then sets H. isAlignFinished is set whatever happens.
	 */
	private class AlignTask extends MyAsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				HashMap<String, Point> shifts = new HashMap<String, Point>();
				Bitmap first = decode(originalFileList.get(0), angle, scale);
				int w = first.getWidth(), h = first.getHeight();
				int[] base = takePixels(first);
				for (int i = 1; i < originalFileList.size(); i++) {
					int[] shot = takePixels(decode(originalFileList.get(i), angle, scale));
					Point shift = measureShift(base, shot, w, h);
					int[] aligned = base.clone();
					overlay(aligned, shot, null, w, h, shift.x, shift.y);
					writeImage(aligned, w, h, Utility.getAlignPath(PaintActivity.this, i), Bitmap.CompressFormat.JPEG);
					shifts.put(originalFileList.get(i), new Point(shift.x * scale, shift.y * scale));
				}
				H = shifts;
			} catch (Exception e) {
				Log.e(TAG, "alignment failed", e);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "alignment failed", e);
			} finally {
				isAlignFinished = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			MyFragment fragment = getShownFragment();
			if (fragment instanceof PaintFragment && fragment.getView() != null) {
				((PaintFragment) fragment).showAligned();
			}
		}
	}

	/**
	 * Blends the shots path[0 .. n-2] into path[n-1]: decoded at inSampleSize imageScale and rotated
	 * by angle, each later shot, shifted by its H entry, is laid over the first where its mask
	 * maskpath[i-1] is painted. Returns the written JPEG's path, or null when it can't be written.
	 */
	public static String blendImages(String[] path, String[] maskpath, int angle, int imageScale, HashMap<String, Point> H) {
		Bitmap first = decode(path[0], angle, imageScale);
		int w = first.getWidth(), h = first.getHeight();
		int[] out = takePixels(first);
		for (int i = 1; i < path.length - 1; i++) {
			int[] shot = takePixels(decode(path[i], angle, imageScale));
			Bitmap mask = BitmapFactory.decodeFile(maskpath[i - 1]);
			if (mask.getWidth() != w || mask.getHeight() != h) {
				mask = Bitmap.createScaledBitmap(mask, w, h, false);
			}
			Point shift = H == null ? null : H.get(path[i]);
			overlay(out, shot, takePixels(mask), w, h, shift == null ? 0 : shift.x / imageScale,
					shift == null ? 0 : shift.y / imageScale);
		}
		String result = path[path.length - 1];
		return writeImage(out, w, h, result, Bitmap.CompressFormat.JPEG) ? result : null;
	}

	static Bitmap decode(String path, int angle, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		if (angle == 0) {
			return BitmapFactory.decodeFile(path, options);
		}
		return Utility.decodeBitmapWithRotation(path, options, angle);
	}

	/** The bitmap's pixels, row by row; the bitmap is freed. */
	static int[] takePixels(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		bitmap.recycle();
		return pixels;
	}

	static boolean writeImage(int[] pixels, int w, int h, String path, Bitmap.CompressFormat format) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(format, 95, out);
			out.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + path, e);
			return false;
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * Copies shot(x + dx, y + dy) onto out(x, y) where the mask is painted (everywhere when mask is
	 * null) and the shifted point lies inside the shot.
	 */
	static void overlay(int[] out, int[] shot, int[] mask, int w, int h, int dx, int dy) {
		for (int y = Math.max(0, -dy); y < Math.min(h, h - dy); y++) {
			for (int x = Math.max(0, -dx); x < Math.min(w, w - dx); x++) {
				if (mask == null || (mask[y * w + x] & 0xff) > 127) {
					out[y * w + x] = shot[(y + dy) * w + x + dx];
				}
			}
		}
	}

	/**
	 * The shift (dx, dy), within a sixteenth of the smaller side, for which shot(x + dx, y + dy)
	 * differs least in brightness from base(x, y): searched on every 4th pixel, then refined
	 * around the best on every pixel.
	 */
	static Point measureShift(int[] base, int[] shot, int w, int h) {
		int[] a = brightness(base), b = brightness(shot);
		int margin = Math.min(w, h) / 16;
		Point best = search(a, b, w, h, margin, new Point(0, 0), margin, 4);
		return search(a, b, w, h, margin, best, 2, 1);
	}

	private static Point search(int[] a, int[] b, int w, int h, int margin, Point around, int range, int step) {
		Point best = new Point(around);
		long bestSum = Long.MAX_VALUE;
		for (int dy = around.y - range; dy <= around.y + range; dy++) {
			for (int dx = around.x - range; dx <= around.x + range; dx++) {
				if (Math.abs(dx) > margin || Math.abs(dy) > margin)
					continue;
				long sum = 0;
				for (int y = margin; y < h - margin; y += step) {
					for (int x = margin; x < w - margin; x += step) {
						sum += Math.abs(a[y * w + x] - b[(y + dy) * w + x + dx]);
					}
				}
				if (sum < bestSum) {
					bestSum = sum;
					best.set(dx, dy);
				}
			}
		}
		return best;
	}

	private static int[] brightness(int[] pixels) {
		int[] result = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			result[i] = (p >> 16 & 0xff) + 2 * (p >> 8 & 0xff) + (p & 0xff);
		}
		return result;
	}
}
