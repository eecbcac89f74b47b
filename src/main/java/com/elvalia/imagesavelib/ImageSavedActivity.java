package com.elvalia.imagesavelib;

import android.app.Activity;

/**
 * First form: the saved-picture screen. Issue 5 completes it.
 */
public class ImageSavedActivity extends Activity {
}
