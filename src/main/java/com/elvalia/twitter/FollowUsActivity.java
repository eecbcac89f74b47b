/*
 * Shows a screen whose button and image both start one follow flow. If the Twitter app resolves,
 * its profile screen opens with a fixed user id and screen name. Otherwise a background task
 * follows the account through twitter4j, using an access token kept in private preferences. With
 * no stored token, a login task gets a request token and opens TwitterLoginActivity. The verifier
 * it returns is exchanged for an access token, which is saved before the follow task runs again,
 * so mRequestToken must live from login until that result.
 */
package com.elvalia.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.elvalia.common_libs.MyApplicationForGoogleAnalytics;
import com.elvalia.common_libs.MyAsyncTask;

import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Lets the user follow the account on Twitter, through the Twitter app if installed
 * or through an OAuth login otherwise.
 */
public class FollowUsActivity extends Activity {

    public final static String TAG = FollowUsActivity.class.getSimpleName();

    /**
     * Set by login and read by OnActivityResultTask for the verifier exchange; saved in
     * onSaveInstanceState and restored in onCreate so a recreated screen can still finish it.
     */
    private RequestToken mRequestToken;
    /**
     * Built lazily by login, followUs or OnActivityResultTask with the same consumer keys from
     * string resources, then shared by the background tasks.
     */
    private Twitter mTwitter;

    /**
     * Request codes that onActivityResult uses to tell results apart: TWITTER_ACTIVITY for the
     * Twitter app's profile screen, TWITTER for the login screen.
     */
    private final int TWITTER_ACTIVITY = 5455;
    final int TWITTER = 187;
    private Button mFollowButton;

