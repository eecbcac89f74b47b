/*
 * Tests FollowUsActivity's Twitter follow against the local HTTP server in TwitterApiStandIn,
 * which twitter4j is pointed at. A tap starts TwitterLoginActivity for a result, and login runs
 * that screen to its end. It either backs out, or fetches the authorize URL and gives its redirect
 * to the WebView client. It then hands the result to the tapped screen or its recreated copy.
 * Tokens saved in prefs() decide whether a later tap skips the login, and api.follows records each
 * follow.
 */
package com.elvalia.twitter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.TwitterApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class FollowUsActivityTest {
	TwitterApiStandIn api;

	@Before public void setUp() throws Exception {
		// start returns one server for the whole JVM, so follows is cleared to drop earlier tests'
		// follows.
		api = TwitterApiStandIn.start();
		api.follows.clear();
	}

	static void await(BooleanSupplier done) throws Exception {
		// Fails after 500 checks, about 10 s. The condition is tested before sleeping, so one that
		// is already true returns without idling.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 500);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static FollowUsActivity tap(int view) {
		FollowUsActivity a = Robolectric.buildActivity(FollowUsActivity.class).setup().get();
		a.findViewById(view).performClick();
		return a;
	}

	/**
	 * Waits for the login screen the tap starts and runs it to its end: back out, or the callback;
	 * with turn, the tapped screen is made anew meanwhile.
	 */
	static Intent login(FollowUsActivity a, boolean back, ActivityController<FollowUsActivity> turn) throws Exception {
		// A one-element array lets the lambda keep the intent it found.
		IntentForResult[] s = new IntentForResult[1];
		// Each call pops the queue, so polling continues until the background token step starts
		// the login.
		await(() -> (s[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		assertEquals(TwitterLoginActivity.class.getName(), s[0].intent.getComponent().getClassName());
		Activity l = Robolectric.buildActivity(TwitterLoginActivity.class, s[0].intent).setup().get();
		WebView w = (WebView) ((ViewGroup) l.findViewById(android.R.id.content)).getChildAt(0);
		String url = s[0].intent.getStringExtra("auth_url");
		assertEquals(url, shadowOf(w).getLastLoadedUrl());
		if (back) {
			l.onBackPressed();
		} else {
			// With redirects off, the server's 302 keeps its Location: the registered callback
			// carrying oauth_token and oauth_verifier.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			// A true return means the login screen's client took over the callback URL.
			assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, c.getHeaderField("Location")));
		}
		assertTrue(l.isFinishing());
		if (turn != null) {
			turn.recreate();
		}
		// With turn, the result reaches the recreated screen rather than the original one.
		shadowOf(turn != null ? turn.get() : a).receiveResult(s[0].intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		// Null when the login was backed out.
		return shadowOf(l).getResultIntent();
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo", 0);
	}

	void firstVisit(int view) throws Exception {
		FollowUsActivity a = tap(view);
		assertNotNull(login(a, false, null).getStringExtra("oauth_verifier"));
		await(() -> "Thank you!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		assertNotNull(prefs().getString("access_token", null));
		assertNotNull(prefs().getString("access_token_secret", null));
		// A single follow of ExampleAccount by the server's signed-in user.
		assertEquals(Arrays.asList(TwitterApiStandIn.USER + ">ExampleAccount"), api.follows);
	}

	@Test public void firstVisitLogsInAndFollows() throws Exception {
		firstVisit(R.id.fallow_image_view);
	}

	@Test public void loginEndsOnAScreenMadeAnew() throws Exception {
		ActivityController<FollowUsActivity> c = Robolectric.buildActivity(FollowUsActivity.class).setup();
		c.get().findViewById(R.id.fallow_button).performClick();
		login(c.get(), false, c);
		await(() -> "Thank you!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, api.follows.size());
	}

	@Test public void secondVisitUsesStoredTokens() throws Exception {
		firstVisit(R.id.fallow_button);
		FollowUsActivity a = tap(R.id.fallow_button);
		// A second toast means the thanks came again without a second login.
		await(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(2, api.follows.size());
	}

	@Test public void rejectedTokensCloseWithoutThanks() throws Exception {
		// The server never issued these tokens, so it answers 401.
		prefs().edit().putString("access_token", "t").putString("access_token_secret", "s").commit();
		FollowUsActivity a = tap(R.id.fallow_button);
		await(a::isFinishing);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(api.follows.isEmpty());
	}

	@Test public void cancelledLoginCloses() throws Exception {
		// A token without its secret counts as no login.
		prefs().edit().putString("access_token", "t").commit();
		FollowUsActivity a = tap(R.id.fallow_button);
		// Backing out gives no result intent, and the screen still closes.
		assertNull(login(a, true, null));
		assertTrue(a.isFinishing());
		assertTrue(api.follows.isEmpty());
	}

	@Test public void twitterAppOpensProfile() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.twitter.android";
		pm.installPackage(info);
		// Without a ProfileActivity to open, the follow goes through the login instead.
		FollowUsActivity a = tap(R.id.fallow_button);
		login(a, true, null);
		ComponentName profile = new ComponentName("com.twitter.android", "com.twitter.applib.ProfileActivity");
		pm.addActivityIfNotPresent(profile);
		android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		// A VIEW filter with the DEFAULT category lets the profile intent resolve to this
		// activity.
		pm.addIntentFilterForActivity(profile, f);
		a = tap(R.id.fallow_image_view);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(profile, i.getComponent());
		assertEquals("ExampleAccount", i.getStringExtra("screen_name"));
		// The screen waits for the profile's result and finishes only once it arrives.
		assertFalse(a.isFinishing());
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}
}
