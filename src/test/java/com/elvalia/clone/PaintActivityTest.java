package com.elvalia.clone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elvalia.imagesavelib.ImageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.ShadowPictureCamera;
import util.IabHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class PaintActivityTest {
	static final String PICS = "stubs/pictures/scene_";
	PaintActivity a;

	@Before
	public void reset() {
		Utility.purchased = false;
		IabHelper.clearOwnedPurchases();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** From the launcher: takes the scene's pictures, merges and waits for the alignment. */
	void start(String... scenes) throws Exception {
		File[] pictures = new File[scenes.length];
		for (int i = 0; i < scenes.length; i++)
			pictures[i] = new File(PICS + scenes[i] + ".jpg");
		ShadowPictureCamera.setPictures(pictures);
		CameraPreviewActivity c = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
		for (int i = 1; i <= scenes.length; i++) {
			Thread.sleep(1000); // shots are named by the second
			c.myClickHandler(c.findViewById(R.id.button_capture));
			final int n = i;
			waitFor(() -> c.fileList.size() == n);
		}
		c.myClickHandler(c.findViewById(R.id.button_merge));
		a = Robolectric.buildActivity(PaintActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		waitFor(() -> a.isAlignFinished);
	}

	/** Paints strokes from x0 to x1 over y 190-370 (in picture pixels) on the paint screen. */
	PaintView paint(int x0, int x1) {
		PaintView v = (PaintView) a.findViewById(R.id.paint_view);
		for (int y = 190; y <= 370; y += 15) {
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				float x = action == MotionEvent.ACTION_DOWN ? x0 : x1;
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * v.scale + v.left, y * v.scale + v.top, 0));
			}
		}
		return v;
	}

	void clickDialogYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	CloneFragment done() throws Exception {
		a.findViewById(R.id.button_paint_done).performClick();
		waitFor(() -> a.getShownFragment() instanceof CloneFragment
				&& ((CloneFragment) a.getShownFragment()).resPath.length() > 0);
		return (CloneFragment) a.getShownFragment();
	}

	static boolean person(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		return (p >> 16 & 0xff) < 60 && (p & 0xff) > 90;
	}

	@Test
	public void paintedShotBlendsInAtItsMeasuredShift() throws Exception {
		start("left", "right");
		assertEquals(2, CameraPreviewActivity.IMAGE_LIMIT);
		assertEquals(new Point(-6, 4), a.H.get(a.originalFileList.get(1)));
		assertTrue(new File(Utility.getAlignPath(a, 1)).exists());

		a.findViewById(R.id.button_brush_size).performClick();
		BrushSizeDialog d = (BrushSizeDialog) ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.brush_size_seekbar)).setProgress(40);
		d.dismiss();
		shadowOf(getMainLooper()).idle();
		PaintView v = paint(365, 430); // over the person of scene_right, aligned x 378-422
		assertEquals(40 * a.getResources().getDisplayMetrics().density / v.scale,
				v.paintData.strokes.get(0).get(0).width, 0.01);

		File res = new File(done().resPath);
		assertTrue(res.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(ImageUtility.getPrefferredDirectoryPath(a, false, false, true), res.getParent());
		Bitmap b = BitmapFactory.decodeFile(res.getPath());
		Bitmap left = BitmapFactory.decodeFile(PICS + "left.jpg");
		assertTrue(person(b, 180, 300) && person(b, 400, 300) && person(b, 400, 355));
		assertFalse(person(left, 400, 300));
	}

	@Test
	public void retakeOpensTheCamera() throws Exception {
		start("left", "right");
		done();
		a.findViewById(R.id.button_retake).performClick();
		clickDialogYes();
		assertEquals(CameraPreviewActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editBringsBackTheStrokesWithoutAligningAgain() throws Exception {
		start("left", "right");
		paint(365, 430);
		Object h = a.H;
		done();
		a.findViewById(R.id.button_edit).performClick();
		shadowOf(getMainLooper()).idle();
		PaintView v = (PaintView) a.findViewById(R.id.paint_view);
		assertEquals(13, v.paintData.strokes.get(0).size());
		assertSame(h, a.H);
		assertTrue(person(BitmapFactory.decodeFile(done().resPath), 400, 300));
	}

	@Test
	public void backDeletesAlignFilesAndUnkeptShotsAndShowsTheInterstitial() throws Exception {
		start("left", "right");
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("keep_photos", false).commit();
		CloneFragment f = done();
		File align = new File(Utility.getAlignPath(a, 1)), shot = new File(a.originalFileList.get(1));
		assertTrue(align.exists() && shot.exists());
		a.onBackPressed();
		clickDialogYes();
		waitFor(() -> !align.exists() && !shot.exists());
		assertTrue(a.isFinishing());
		assertEquals(1, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(f, "interstitial"), "shown"));
	}

	@Test
	public void unpaintedShotIsLeftOutOfTheBlend() throws Exception {
		Utility.purchased = true; // pro: up to 4 shots
		start("left", "right", "far_right");
		assertEquals(2, a.H.size());
		assertTrue(new File(Utility.getAlignPath(a, 2)).exists());
		a.findViewById(R.id.button_paint_shot).performClick(); // paint shot 3 only
		paint(515, 575);
		CloneFragment f = done();
		assertEquals(Arrays.asList(true, false), f.disableList);
		assertEquals(Arrays.asList(a.originalFileList.get(0), a.originalFileList.get(2)), f.fileList.subList(0, 2));
		Bitmap b = BitmapFactory.decodeFile(f.resPath);
		assertTrue(person(b, 180, 300) && person(b, 540, 300));
		assertFalse(person(b, 400, 300));
	}

	@Test
	public void failedAlignmentStillEnds() throws Exception {
		ArrayList<String> shots = new ArrayList<String>(Arrays.asList(
				new File(PICS + "left.jpg").getAbsolutePath(), File.createTempFile("bad", ".jpg").getPath()));
		a = Robolectric.buildActivity(PaintActivity.class, new Intent().putExtra("original_file_list", shots)).setup().get();
		waitFor(() -> a.isAlignFinished);
		assertNull(a.H);
		assertTrue(a.getShownFragment() instanceof PaintFragment);
	}

	@Test
	public void proButtonUnlocksOnlyWhenTheStoreHasThePurchase() throws Exception {
		start("left", "right");
		CloneFragment f = done();
		View pro = a.findViewById(R.id.button_clone_pro), ad = ReflectionHelpers.getField(f, "adView");
		assertEquals(View.VISIBLE, pro.getVisibility());
		assertSame(a.findViewById(R.id.clone_main), ad.getParent());
		pro.performClick();
		assertFalse(Utility.purchased || PreferenceManager.getDefaultSharedPreferences(a).getBoolean("is_premium", false));
		assertEquals(View.VISIBLE, pro.getVisibility());
		IabHelper.addOwnedPurchase(InAppHelper.SKU_PREMIUM);
		pro.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("is_premium", false));
		assertEquals(View.GONE, pro.getVisibility());
		assertNull(ad.getParent());
		Robolectric.buildActivity(CameraPreviewActivity.class).setup();
		assertEquals(4, CameraPreviewActivity.IMAGE_LIMIT);
	}
}