    @Override public void onCreate(Bundle savedInstanceState) {

        // The platform requires window features to be requested before content is added, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_follow);
        // A screen made anew while the login screen was open gets back the request token.
        if (savedInstanceState != null) {
            mRequestToken = (RequestToken) savedInstanceState.getSerializable("request_token");
        }

        // One listener serves both the button and the image, so a tap on either starts the same
        // flow.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                openProfile();
            }
        };

        mFollowButton = (Button) findViewById(R.id.fallow_button);
        mFollowButton.setPressed(true);
        mFollowButton.setOnClickListener(clickListener);
        ImageView followImage = (ImageView)findViewById(R.id.fallow_image_view);
        followImage.setOnClickListener(clickListener);

        // The application object must be a MyApplicationForGoogleAnalytics, or the cast in this
        // call throws ClassCastException.
        getGoogleAnalyticsTracker();
    }

    private void getGoogleAnalyticsTracker()
    {
        ((MyApplicationForGoogleAnalytics)getApplication()).getTracker(MyApplicationForGoogleAnalytics.TrackerName.APP_TRACKER);
    }

    // =======================================================================================================================
    // GOOGLE ANALYTICS
    // =======================================================================================================================
    private void hitGoogleAnalyticsTracker()
    {
        // Paired with reportActivityStop, called from onStart and onStop so each visible period of
        // the screen is reported.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    private void stopHitGoogleAnalyticsTracker()
    {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    // =======================================================================================================================
    // LIFECYCLE
    // =======================================================================================================================
    @Override
    protected void onStart ()
    {
        hitGoogleAnalyticsTracker ();
        super.onStart();
    }

    @Override
    protected void onStop ()
    {
        // The stop is reported after super.onStop, mirroring onStart, where the start is reported
        // before super.onStart.
        super.onStop();
        stopHitGoogleAnalyticsTracker ();
    }

    void openProfile() {
        Log.e(TAG, "checkIfTwitterAppIsInstalled " + checkIfTwitterAppIsInstalled());
        try {
            // Checked by package name; when it is missing the follow goes through the API, and any
            // exception here is printed rather than crashing the tap.
            if (!isAppInstalled("com.twitter.android"))
            {
                FollowUsTask task = new FollowUsTask();

                task.execute();
            }
            else {
                openTwitterApp();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // open twitter app if installed
    void openTwitterApp() {
        Log.e(TAG, "openTwitterApp");
        try {
            // Throws NameNotFoundException when the package is gone, which drops to the catch and
            // the API follow.
            getPackageManager().getPackageInfo("com.twitter.android", 0);

            Intent intent = new Intent( Intent.ACTION_VIEW);
            // Targets a named activity inside the Twitter app, passing the account by numeric id
            // and screen name as extras.
            intent.setClassName("com.twitter.android", "com.twitter.applib.ProfileActivity");
            intent.putExtra("user_id", (long) 363903149);
            intent.putExtra("screen_name", "ExampleAccount");
            // The named activity may not exist in every app version, so it is resolved first; if
            // nothing matches, the API follow runs instead.
            if (isCallable(intent))
                startActivityForResult(intent, TWITTER_ACTIVITY);
            else
                new FollowUsTask().execute();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "openTwitterApp catch");
            new FollowUsTask().execute();
        }
    }

    private boolean isCallable(Intent intent) {
        // True when at least one activity matches under MATCH_DEFAULT_ONLY; an empty list gives
        // false.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            // Returns normally only when the package is installed; the flag is true only if this
            // call succeeds.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    boolean checkIfTwitterAppIsInstalled() {
        boolean available = false;
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(
                    "com.twitter.android", 0);
            // Also compares the returned package name ignoring case; a missing package prints its
            // stack trace and gives false.
            if (pkgInfo.packageName.equalsIgnoreCase("com.twitter.android")) {
                available = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return available;
    }

    // login to twitter
    void login() {
        // Consumer Keys (API Key & Secret)
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
        Configuration conf = confbuilder
                .setOAuthConsumerKey(getString(R.string.twitter_api_key))
                .setOAuthConsumerSecret(
                        getString(R.string.twitter_api_secret)).build();

        mTwitter = new TwitterFactory(conf).getInstance();
        mTwitter.setOAuthAccessToken(null);

        try {
            // Network call with the callback URL the login screen watches for, which is why login
            // runs inside LoginTask; a TwitterException closes the screen.
            mRequestToken = mTwitter.getOAuthRequestToken("myapp://oauth");
            Intent intent  = new Intent(this, TwitterLoginActivity.class);
            intent.putExtra("auth_url", mRequestToken.getAuthorizationURL());
            // The result comes back with request code TWITTER and is handled in onActivityResult.
            startActivityForResult(intent, TWITTER);
        } catch (TwitterException e) {
            e.printStackTrace();
            finish();
        }
    }

    void logout() {
        // Removes both token keys from the same preferences file that followUs reads, so the next
        // follow goes through login.
        SharedPreferences    pref
                = getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("access_token");
        editor.remove("access_token_secret");
        editor.commit();

        if (mTwitter != null)
            mTwitter.shutdown();

        Toast.makeText(this, "unauthorized", Toast.LENGTH_SHORT).show();
    }


    // follow the account with the stored token, or log in first if there is none
    protected boolean followUs() {
        // Becomes true only when createFriendship returns without throwing.
        boolean follows = false;

        // Reuses the instance from login or an earlier task when there is one.
        if (mTwitter == null) {
            // Consumer Keys (API Key & Secret)
            ConfigurationBuilder confbuilder = new ConfigurationBuilder();
            Configuration conf = confbuilder
                    .setOAuthConsumerKey(getString(R.string.twitter_api_key))
                    .setOAuthConsumerSecret(
                            getString(R.string.twitter_api_secret)).build();
            mTwitter = new TwitterFactory(conf).getInstance();
        }

        SharedPreferences pref;
        pref = getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo", MODE_PRIVATE);
        String access_token = pref.getString("access_token", null);
        String access_token_secret = pref.getString("access_token_secret",null);

        // The token and the secret are both needed; if either is missing, for example after logout
        // removed both, the login path runs instead.
        if (null != access_token && null != access_token_secret) {
            mTwitter.setOAuthAccessToken(new AccessToken(access_token,
                    access_token_secret));

            try {
                String screen_name = "ExampleAccount";
                // Network call made off the main thread by FollowUsTask; the screen finishes
                // whether it succeeds or fails.
                mTwitter.createFriendship(screen_name);
                finish();
                follows = true;
            } catch (TwitterException e) {
                e.printStackTrace();
                // Revoked or expired tokens are dropped, so the next follow logs in again.
                if (e.getStatusCode() == TwitterException.UNAUTHORIZED) {
                    pref.edit().remove("access_token").remove("access_token_secret").commit();
                }
                finish();
            }
        } else {
            // Returns false here; the follow is tried again once OnActivityResultTask has stored a
            // token.
            new LoginTask().execute();
        }

        return follows;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful login result is exchanged off the main thread; a cancel closes the screen,
        // and any other result code leaves it open.
        if (requestCode == TWITTER) {
            if (resultCode == Activity.RESULT_OK) {
                new OnActivityResultTask().execute(intent);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.w(TAG, "Twitter auth canceled.");
                finish();
            }
        }
        else if (requestCode == TWITTER_ACTIVITY) {
            Log.w(TAG, "TWITTER_ACTIVITY finished.");
            finish();
        }
        else {
            // Other request codes close the screen only on cancel.
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.w(TAG, "RESULT_CANCELED");
                finish();
            }
        }
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The request token is serializable, so it survives recreation and is read back in
        // onCreate.
        outState.putSerializable("request_token", mRequestToken);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }


    /**
     * login makes network calls, so it runs here rather than on the main thread; nothing is done
     * afterwards.
     */
    class LoginTask extends MyAsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            login();
            return null;
        }

        protected void onPostExecute(Void result) {
        }
    }

    // follow us class
    class FollowUsTask extends MyAsyncTask<Void, Void, Void> {
        /**
         * Written in doInBackground and read in onPostExecute, which runs on the main thread and
         * can show the toast.
         */
        boolean followUs= false;
        protected Void doInBackground(Void... params) {
            followUs = followUs();
            return null;
        }

        /**
         * The thank-you toast appears only when the follow call succeeded.
         */
        protected void onPostExecute(Void result) {
            if (followUs) {
                Toast.makeText(getApplicationContext(),
                        "Thank you!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Exchanges the verifier using the request token kept by login, on its Twitter instance or,
     * when the screen was made anew meanwhile, on a new one with the same consumer keys.
     */
    class OnActivityResultTask extends MyAsyncTask<Intent, Void, Void> {
        boolean followUs= false;
        protected Void doInBackground(Intent... params) {
            if (mTwitter == null) {
                mTwitter = new TwitterFactory(new ConfigurationBuilder()
                        .setOAuthConsumerKey(getString(R.string.twitter_api_key))
                        .setOAuthConsumerSecret(getString(R.string.twitter_api_secret)).build()).getInstance();
            }
            try {
                Intent intent = params[0];
                // The login screen must put the verifier in its result's extras under
                // "oauth_verifier".
                String verifier = intent.getExtras().getString("oauth_verifier");
                // Needs the same request token that login obtained, whether kept in the field or
                // restored after recreation.
                AccessToken accessToken = mTwitter.getOAuthAccessToken(
                        mRequestToken, verifier);

                SharedPreferences pref;
                SharedPreferences.Editor editor;
                pref = getSharedPreferences("com.elvalia.twitter.android-twitter-oauth-demo", MODE_PRIVATE);
                editor = pref.edit();
                // Stored under the keys that followUs reads, so the task started next takes its
                // token branch and makes the follow call.
                editor.putString("access_token", accessToken.getToken());
                editor.putString("access_token_secret", accessToken.getTokenSecret());
                editor.commit();
                new FollowUsTask().execute();
            } catch (TwitterException e) {
                e.printStackTrace();
                finish();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            if (followUs) {
                Toast.makeText(getApplicationContext(),
                        "Thank you!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
