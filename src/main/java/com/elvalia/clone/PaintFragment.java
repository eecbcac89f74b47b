package com.elvalia.clone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;

/**
 * The paint screen of PaintActivity: shows the first shot and lets the user paint, for each later
 * shot, where that shot shows through. Done writes one mask per painted shot and shows
 * CloneFragment; a shot with nothing painted is disabled, left out of the blend.
 */
public class PaintFragment extends MyFragment {

	static final int MAX_BRUSH_SIZE = 40;

	PaintView paintView;
	Button shotButton;
	Bitmap bitmap;

	ArrayList<String> originalFileList;
	PaintData paintData;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_paint, container, false);
		PaintActivity activity = (PaintActivity) getActivity();

		Bundle argument = getArguments();
		originalFileList = (ArrayList<String>) argument.getSerializable("original_file_list");
		paintData = (PaintData) argument.getSerializable("paint_data");
		if (paintData == null) {
			paintData = new PaintData(originalFileList.size() - 1);
		}

		bitmap = PaintActivity.decode(originalFileList.get(0), activity.angle, activity.scale);
		paintView = (PaintView) fragmentView.findViewById(R.id.paint_view);
		paintView.setPicture(bitmap, paintData);

		// on edit, painting goes on with the first shot that was blended
		ArrayList<Boolean> disableList = (ArrayList<Boolean>) argument.getSerializable("disable_list");
		if (disableList != null && disableList.indexOf(false) > 0) {
			paintView.shot = disableList.indexOf(false);
		}
		shotButton = (Button) fragmentView.findViewById(R.id.button_paint_shot);
		updateShotButton();

		if (activity.isAlignFinished) {
			showAligned();
		}
		return fragmentView;
	}

	/** Lets the painted areas show the aligned copies of the shots that alignment has written. */
	void showAligned() {
		PaintActivity activity = (PaintActivity) getActivity();
		for (int i = 1; i < originalFileList.size(); i++) {
			if (activity.H != null && activity.H.containsKey(originalFileList.get(i))) {
				paintView.setAligned(i - 1, BitmapFactory.decodeFile(Utility.getAlignPath(activity, i)));
			}
		}
	}

	void updateShotButton() {
		shotButton.setText(getString(R.string.paint_shot, paintView.shot + 2, originalFileList.size()));
	}

	@Override
	public void myClickHandler(View view) {
		int id = view.getId();
		if (id == R.id.button_paint_shot) {
			paintView.shot = (paintView.shot + 1) % paintData.strokes.size();
			updateShotButton();
			paintView.invalidate();
		} else if (id == R.id.button_brush_size) {
			final BrushSizeDialog dialog = new BrushSizeDialog(getActivity(), paintView.brushSize,
					MAX_BRUSH_SIZE, getResources().getDisplayMetrics().density);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface d) {
					paintView.brushSize = dialog.getSize();
				}
			});
			dialog.show();
		} else if (id == R.id.button_paint_done) {
			done();
		}
	}

	/**
	 * Writes the masks and shows CloneFragment with file_list: the first shot, the painted shots,
	 * then their masks in the same order.
	 */
	void done() {
		PaintActivity activity = (PaintActivity) getActivity();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		ArrayList<String> fileList = new ArrayList<String>();
		ArrayList<String> maskList = new ArrayList<String>();
		ArrayList<Boolean> disableList = new ArrayList<Boolean>();
		fileList.add(originalFileList.get(0));
		for (int i = 0; i < paintData.strokes.size(); i++) {
			boolean disable = paintData.strokes.get(i).isEmpty();
			disableList.add(disable);
			if (!disable) {
				String maskPath = new File(activity.getCacheDir(), "mask_" + (i + 1) + ".png").getPath();
				PaintActivity.writeImage(paintData.getMask(i, w, h), w, h, maskPath, Bitmap.CompressFormat.PNG);
				fileList.add(originalFileList.get(i + 1));
				maskList.add(maskPath);
			}
		}
		fileList.addAll(maskList);

		Bundle args = new Bundle();
		args.putSerializable("file_list", fileList);
		args.putSerializable("original_file_list", originalFileList);
		args.putSerializable("paint_data", paintData);
		args.putSerializable("disable_list", disableList);
		args.putInt("rotate_angle", activity.angle);
		args.putInt("scale", activity.scale);
		activity.showFragment(new CloneFragment(), args);
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.quit)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// as on the result screen: photos go only when keep_photos is false
						if (!PreferenceManager.getDefaultSharedPreferences(getActivity())
								.getBoolean("keep_photos", true)) {
							new Utility.DeleteImages().execute(originalFileList);
						}
						((PaintActivity) getActivity()).deleteAlignList();
						getActivity().finish();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void removeAds() {
		// the paint screen shows no ads
	}
}
