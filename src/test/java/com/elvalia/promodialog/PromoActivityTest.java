/*
 * Checks which promo PromoActivity shows for a stored promo_count, and how Utility.launchFacebook
 * behaves. show stores the count, starts the screen and takes the dialog from the fragment tagged
 * fragment_promo_dialog. It also checks the title and the count written back. click then taps a
 * view and checks the store URI started and that the dialog closed. Each test calls show before
 * click, since click uses the a and d fields that show sets.
 */
package com.elvalia.promodialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cr.facebook.FacebookLike;
import com.elvalia.clone.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {
	PromoActivity a;
	Dialog d;
	/**
	 * Read from the application context and shared by every show call within a test.
	 */
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Stores the count, starts the screen and checks the promo shown and the count stored. */
	void show(int count, int title, int stored) {
		prefs.edit().putInt("promo_count", count).commit();
		a = Robolectric.buildActivity(PromoActivity.class).setup().get();
		// Idling lets the dialog fragment commit and show before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_promo_dialog")).getDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(title), ((TextView) d.findViewById(R.id.textView_title)).getText().toString());
		assertEquals(stored, prefs.getInt("promo_count", 0));
	}

	/** Clicks the view and checks the store page opened (or none) and the dialog closed. */
	void click(int id, String app) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		// A null app means the tap must start no screen at all.
		assertEquals(app, i == null ? null : i.getData().toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void yesOpensTheShownPromo() {
		// Count 15 shows the mirror promo and is stored as 16, so the count advances by one.
		show(15, R.string.title_mirror_image, 16);
		assertEquals(View.VISIBLE, d.findViewById(R.id.button_new_badge).getVisibility());
		click(R.id.button_promo_dialog_yes, "market://details?id=com.elvalia.mirror");
		show(16, R.string.title_collage_image, 17);
		click(R.id.imageView1, "market://details?id=com.elvalia.collage");
	}

	@Test
	public void noClosesAndRushIsNeverAdvanced() {
		show(21, R.string.title_clone, 22);
		assertEquals(View.GONE, d.findViewById(R.id.button_new_badge).getVisibility());
		click(R.id.button_promo_dialog_no, null);
		// The rush promo stores -22 rather than the count plus one.
		show(NewAppsFragment.COPTER_SENTINEL, R.string.title_rush, -22);
		click(R.id.imageView1, "market://details?id=com.elvalia.rush");
	}

	/** Runs Utility.launchFacebook from a screen, checks the toast and gives the screen started. */
	Intent facebook() {
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		Utility.launchFacebook(c);
		assertEquals("Like us on Facebook!", ShadowToast.getTextOfLatestToast());
		return shadowOf(c).getNextStartedActivity();
	}

	@Test
	public void facebookWithoutAnAppOpensFacebookLike() {
		Intent i = facebook();
		assertEquals(FacebookLike.class.getName(), i.getComponent().getClassName());
		FacebookLike f = Robolectric.buildActivity(FacebookLike.class, i).setup().get();
		// The close image is the first child of the content view's first child.
		ImageView close = (ImageView) ((ViewGroup) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(ex.facebook.android.R.drawable.close, shadowOf(close.getDrawable()).getCreatedFromResId());
		close.performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void facebookOpensTheLikeUrlInAnApp() {
		String url = RuntimeEnvironment.getApplication().getString(com.elvalia.clone.R.string.facebook_like_url);
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.facebook.katana";
		app.activityInfo.name = "Browser";
		// Registers an app that resolves the like URL, so launchFacebook opens the URL itself
		// instead of FacebookLike.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), app);
		Intent i = facebook();
		assertEquals(url, i.getData().toString());
	}
}
