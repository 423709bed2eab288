/*
 * Lets the user enter or edit a contact name, phone and address, starting from values passed in
 * the launching intent's extras. The "type" extra picks the mode. With "add", confirm inserts a
 * new favourite address. With "modify", confirm updates the record named by the "id" extra. Both
 * save methods check the three fields in the same order and stop at the first failure with a
 * warning toast. On success they write through the shared DataBaseService, set
 * GlobalStatus.m_needaddressberefresh and close the screen.
 */
package com.evrelin.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.service.DataBaseService;
import com.evrelin.util.MobileUtil;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.mobclick.android.MobclickAgent;

/**
 * 增加/修改地址页面.
 */
public class addmodifyaddressActivity extends WhaleBaseActivity {

	/** 联系人输入框. */
	EditText linknameedit;
	/** 联系电话输入框. */
	EditText linkphoneedit;
	/** 联系地址输入框. */
	EditText linkaddressedit;
	/** 标题TEXTVIEW. */
	TextView tvtitile;

	/** 操作类型. */
	private String m_operationtype = "";

	/** db id for modify. */
	int recordid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmodifyaddress);
		// get name, address, phone and operation type

		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		String address = bundle.getString("address");
		String phone = bundle.getString("phone");
		String type = bundle.getString("type");
		// Bundle.getInt returns 0 when the "id" extra is missing, so recordid then becomes 0
		// rather than keeping its -1 initial value.
		recordid = bundle.getInt("id");

		// Without a type the field keeps its "" default, so the equals checks below never see
		// null. Any type other than "add" or "modify" leaves the title as the layout set it, and
		// confirm then does nothing.
		if (type != null) {
			m_operationtype = type;
		}

		linknameedit = (EditText) findViewById(R.id.edit_linkname);
		linkaddressedit = (EditText) findViewById(R.id.edit_linkaddress);

		linkphoneedit = (EditText) findViewById(R.id.edit_linkphone);

		// TextView.setText treats null as empty text, so a missing name, address or phone extra
		// simply leaves that field blank.
		linknameedit.setText(name);
		linkaddressedit.setText(address);
		linkphoneedit.setText(phone);

		Button btconfirm = (Button) findViewById(R.id.bt_confirm);
		Button btback = (Button) findViewById(R.id.bt_back);
		tvtitile = (TextView) findViewById(R.id.tvtitle);

		if (m_operationtype.equals("add")) {
			tvtitile.setText("增加地址");
		} else if (m_operationtype.equals("modify")) {
			tvtitile.setText("修改地址");
		}

		// bind events
		btconfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The mode was fixed in onCreate, so the same button always routes to one save
				// method for the life of this screen.
				if (m_operationtype.equals("modify")) {
					ModifyAddress();
				} else if (m_operationtype.equals("add")) {
					SaveAddedAddress();
				}
			}
		});

		btback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		int itemId = item.getItemId();

		switch (itemId) {
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * 依据传入的ID修改地址.
	 */
	public void ModifyAddress() {
		// Checks run in a fixed order: name present, phone present, phone format via
		// MobileUtil.isMobileNO, then address present. Only the first failing check is reported,
		// e.g. an empty name together with a bad phone shows only the name warning.
		String lname = linknameedit.getText().toString();
		String lphone = linkphoneedit.getText().toString();
		String laddress = linkaddressedit.getText().toString();

		if (StringUtil.isEmpty(lname)) {
			ToastHelper.ShowWarning(
					this,
					getString(R.string.must_input)
							+ getString(R.string.link_man));

		} else if (StringUtil.isEmpty(lphone)) {
			ToastHelper.ShowWarning(this,
					getString(R.string.must_input) + getString(R.string.tel));
		} else if (!MobileUtil.isMobileNO(lphone)) {
			ToastHelper.ShowWarning(this,
					getString(R.string.valid_error_tel));

		} else if (StringUtil.isEmpty(laddress)) {
			ToastHelper.ShowWarning(this,
					getString(R.string.must_input) + getString(R.string.addr));
		} else {

				if (lname == null) {
					lname = "";
				}

				if (lphone == null) {
					lphone = "";
				}

				if (laddress == null) {
					laddress = "";
				}

				DataBaseService dbservice = DbServiceInstance.getInstance(getApplicationContext());

				// The update is issued only for a record id of zero or more, with the two trailing
				// arguments passed as empty strings; the toast, refresh flag and finish below
				// follow either way.
				if (recordid >= 0) {
					dbservice.ModifyFavorAddress(recordid, lname, lphone,
							laddress, "", "");

				}
				ToastHelper.ShowWarning(this,"地址修改成功");

				// The flag is static and global, so it stays true after this screen closes until
				// some other code clears it.
				GlobalStatus.m_needaddressberefresh = true;
				finish();

		}

	}
	
	
	/**
	 * 保存用户新增的地址/电话.
	 */
	public void SaveAddedAddress() {
		// Same validation sequence as ModifyAddress; no record id is involved here, and a new row
		// is added once all four checks pass.
		String lname = linknameedit.getText().toString();
		String lphone = linkphoneedit.getText().toString();
		String laddress = linkaddressedit.getText().toString();

		if (StringUtil.isEmpty(lname)) {
			ToastHelper.ShowWarning(
					this,
					getString(R.string.must_input)
							+ getString(R.string.link_man));

		} else if (StringUtil.isEmpty(lphone)) {
			ToastHelper.ShowWarning(this,
					getString(R.string.must_input) + getString(R.string.tel));
		} else if (!MobileUtil.isMobileNO(lphone)) {
			ToastHelper.ShowWarning(this,
					getString(R.string.valid_error_tel));

		} else if (StringUtil.isEmpty(laddress)) {
			ToastHelper.ShowWarning(this,
					getString(R.string.must_input) + getString(R.string.addr));
		} else {

				if (lname == null) {
					lname = "";
				}

				if (lphone == null) {
					lphone = "";
				}

				if (laddress == null) {
					laddress = "";
				}

				DataBaseService dbservice = DbServiceInstance.getInstance(getApplicationContext());

				// The last two arguments are passed as empty strings, matching the modify path.
				dbservice.AddFavorAddress(lname, lphone, laddress, "", "");
				ToastHelper.ShowWarning(this,"地址添加成功");

				GlobalStatus.m_needaddressberefresh = true;

				finish();

		}

	}

}
