/*
 * Shows a personal-center screen with the counts of favourite shops and favourite addresses, and
 * links to the two favourite lists and to the feedback screen. The counts are read from the
 * database service each time the screen resumes, stored in GlobalStatus, and shown with negative
 * values clamped to zero. onCreate must run first because it binds the two count views and obtains
 * the database service that onResume uses.
 */
package com.evrelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.service.DataBaseService;
import com.mobclick.android.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

public class PersonCenterActivity extends WhaleBaseActivity implements
		Observer {

	private DataBaseService m_dbservice;
	private TextView m_tvshopcount;
	private TextView  m_tvaddresscount;
	
	/**
	 * One listener serves all three rows and picks the action by the clicked view's id; a view
	 * with any other id does nothing.
	 */
	View.OnClickListener m_buttonlistener =new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.ll_myshop)
			{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				i.setClassName(PersonCenterActivity.this, MyFavorShopActivity.class.getName());
				PersonCenterActivity.this.startActivity(i);
			}
			else if(v.getId() == R.id.ll_myaddress)
			{
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				i.setClassName(PersonCenterActivity.this, MyFavorAddressActivity.class.getName());
				PersonCenterActivity.this.startActivity(i);
			}
			else if(v.getId() == R.id.ll_myfeedback)
			{
				UMFeedbackService.openUmengFeedbackSDK(PersonCenterActivity.this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.privatecenter);
		
		LinearLayout llmyaddress = (LinearLayout) findViewById(R.id.ll_myaddress);
		llmyaddress.setOnClickListener(m_buttonlistener);
		
		LinearLayout llmyshop = (LinearLayout) findViewById(R.id.ll_myshop);
		llmyshop.setOnClickListener(m_buttonlistener);
		
		LinearLayout llmyfeedback = (LinearLayout) findViewById(R.id.ll_myfeedback);
		llmyfeedback.setOnClickListener(m_buttonlistener);
		
		Button back = (Button) findViewById(R.id.back);
		// Starts AroundActivity with FLAG_ACTIVITY_CLEAR_TOP, so if an instance already sits lower
		// in the task, the activities above it, this one included, are closed.
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				 Intent i = new Intent(android.content.Intent.ACTION_VIEW);  
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				 i.setClassName(PersonCenterActivity.this, AroundActivity.class.getName());
				 PersonCenterActivity.this.startActivity(i);
			}
		});
		
		
		
		m_tvshopcount= (TextView) findViewById(R.id.tv_shopcount);
		m_tvaddresscount = (TextView) findViewById(R.id.tv_addresscount);
		
		// onResume uses this service to query both counts.
		m_dbservice = DbServiceInstance.getInstance(this.getApplicationContext());	
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent; onPause makes the matching call.
		MobclickAgent.onResume(this);	
		
		// Queried on every resume, not only in onCreate, so counts changed in the favourite lists
		// are current when the user comes back here.
		GlobalStatus.m_favoraddresscount = m_dbservice.QueryFavorAddressCount();
		GlobalStatus.m_favorshopcount = m_dbservice.QueryFavorShopCount();
		
		// A negative count is shown as 0, so -1 displays "0"; the two ternaries are written
		// differently but clamp the same way.
		m_tvaddresscount.setText(String.valueOf(GlobalStatus.m_favoraddresscount < 0? 0 :
			GlobalStatus.m_favoraddresscount));
		m_tvshopcount.setText(String.valueOf(GlobalStatus.m_favorshopcount >=0? 
				GlobalStatus.m_favorshopcount :0));
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == PERSON_MENU_ID)
		{
		   return false; // the person item is not handled on this page
		}	
		return super.onOptionsItemSelected(item);
	}
}
