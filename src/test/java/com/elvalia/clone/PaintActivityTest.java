/*
 * Runs the clone app end to end under Robolectric. ShadowPictureCamera feeds JPEG files from
 * stubs/pictures as camera shots, which CameraPreviewActivity captures and merges. PaintActivity
 * then aligns the shots, takes painted strokes and blends a result that CloneFragment shows. The
 * helpers share the screen under test in a and its controller in pc, both set by start, so paint,
 * done and open assume start has run and alignment has ended. Pixels are judged by person's colour
 * rule rather than exact values, which absorbs JPEG noise.
 */
package com.elvalia.clone;

import static android.graphics.Color.red;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cr.facebook.FacebookLike;
import com.elvalia.imagesavelib.ImageSavedActivity;
import com.elvalia.imagesavelib.ImageUtility;
import com.elvalia.lyrebirdlibrary.EffectActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.ShadowPictureCamera;
import util.IabHelper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class PaintActivityTest {
	/**
	 * A relative path, resolved against the test run's working directory; start puts a scene name
	 * between this prefix and ".jpg".
	 */
	static final String PICS = "stubs/pictures/scene_";
	/**
	 * Reassigned after each pc.recreate(), because the recreated screen is a new instance.
	 */
	PaintActivity a;
	/**
	 * Stays null in tests that build PaintActivity directly rather than through start.
	 */
	ActivityController<PaintActivity> pc;

	/**
	 * Purchase state lives in static fields, so a test that sets it would otherwise carry it into
	 * the next test.
	 */
	@Before
	public void reset() {
		Utility.purchased = false;
		IabHelper.clearOwnedPurchases();
	}

	/**
	 * Polls at most 300 times, 50 ms apart (about 15 s), idling the main looper each round so
	 * callbacks posted there can run. The final idle and assertion make a timeout fail the test
	 * instead of returning quietly.
	 */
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
		// The camera shadow hands out these files in order, so capture n gets scene n.
		ShadowPictureCamera.setPictures(pictures);
		CameraPreviewActivity c = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
		for (int i = 1; i <= scenes.length; i++) {
			Thread.sleep(1000); // shots are named by the second
			c.myClickHandler(c.findViewById(R.id.button_capture));
			final int n = i;
			// Waits for the nth shot to reach fileList before the next tap, which keeps shots in
			// the same order as the scenes.
			waitFor(() -> c.fileList.size() == n);
		}
		c.myClickHandler(c.findViewById(R.id.button_merge));
		// Builds the paint screen from the intent the merge button started, so it gets the same
		// extras.
		pc = Robolectric.buildActivity(PaintActivity.class, shadowOf(c).getNextStartedActivity()).setup();
		a = pc.get();
		// Alignment runs in the background, and tests read a.H only after this flag is set.
		waitFor(() -> a.isAlignFinished);
	}

	/** Paints strokes from x0 to x1 over y 190-370 (in picture pixels) on the paint screen. */
	PaintView paint(int x0, int x1) {
		PaintView v = (PaintView) a.findViewById(R.id.paint_view);
		// y runs 190, 205, … 370, giving 13 strokes; edit tests count exactly these 13.
		for (int y = 190; y <= 370; y += 15) {
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				// DOWN lands at x0; MOVE and UP both land at x1, so each stroke is one horizontal
				// segment.
				float x = action == MotionEvent.ACTION_DOWN ? x0 : x1;
				// Converts picture pixels to view pixels. For example, with scale 2 and left 10,
				// picture x 365 is touched at 740.
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * v.scale + v.left, y * v.scale + v.top, 0));
			}
		}
		return v;
	}

	void clickDialogYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the button click posts to the main looper.
		shadowOf(getMainLooper()).idle();
	}

	CloneFragment done() throws Exception {
		a.findViewById(R.id.button_paint_done).performClick();
		// A non-empty resPath means the blend has been written, not just that the result fragment
		// is attached.
		waitFor(() -> a.getShownFragment() instanceof CloneFragment
				&& ((CloneFragment) a.getShownFragment()).resPath.length() > 0);
		return (CloneFragment) a.getShownFragment();
	}

	/** Ad banners filled in the view tree. */
	static int ads(View v) {
		// An AdView counts its children, so an unfilled banner counts 0. This branch returns
		// early, so views inside an AdView are not searched further.
		if (v instanceof AdView) return ((ViewGroup) v).getChildCount();
		int n = 0;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += ads(((ViewGroup) v).getChildAt(i));
		return n;
	}

	static Bitmap bmp(Activity a, int id) {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each intent is
		// returned once.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Taps a button of the result screen and starts the screen it opens. */
	Activity open(Class<? extends Activity> c, int button) {
		return Robolectric.buildActivity(c, click(a, button)).setup().get();
	}

	static boolean person(Bitmap b, int x, int y) {
		int p = b.getPixel(x, y);
		// The red channel (bits 16–23) must be below 60 and the blue channel (bits 0–7) above 90.
		// For example, 0xFF2050C0 has red 32 and blue 192, so it counts as the person.
		return (p >> 16 & 0xff) < 60 && (p & 0xff) > 90;
	}

	@Test
	public void paintedShotBlendsInAtItsMeasuredShift() throws Exception {
		start("left", "right");
		// 2 is the free limit; after a purchase the test below expects 4.
		assertEquals(2, CameraPreviewActivity.IMAGE_LIMIT);
		// The second shot's shift, measured by alignment and keyed by its file path.
		assertEquals(new Point(-6, 4), a.H.get(a.originalFileList.get(1)));
		assertTrue(new File(Utility.getAlignPath(a, 1)).exists());

		a.findViewById(R.id.button_brush_size).performClick();
		BrushSizeDialog d = (BrushSizeDialog) ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.brush_size_seekbar)).setProgress(40);
		d.dismiss();
		shadowOf(getMainLooper()).idle();
		for (BrushSizeDialog other : new BrushSizeDialog[] { new BrushSizeDialog(a, null, 30, 60),
				new BrushSizeDialog(a, 30, 60, null, 0, 0) }) { // the dialog's other two forms
			other.show();
			assertEquals(60, ((SeekBar) other.findViewById(R.id.brush_size_seekbar)).getMax());
			// Built with 30 and 60, each form should give a seek bar maximum of 60 and a size of
			// 30.
			assertEquals(30, other.getSize(), 0);
			other.dismiss();
		}
		PaintView v = paint(365, 430); // over the person of scene_right, aligned x 378-422
		// The width is in picture pixels: 40 times density, divided by scale. With density 1 and
		// scale 0.5 that is 80.
		assertEquals(40 * a.getResources().getDisplayMetrics().density / v.scale,
				v.paintData.strokes.get(0).get(0).width, 0.01);

		File res = new File(done().resPath);
		assertTrue(res.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(ImageUtility.getPrefferredDirectoryPath(a, false, false, true), res.getParent());
		Bitmap b = BitmapFactory.decodeFile(res.getPath());
		Bitmap left = BitmapFactory.decodeFile(PICS + "left.jpg");
		// x 180 comes from the left shot and x 400 from the painted right shot; the left shot
		// alone has no person at 400, so that pixel proves the paint took effect.
		assertTrue(person(b, 180, 300) && person(b, 400, 300) && person(b, 400, 355));
		assertFalse(person(left, 400, 300));
	}

	@Test
	public void unpaintedResultFiltersTheFirstShotAndRetakeOpensTheCamera() throws Exception {
		start("left", "right");
		done();
		Intent i = click(a, R.id.button_add_filter);
		// With nothing painted, the filter gets the first original shot rather than a blend.
		assertEquals(a.originalFileList.get(0), i.getStringExtra("image_path"));
		Activity e = Robolectric.buildActivity(EffectActivity.class, i).setup().get();
		click(e, R.id.button_effect_save);
		// Saving should both finish the effect screen and write the file named by output_path.
		assertTrue(e.isFinishing() && new File(i.getStringExtra("output_path")).exists());
		a.findViewById(R.id.button_retake).performClick();
		// Retake asks for confirmation first; the camera opens and this screen finishes only after
		// yes.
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
		// The very same H object proves that returning to edit did not run alignment again.
		assertSame(h, a.H);
		assertTrue(person(BitmapFactory.decodeFile(done().resPath), 400, 300));
	}

	@Test
	public void turnedResultScreenKeepsItsResultAndEdit() throws Exception {
		start("left", "right");
		paint(365, 430);
		ArrayList<Runnable> tasks = new ArrayList<Runnable>();
		// Holds the blend task back so the screen can be recreated while the task is pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		a.findViewById(R.id.button_paint_done).performClick();
		shadowOf(getMainLooper()).idle();
		pc.recreate(); // turned while the blend runs
		a = pc.get();
		// Runs the held tasks directly, and any task they start also runs inline.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable t : tasks) t.run();
		shadowOf(getMainLooper()).idle(); // the blend ends with its screen gone
		a.findViewById(R.id.button_edit).performClick();
		shadowOf(getMainLooper()).idle();
		done();
		// A second recreate checks that the finished result and the strokes for edit both survive
		// rotation.
		pc.recreate();
		a = pc.get();
		assertTrue(person(bmp(a, R.id.imageView_blend_result), 400, 300));
		a.findViewById(R.id.button_edit).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(13, ((PaintView) a.findViewById(R.id.paint_view)).paintData.strokes.get(0).size());
	}

	@Test
	public void backDeletesAlignFilesAndUnkeptShotsAndShowsTheInterstitial() throws Exception {
		start("left", "right");
		// With keep_photos false, back is expected to delete the shots as well as the align files.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("keep_photos", false).commit();
		CloneFragment f = done();
		File align = new File(Utility.getAlignPath(a, 1)), shot = new File(a.originalFileList.get(1));
		assertTrue(align.exists() && shot.exists());
		a.onBackPressed();
		clickDialogYes();
		waitFor(() -> !align.exists() && !shot.exists());
		assertTrue(a.isFinishing());
		// Reads the interstitial's shown counter by reflection and expects exactly one show.
		assertEquals(1, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(f, "interstitial"), "shown"));
	}

	@Test
	public void unpaintedShotIsLeftOutOfTheBlend() throws Exception {
		Utility.purchased = true; // pro: up to 4 shots
		start("left", "right", "far_right");
		// Three shots give two shifts; the first shot has no entry in the earlier test either.
		assertEquals(2, a.H.size());
		assertTrue(new File(Utility.getAlignPath(a, 2)).exists());
		a.findViewById(R.id.button_paint_shot).performClick(); // paint shot 3 only
		paint(515, 575);
		CloneFragment f = done();
		// Shot 2 (unpainted) is marked true and shot 3 false, and the blend's file list holds
		// shots 1 and 3, skipping shot 2.
		assertEquals(Arrays.asList(true, false), f.disableList);
		assertEquals(Arrays.asList(a.originalFileList.get(0), a.originalFileList.get(2)), f.fileList.subList(0, 2));
		Bitmap b = BitmapFactory.decodeFile(f.resPath);
		assertTrue(person(b, 180, 300) && person(b, 540, 300));
		// Shot 2 has its person at 400, so no person there proves shot 2 was left out.
		assertFalse(person(b, 400, 300));
	}

	@Test
	public void failedAlignmentStillEnds() throws Exception {
		ArrayList<String> shots = new ArrayList<String>(Arrays.asList(
				new File(PICS + "left.jpg").getAbsolutePath(), File.createTempFile("bad", ".jpg").getPath()));
		a = Robolectric.buildActivity(PaintActivity.class, new Intent().putExtra("original_file_list", shots)).setup().get();
		waitFor(() -> a.isAlignFinished);
		// A failed alignment leaves H null but still sets the flag and shows the paint fragment.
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
		// Without an owned purchase, the click must change neither the static flag nor the stored
		// preference.
		assertFalse(Utility.purchased || PreferenceManager.getDefaultSharedPreferences(a).getBoolean("is_premium", false));
		assertEquals(View.VISIBLE, pro.getVisibility());
		IabHelper.addOwnedPurchase(InAppHelper.SKU_PREMIUM);
		pro.performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("is_premium", false));
		assertEquals(View.GONE, pro.getVisibility());
		// Buying removes the result screen's banner from clone_main.
		assertNull(ad.getParent());
		Robolectric.buildActivity(CameraPreviewActivity.class).setup();
		// The new limit is read by a freshly built camera screen.
		assertEquals(4, CameraPreviewActivity.IMAGE_LIMIT);
	}

	@Test
	public void shareShowsTheBlendAndSendsIt() throws Exception {
		start("left", "right");
		paint(365, 430);
		File res = new File(done().resPath);
		Activity s = open(ImageSavedActivity.class, R.id.button_share);
		assertTrue(person(bmp(s, R.id.imageView_saved), 400, 300));
		assertTrue(((TextView) s.findViewById(R.id.textView_saved_folder)).getText().toString().endsWith(res.getParent()));
		assertEquals(1, ads(s.getWindow().getDecorView()));
		// The share button starts a chooser that wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent c = click(s, R.id.button_saved_share), send = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(res), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("#cloneyourself ", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(FacebookLike.class.getName(), click(s, R.id.button_saved_like).getComponent().getClassName());
		assertEquals(s.getString(R.string.facebook_like_us), ShadowToast.getTextOfLatestToast());
		assertEquals("market://details?id=com.elvalia.clone", click(s, R.id.button_saved_pro).getDataString());
		s.onBackPressed();
		assertEquals(1, (int) ReflectionHelpers.getField(ReflectionHelpers.getField(s, "interstitial"), "shown"));
	}

	@Test
	public void filterInvertsTheBlendAndTheResultScreenShowsIt() throws Exception {
		start("left", "right");
		paint(365, 430);
		CloneFragment f = done();
		Bitmap blend = BitmapFactory.decodeFile(f.resPath);
		a.findViewById(R.id.button_add_filter).performClick();
		// Keeps the request intent so the effect screen's result can be delivered back to it
		// below.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		Activity e = Robolectric.buildActivity(EffectActivity.class, r.intent).setup().get();
		assertEquals(1, ads(e.getWindow().getDecorView()));
		click(e, R.id.button_effect_invert);
		click(e, R.id.button_effect_save);
		assertTrue(e.isFinishing());
		// Robolectric does not carry results between separately built activities, so the test
		// delivers the result by hand.
		shadowOf(a).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals(r.intent.getStringExtra("output_path"), f.resPath);
		Bitmap shown = bmp(a, R.id.imageView_blend_result);
		for (int x = 20; x < 640; x += 100)
			assertEquals(255 - red(blend.getPixel(x, 300)), red(shown.getPixel(x, 300)), 12);
	}

	@Test
	public void proBuildSharesAndFiltersWithoutAdsAtTheResultScale() throws Exception {
		Utility.purchased = true;
		start("left", "right");
		paint(365, 430);
		CloneFragment f = done();
		Activity s = open(ImageSavedActivity.class, R.id.button_share);
		assertEquals(0, ads(s.getWindow().getDecorView()));
		assertEquals(View.GONE, s.findViewById(R.id.button_saved_pro).getVisibility());
		s.onBackPressed();
		assertNull(ReflectionHelpers.getField(s, "interstitial"));
		// With scale 2, the effect screen gets the result at half size.
		f.imageScale = 2;
		Activity e = open(EffectActivity.class, R.id.button_add_filter);
		assertEquals(0, ads(e.getWindow().getDecorView()));
		assertEquals(320, bmp(e, R.id.imageView_effect).getWidth());
	}

	@Test
	public void saveFolderFollowsUsablePreference() throws Exception {
		// Only a context is needed, so the activity is built but never set up.
		Activity c = Robolectric.buildActivity(Activity.class).get();
		String def = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Clone";
		File custom = Files.createTempDirectory("c").toFile();
		for (String pref : new String[] { custom.getPath(), custom.getPath() + "/missing" }) {
			PreferenceManager.getDefaultSharedPreferences(c).edit().putString("save_image_directory_custom", pref).commit();
			// The endsWith("g") check picks out the "/missing" path, which falls back to the
			// default folder; the existing directory is returned with a trailing slash.
			assertEquals(pref.endsWith("g") ? def : pref + "/", ImageUtility.getPrefferredDirectoryPath(c, true, false, true));
		}
		assertTrue(new File(def).isDirectory());
		shadowOf(getMainLooper()).idle();
		// After the fallback, the default folder exists and a toast names it.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(def));
	}
}
