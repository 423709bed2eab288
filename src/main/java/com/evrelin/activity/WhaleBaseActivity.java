/*
 * Base class for the app's screens. It registers each activity with WhaleApplication on creation
 * and removes it on destruction, while m_isactivityrunning tracks whether the activity is alive.
 * It adds a settings and a quit menu entry, and quitting closes the database service before asking
 * the application to exit.
 */
package com.evrelin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evrelin.DbServiceInstance;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.entity.UserProfile;

public class WhaleBaseActivity extends BaseActivity {
	protected static final int SETTING_MENU_ID = Menu.FIRST + 4;
	protected static final int EXIT_MENU_ID = Menu.FIRST + 5;
	protected static final int PERSON_MENU_ID = Menu.FIRST + 3;
	protected static final int AROUNT_MENU_ID = Menu.FIRST + 2;

	protected boolean m_isactivityrunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WhaleApplication) getApplication()).addActivity(this);
		m_isactivityrunning = true;
	}

	protected void onDestroy() {
		// The flag is cleared and the activity unregistered before super.onDestroy runs.
		m_isactivityrunning = false;
		((WhaleApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, SETTING_MENU_ID, 0, R.string.setting).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, EXIT_MENU_ID, 0, R.string.quit).setIcon(android.R.drawable.ic_menu_add);
		return true;
	}
	
	/**
	 * Calls registerUser only when no profile is held yet, then returns the static profile.
	 */
	public UserProfile getUserProfile(){
		if(WhaleApplication.mUserProfile == null){
			registerUser();
		}
		return WhaleApplication.mUserProfile;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SETTING_MENU_ID: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
			break;
		case EXIT_MENU_ID:
			showExitQuestionDialog();
			break;
		}
		// Every menu selection is also passed to the superclass, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	protected void showExitQuestionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.quit_check));
		builder.setMessage(getString(R.string.quit_check_msg));
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				// The shared database service is closed before the application exits.
				DbServiceInstance.getInstance(WhaleBaseActivity.this.getApplicationContext()).CloseDataService();

				((WhaleApplication) getApplication()).exit();
			}
		});
		builder.setNegativeButton(R.string.button_cancel, null);
		builder.show();
	}
	
	

}
