/*
 * Everything happens in onCreate: the layout is set first so the two findViewById calls can find
 * their views, then each view is filled from its own intent extra.
 */
package com.evrelin.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrelin.R;

/**
 * Help page: shows the "title" extra as its heading and the page named by "requested_page_key"
 * from the app's assets.
 */
public class HelpActivity extends WhaleBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		TextView title = (TextView) findViewById(R.id.helptitle);
		title.setText(getIntent().getStringExtra("title"));
		WebView contents = (WebView) findViewById(R.id.help_contents);
		// A missing extra joins as the text "null", so the WebView then asks for an asset of that
		// name.
		contents.loadUrl("file:///android_asset/" + getIntent().getStringExtra("requested_page_key"));
	}
}
