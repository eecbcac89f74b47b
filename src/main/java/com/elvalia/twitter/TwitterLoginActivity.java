package com.elvalia.twitter;

import android.app.Activity;

/**
 * First form: the Twitter login screen. Issue 7 completes it.
 */
public class TwitterLoginActivity extends Activity {
}
