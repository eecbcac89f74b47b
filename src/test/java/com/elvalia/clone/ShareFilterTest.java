package com.elvalia.clone;

import static android.graphics.Color.red;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Share and filter from the result screen (CloneFragment hosted without PaintActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareFilterTest {
	public static class Host extends FragmentActivity implements CloneFragment.OnEditButtonTappedListener {
		CloneFragment f = new CloneFragment();
		@Override protected void onCreate(Bundle b) {
			super.onCreate(b);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		}
		public void onEditTapped(Bundle a) {}
	}

	File pic;
	Host host;
	CloneFragment f;

	@Before public void setUp() throws Exception {
		Utility.purchased = false;
		pic = File.createTempFile("pic", ".jpg");
		pic.delete();
		Files.copy(new File("stubs/pictures/scene_left.jpg").toPath(), pic.toPath());
		host = Robolectric.buildActivity(Host.class).setup().get();
		f = host.f;
		f.resPath = f.originalClonePath = pic.getPath();
	}

	static int ads(View v) {
		if (v instanceof AdView) return ((ViewGroup) v).getChildCount();
		int n = 0;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += ads(((ViewGroup) v).getChildAt(i));
		return n;
	}

	static Bitmap bmp(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	static Object get(Object o, String name) throws Exception {
		Field fl = o.getClass().getDeclaredField(name);
		fl.setAccessible(true);
		return fl.get(o);
	}

	Intent click(Activity a, int id) {
		if (a == host) f.myClickHandler(a.findViewById(id)); else a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	Activity start(Class<? extends Activity> c, int button) {
		return Robolectric.buildActivity(c, click(host, button)).setup().get();
	}

	@Test public void shareOpensSavedScreenAndSendsPicture() throws Exception {
		Activity a = start(ImageSavedActivity.class, R.id.button_share);
		assertEquals(640, bmp(a, R.id.imageView_saved).getWidth());
		assertTrue(((TextView) a.findViewById(R.id.textView_saved_folder)).getText().toString().endsWith("Pictures/Clone"));
		assertEquals(1, ads(a.getWindow().getDecorView()));
		Intent c = click(a, R.id.button_saved_share);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals("image/jpeg", s.getType());
		assertEquals(Uri.fromFile(pic), s.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("#cloneyourself ", s.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(FacebookLike.class.getName(), click(a, R.id.button_saved_like).getComponent().getClassName());
		assertEquals("market://details?id=com.elvalia.clone", click(a, R.id.button_saved_pro).getDataString());
		a.onBackPressed();
		assertEquals(1, get(get(a, "interstitial"), "shown"));
	}

	@Test public void filterChangesPixelsAndResultScreenShowsFile() throws Exception {
		File out = new File(pic.getParent(), "out_f.jpg");
		f.outputPath = out.getPath();
		f.myClickHandler(host.findViewById(R.id.button_add_filter));
		IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
		Activity e = Robolectric.buildActivity(EffectActivity.class, r.intent).setup().get();
		assertEquals(1, ads(e.getWindow().getDecorView()));
		click(e, R.id.button_effect_invert);
		click(e, R.id.button_effect_save);
		assertTrue(e.isFinishing());
		shadowOf(host).receiveResult(r.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals(out.getPath(), f.resPath);
		Bitmap src = BitmapFactory.decodeFile(pic.getPath()), shown = bmp(host, R.id.imageView_blend_result);
		for (int x = 20; x < 640; x += 100)
			assertEquals(255 - red(src.getPixel(x, 240)), red(shown.getPixel(x, 240)), 12);
	}

	@Test public void proBuildHasNoAdsAndSampleSizeIsKept() throws Exception {
		Utility.purchased = true;
		Activity a = start(ImageSavedActivity.class, R.id.button_share);
		assertEquals(0, ads(a.getWindow().getDecorView()));
		assertEquals(View.GONE, a.findViewById(R.id.button_saved_pro).getVisibility());
		a.onBackPressed();
		assertNull(get(a, "interstitial"));
		f.imageScale = 2;
		f.outputPath = pic.getPath() + "_f.jpg";
		Activity e = start(EffectActivity.class, R.id.button_add_filter);
		assertEquals(0, ads(e.getWindow().getDecorView()));
		assertEquals(320, bmp(e, R.id.imageView_effect).getWidth());
	}

	@Test public void saveFolderFollowsUsablePreference() throws Exception {
		String def = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Clone";
		File custom = Files.createTempDirectory("c").toFile();
		for (String pref : new String[] { custom.getPath(), custom.getPath() + "/missing" }) {
			PreferenceManager.getDefaultSharedPreferences(host).edit().putString("save_image_directory_custom", pref).commit();
			assertEquals(pref.endsWith("g") ? def : pref + "/", ImageUtility.getPrefferredDirectoryPath(host, true, false, true));
		}
		assertTrue(new File(def).isDirectory());
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains(def));
	}
}
