/*
 * Shows the about-us layout, and when the service button is pressed, opens HelpActivity with a
 * title and a page key for the terms page. Resume and pause are forwarded to MobclickAgent.
 */
package com.evrelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evrelin.R;
import com.mobclick.android.MobclickAgent;

public class AboutUsActivity extends WhaleBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		Button showservicebutton = (Button)findViewById(R.id.view_service_bt);
		showservicebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpintent = new Intent(Intent.ACTION_VIEW);
				helpintent.putExtra("title", "服务条款");
				helpintent.putExtra("requested_page_key", "spec.html");
				// setClassName makes the ACTION_VIEW intent explicit, so HelpActivity is started
				// rather than whatever handles the action.
				helpintent.setClassName(AboutUsActivity.this,
						HelpActivity.class.getName());
				startActivity(helpintent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
