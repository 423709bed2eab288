/*
 * Shows a settings screen whose three text entries each open HelpActivity on a named page with a
 * title, and whose back button finishes the screen. Analytics calls are made in onResume and
 * onPause, and the settings menu item is not handled on this screen.
 */
package com.evrelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrelin.R;
import com.mobclick.android.MobclickAgent;

public class SettingActivity extends WhaleBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		
		TextView aboutTv = (TextView) findViewById(R.id.about_tv);
		TextView specTv = (TextView) findViewById(R.id.spec_tv);
		TextView helpTv = (TextView) findViewById(R.id.help_tv);
		
		aboutTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				// HelpActivity gets a display title in "title" and the page file name in
				// "requested_page_key". The three handlers differ only in these two values.
				Intent i = new Intent(SettingActivity.this, HelpActivity.class);
				i.putExtra("title", "关于软件");
				i.putExtra("requested_page_key", "about.html");
				SettingActivity.this.startActivity(i);
			}
		});
		
		specTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				Intent i = new Intent(SettingActivity.this, HelpActivity.class);
				i.putExtra("title", "免责说明");
				i.putExtra("requested_page_key", "spec.html");
				SettingActivity.this.startActivity(i);
			}
		});
		
		helpTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg)
			{
				Intent i = new Intent(SettingActivity.this, HelpActivity.class);
                i.putExtra("title", "帮助");
                i.putExtra("requested_page_key", "help.html");
                SettingActivity.this.startActivity(i);
			}
		});
		
		
		Button settingBack = (Button) findViewById(R.id.setting_back);
		settingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				SettingActivity.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent; onPause makes the matching call.
		MobclickAgent.onResume(this);		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == SETTING_MENU_ID)
		{
		    return false; // the settings item is not handled on this page
		}	
		return super.onOptionsItemSelected(item);
	}
}
