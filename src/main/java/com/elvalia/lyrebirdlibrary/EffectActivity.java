package com.elvalia.lyrebirdlibrary;

import android.app.Activity;

/**
 * First form: the filter screen. Issue 5 completes it.
 */
public class EffectActivity extends Activity {
}
