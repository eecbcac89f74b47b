/*
 * Shows the blended clone photo and offers retake, share, edit and filter actions. On first
 * creation with arguments it reads the shot and mask list, then starts NewBlendTask. That task
 * waits for the host PaintActivity's alignment, blends into a timestamped file, then decodes the
 * file into the image view and media-scans it. A restored fragment instead decodes the saved
 * resPath. The filter result comes back through onActivityResult and replaces the shown bitmap.
 * Free installs also get a banner and an interstitial, created in onActivityCreated.
 */
package com.elvalia.clone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elvalia.common_libs.MyAsyncTask;
import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.EffectActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CloneFragment extends MyFragment {

	String TAG = "CloneFragment";

	/**
	 * The host activity must implement this; onAttach casts to it and fails otherwise.
	 */
	public interface OnEditButtonTappedListener {
		/**
		 * This method will be invoked when the Edit Button is tapped.
		 * 
		 * @param args
		 *            Bundle arguments to send back to the host Activity
		 */
		public void onEditTapped(Bundle args);
	}

	Context context;
	RelativeLayout cloneMainLayout;

	Bitmap imageBitmap;	
	ImageView imageViewBlendResult;
	ArrayList<String> fileList;
	String path = Environment.getExternalStorageDirectory() + File.separator;
	int angle = 0;
	String resPath = "";
	/**
	 * Used both as the decode inSampleSize and as the blend scale; the blend task raises values
	 * below 1 to 1.
	 */
	int imageScale = 1;
	/**
	 * Request code for EffectActivity, matched again in onActivityResult.
	 */
	int filterCode = 1888;

	ArrayList<Boolean> disableList;
	

	private InterstitialAd interstitial;

	// PASS THESE BACK TO PAINT ACTIVITY IN CASE THEY WANT TO ATTEMPT EDITS
	// AGAIN
	ArrayList<String> originalFileList;
	PaintData paintData;

	/**
	 * Where the filter writes its result, a timestamped name ending in _f.jpg; it is kept across
	 * restore and renamed on each share.
	 */
	String outputPath;
	/**
	 * The unfiltered blend output and the input handed to the filter; with a single shot it is
	 * that shot's own path.
	 */
	String originalClonePath;

	OnEditButtonTappedListener mCallback;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.activity_clone, container, false);
		
		imageViewBlendResult = (ImageView) fragmentView.findViewById(R.id.imageView_blend_result);
		
		Bundle argument = getArguments();
		
		
		// Arguments are read on every creation, and the blend started only on the first. A
		// fragment restored from saved state shows the result saved with it instead.
		if (argument != null) {
			fileList = (ArrayList<String>) argument
					.getSerializable("file_list");
			angle = argument.getInt("rotate_angle");
			imageScale = argument.getInt("scale");

			paintData = (PaintData) argument.getSerializable("paint_data");

			originalFileList = (ArrayList<String>) argument
					.getSerializable("original_file_list");

			disableList = (ArrayList<Boolean>) argument
					.getSerializable("disable_list");
		}
		if (savedInstanceState == null && argument != null) {

			// runs blend in a background task
			new NewBlendTask().execute();

			// The stamp has one-second resolution, so two names made within the same second are
			// identical.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String format = s.format(new Date());

			// For Filtered Result
			outputPath = ImageUtility.getPrefferredDirectoryPath(context, true,
					false, true)
					+ "/IMG_" + format + "_f.jpg";
		} else if (savedInstanceState != null) {
			resPath = savedInstanceState.getString("res_path");
			originalClonePath = savedInstanceState.getString("original_clone_path");
			outputPath = savedInstanceState.getString("output_path");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// imageScale here is the value just read from the arguments; 2 decodes at half width
			// and height.
			options.inSampleSize = imageScale;
			imageBitmap = BitmapFactory.decodeFile(resPath, options);
			imageViewBlendResult.setImageBitmap(imageBitmap);
		}
		
		// Pro button and placer show only on the free install; removeAds hides them again.
		if(Utility.isPackageFree(context)) {
			View buttonGoPro = fragmentView.findViewById(R.id.button_clone_pro); 
			View proPlacer = fragmentView.findViewById(R.id.pro_placer);
			
			//setup pro button
			buttonGoPro.setVisibility(View.VISIBLE);
			proPlacer.setVisibility(View.VISIBLE);
		}
		
		return fragmentView;
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only paths are saved; onCreateView decodes the bitmap again from res_path.
		outState.putString("res_path", resPath);
		outState.putString("original_clone_path", originalClonePath);
		outState.putString("output_path", outputPath);
	}

	@Override
	public void removeAds() {
		Log.e(TAG, "removeAds");
		// cloneMainLayout is assigned only where adView is created, so a non-null adView implies
		// cloneMainLayout is set. getView() must be non-null when this runs.
		if (adView != null) {
			cloneMainLayout.removeView(adView);
			adView.removeAllViews();
			adView.destroy();
		}
		View buttonGoPro = getView().findViewById(R.id.button_clone_pro); 
		View proPlacer = getView().findViewById(R.id.pro_placer);
		buttonGoPro.setVisibility(View.GONE);
		proPlacer.setVisibility(View.GONE);
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so the context used there for paths and dialogs is
		// already set.
		context = getActivity();
		try {
			mCallback = (OnEditButtonTappedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	public void onDestroyView() {
		super.onDestroyView();

		// Memory clean up
		if (imageBitmap != null)
			imageBitmap.recycle();
		
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
	}

	public void displayInterstitial() {
		Log.e(TAG, "interstitial called");
		// In the paid version interstitial stays null, and an ad that has not loaded is skipped,
		// so nothing is shown in either case.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Yes deletes the originals only if the keep_photos preference is false. Then retake reopens
	 * the camera screen, while back deletes the three align files. Both paths then show the
	 * interstitial and finish the activity. No and Cancel only dismiss.
	 */
	void backButtonAlertDialog(final boolean retake) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		String yes = "是";
		String no = "否";
		String cancel = "取消";

		builder.setMessage(
				"所拍摄的照片将会被删除."
						+ "是否继续?")
				.setCancelable(true)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Defaults to true, so photos are kept unless the preference was turned
						// off.
						boolean keepPhotos = PreferenceManager
								.getDefaultSharedPreferences(getActivity())
								.getBoolean("keep_photos", true);

						if (!keepPhotos) {
							// Delete the photos, as they are not kept.
							new Utility.DeleteImages().execute(originalFileList);
						}

						// restart the capture screen
						if (retake) {

							Intent intent = new Intent(context,
									CameraPreviewActivity.class);

							
							startActivity(intent);

						} else
							deleteAlignList();

						displayInterstitial();
						getActivity().finish();

					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				}).setNeutralButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void myClickHandler(View view) {

		int id = view.getId();
		if (id == R.id.button_retake) {

			backButtonAlertDialog(true);

		} else if (id == R.id.button_share) {

			Intent shareIntent = new Intent(context, ImageSavedActivity.class);

			// Only null skips; before the blend finishes resPath is the empty string, which still
			// passes.
			if (resPath != null) {

				shareIntent.putExtra("imagePath", resPath);
				shareIntent.putExtra("urlFacebookLike",
						getString(R.string.facebook_like_url));

				// go pro
				shareIntent.putExtra("proVersionUrl", "com.elvalia.clone");

				shareIntent.putExtra("folder", ImageUtility
						.getPrefferredDirectoryPath(context, false, false, true));
				shareIntent.putExtra("twitter_message", "#cloneyourself ");

				boolean showAds = false;
				if (Utility.isPackageFree(context))
					showAds = true;
				shareIntent.putExtra("should_show_ads", showAds);
				// Show an interstitial ad only for the free version
				shareIntent.putExtra("show_inter_ad", showAds);


				// Gives a later filter run a fresh output name.
				SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String format = s.format(new Date());

				// For Filtered Result
				outputPath = ImageUtility.getPrefferredDirectoryPath(context,
						true, false, true) + "/IMG_" + format + "_f.jpg";

				
				startActivity(shareIntent);
			}
			
		} else if (id == R.id.button_edit) {

			// drop the trailing mask entries before editing again
			if (fileList.size() == 5) {

				// Index 4 goes first, since removing 3 first would shift the last mask down to 3.
				fileList.remove(4);
				fileList.remove(3);

			} else if (fileList.size() == 3) {

				fileList.remove(2);

			}

			Bundle newArgs = new Bundle();
			newArgs.putSerializable("file_list", fileList);

			/* pass back original file list again */
			newArgs.putSerializable("original_file_list", originalFileList);
			newArgs.putSerializable("paint_data", paintData);

			// Pass back to paint activity.
			newArgs.putSerializable("disable_list", disableList);

			/* This triggers the communication with the parent Activity */
			mCallback.onEditTapped(newArgs);

		} else if (id == R.id.button_add_filter) {
			// The filter reads the unfiltered blend, writes outputPath and decodes with the same
			// sample size as this view.
			Intent filterIntent = new Intent(context, EffectActivity.class);
			filterIntent.putExtra("image_path", originalClonePath);
			filterIntent.putExtra("output_path", outputPath);
			filterIntent.putExtra("insample_size", imageScale);
			
			boolean isPro = !Utility.isPackageFree(context);
			filterIntent.putExtra("is_pro", isPro);

			startActivityForResult(filterIntent, filterCode);
		}
	}

	void deleteAlignList() {
		ArrayList<String> alignFiles = new ArrayList<String>();
		// Deletes align files 1 to 3 in a background task.
		alignFiles.add(Utility.getAlignPath(context, 1));
		alignFiles.add(Utility.getAlignPath(context, 2));
		alignFiles.add(Utility.getAlignPath(context, 3));

		new Utility.DeleteImages().execute(alignFiles);
	}

	@Override
	public void onBackPressed() {
		backButtonAlertDialog(false);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored; an OK result for filterCode must carry extras holding
		// result_path.
		if (resultCode == Activity.RESULT_OK) {
			Log.e(TAG, "onActivityResult");
			if (requestCode == filterCode) {
				Bundle extras = data.getExtras();

				resPath = extras.getString("result_path");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = imageScale;

				// The previous bitmap is freed before its replacement is decoded.
				if (imageBitmap != null && imageBitmap.isRecycled() == false)
					imageBitmap.recycle();

				imageBitmap = BitmapFactory.decodeFile(resPath, options);

				imageViewBlendResult.setImageBitmap(imageBitmap);
			}
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	private class NewBlendTask extends MyAsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;
		String res = null;
		// Kept from the start, as the fragment may leave its screen while the blend runs.
		PaintActivity activity;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The host must be a PaintActivity, which supplies the alignment and the blend.
			activity = (PaintActivity) getActivity();

			progressDialog = new ProgressDialog(context);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("正在处理照片...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// For five files: pathSize 4 and maskSize 2, so path holds files 0 to 2 and the output
			// path, and maskpath holds files 3 and 4. For three files: path holds files 0 and 1
			// and the output path, and maskpath holds file 2.
			int pathSize = fileList.size() / 2 + 2;
			int maskSize = fileList.size() / 2;

			String[] path = new String[pathSize];
			String[] maskpath = new String[maskSize];

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String format = s.format(new Date());

			// Written from the background thread; the filter button reads it later on the UI
			// thread.
			originalClonePath = ImageUtility.getPrefferredDirectoryPath(context,
					false, false, true) + "/IMG_" + format + ".jpg";

			// make sure the output directory exists
			File outputFile = new File(originalClonePath);
			outputFile.getParentFile().mkdirs();

			
			// With fewer than 3 entries there is no mask, so the first file is shown, and filtered,
			// as the result without blending. The output directory has already been created by then.
			if (fileList.size() < 3) {
				// only one shot
				res = fileList.get(0);
				// Making the shot itself the clone path lets the filter work on it.
				originalClonePath = res;
				return null;
			}

			for (int i = 0; i < pathSize - 1; i++) {
				path[i] = fileList.get(i);
			}

			// this is the original
			path[pathSize - 1] = originalClonePath;

			for (int i = 0; i < maskSize; i++) {
				// Masks start right after the shots: with maskSize 2, i=0 reads file 3 and i=1
				// reads file 4.
				maskpath[i] = fileList.get(i + maskSize + 1);
			}

			if (imageScale < 1)
				imageScale = 1;

			// wait until the alignment is available
			while (!activity.isAlignFinished
					&& activity.H == null) {
				// Just a delay
			}

			// Returns the blended file's path; a null result leaves the view and resPath as they
			// were.
			res = PaintActivity.blendImages(path, maskpath, angle, imageScale,
					activity.H);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A fragment taken off its screen (turned or left) has nowhere to show the result.
			if (getActivity() == null) {
				return;
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null) {
						try {
							// Failures while dismissing are swallowed, so the result is still
							// shown.
							progressDialog.dismiss();
						} catch (Exception ex) {
						}
					}
					if (res != null) {
						resPath = res;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = imageScale;
						imageBitmap = BitmapFactory.decodeFile(resPath, options);
						imageViewBlendResult.setImageBitmap(imageBitmap);
					
						// Registers the new file with the media scanner.
						new MyMediaScannerConnectionClient(getActivity()
								.getApplicationContext(), new File(res),
								null);
					}
				}
			});

			super.onPreExecute();
		}

	}

	/**
	 * The scanner connects when constructed, scans once connected and disconnects when the scan
	 * completes. mMimetype is never assigned, so scanFile gets null and the type is inferred from
	 * the file extension.
	 */
	final class MyMediaScannerConnectionClient implements
			MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection mConn;
		private String mFilename;
		private String mMimetype;

		public MyMediaScannerConnectionClient(Context ctx, File file,
				String mimetype) {
			mFilename = file.getAbsolutePath();
			mConn = new MediaScannerConnection(ctx, this);
			mConn.connect();
		}

		public void onMediaScannerConnected() {
			mConn.scanFile(mFilename, mMimetype);
		}

		public void onScanCompleted(String path, Uri uri) {
			mConn.disconnect();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Activity activity = getActivity();
		if (Utility.isPackageFree(activity)) {
			// cloneMainLayout is assigned only in this branch, which removeAds relies on.
			adView = new AdView(activity);
			adView.setAdUnitId(getString(R.string.admob_id));
			adView.setAdSize(AdSize.BANNER);
			cloneMainLayout = (RelativeLayout) getView().findViewById(R.id.clone_main);
			RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the banner to the top edge, horizontally centered.
			adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			cloneMainLayout.addView(adView, adLayoutParams);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			interstitial = new InterstitialAd(context);
			interstitial.setAdUnitId(getString(R.string.interstital_ad_id));
			// The same ad request serves both the banner and the interstitial.
			interstitial.loadAd(adRequest);
		}
	}
	
	private AdView adView;

}
