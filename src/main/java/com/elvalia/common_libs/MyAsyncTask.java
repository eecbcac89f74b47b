package com.elvalia.common_libs;

import android.os.AsyncTask;

/**
 * Base class of the app's background tasks.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
