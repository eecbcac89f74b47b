package com.elvalia.clone;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * A screen part of PaintActivity: the activity hands it the layout clicks, the back key and the
 * removal of the ads.
 */
public abstract class MyFragment extends Fragment {

	public abstract void myClickHandler(View view);

	public abstract void onBackPressed();

	public abstract void removeAds();
}
