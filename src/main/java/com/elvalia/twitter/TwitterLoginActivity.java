package com.elvalia.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Twitter login screen: shows the authorization page given as the "auth_url" extra. When the
 * page sends the browser to the myapp://oauth callback, it returns RESULT_OK with the callback's
 * oauth_verifier as the "oauth_verifier" extra; backing out leaves the result RESULT_CANCELED.
 */
public class TwitterLoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith("myapp://oauth"))
					return false;
				Intent result = new Intent();
				result.putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
				setResult(RESULT_OK, result);
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("auth_url"));
	}
}
