/*
 * Collects the contact name, phone, delivery time and address for the current shopping cart,
 * checks them, and submits the order through the API service. Field values move between the screen
 * and the static WhaleApplication.shoppingCart: onResume fills the fields, while onPause and the
 * confirm button copy them back, and submitOrder sends that cart. Saved favourite addresses are
 * loaded once in onCreate into listStr and addrMap, which feed both the picker dialog and the
 * default shown on resume. The server reply leads to one of three outcomes: success (the cart's
 * shop is reset and the order tab opens), out of service time (the status is rechecked and the
 * user is offered a way back), or an error toast.
 */
package com.evrelin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.constants.ErrorCode;
import com.evrelin.entity.Address;
import com.evrelin.entity.Response;
import com.evrelin.entity.ServiceInfo;
import com.evrelin.service.DataBaseService;
import com.evrelin.util.MobileUtil;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.UiUtil;
import com.evrelin.util.async.Callback;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SubmitActivity extends WhaleBaseActivity {
	private Button nextStep;// 下一步按钮
	private EditText orderLinkMan;// 联系人
	private EditText orderLinkTel;// 联系电话
	private TextView orderSendTime;// 送餐时间
	private EditText orderSendAddr;// 送餐地址
	/**
	 * Maps each "person/address" label to its saved address. With two saved entries that share a
	 * person and address, listStr gets two labels but this map keeps only the later entry, so both
	 * rows fill in the same address.
	 */
	private Map<String, Address> addrMap = new HashMap<String, Address>();
	/**
	 * Holds the picker labels in load order. Its last entry is the default that onResume applies.
	 */
	private ArrayList<String> listStr = new ArrayList<String>();
	private ImageButton timeSelect;

	DataBaseService m_dbservice;

	private LinearLayout preStep;
	/**
	 * Index preselected in the picker. It starts at 0, so the first saved address is checked the
	 * first time the picker opens.
	 */
	private int selectAddrIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_activity);

		nextStep = (Button) findViewById(R.id.next_step);
		nextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty cart is rejected before any field is checked, so the user sees only the
				// cart warning.
				if(WhaleApplication.shoppingCart.isEmpty()){
					ToastHelper.ShowWarning(SubmitActivity.this, getString(R.string.must_sel_prod));
				}else{
					if (validOrder()) {

						// 显示确认对话框
						AlertDialog.Builder builder = new AlertDialog.Builder(SubmitActivity.this);
						builder.setTitle(getString(R.string.comfirm_order_title));
						builder.setMessage(getComfirmMsg());
						builder.setIcon(R.drawable.icon);
						builder.setPositiveButton(R.string.submit_yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The cart must be updated from the fields first, because
								// submitOrder sends WhaleApplication.shoppingCart rather than
								// reading the fields.
								saveOrderItem();
								submitOrder();
							}
						});
						builder.setNegativeButton(R.string.submit_no, null);
						builder.show();
					}
				}
			}

		});

		preStep = (LinearLayout) findViewById(R.id.ll_back);
		preStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		orderLinkMan = (EditText) findViewById(R.id.order_link_man);
		orderLinkTel = (EditText) findViewById(R.id.order_link_tel);
		orderSendTime = (TextView) findViewById(R.id.order_send_time);
		orderSendAddr = (EditText) findViewById(R.id.order_send_addr);
		timeSelect = (ImageButton) findViewById(R.id.time_select);
		timeSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtil.showDateTimePicker(SubmitActivity.this, orderSendTime);
			}
		});
		orderSendTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtil.showDateTimePicker(SubmitActivity.this, orderSendTime);
			}
		});
	
		m_dbservice = DbServiceInstance.getInstance(this.getApplicationContext());
		List<Address> addresslist = new ArrayList<Address>();
		// Addresses are only listed if the query reports success. On failure the lists stay empty
		// and the select-existing button below is hidden.
		boolean isSucced = m_dbservice.QueryFavorAddress(addresslist);

		if (isSucced) {
			for (Address address : addresslist) {
				String key = address.m_LinkPerson + "/" + address.m_Address;
				listStr.add(key);
				addrMap.put(key, address);
			}
		}
		
		
		Button btSelectExist = (Button)findViewById(R.id.bt_select_exist);
		btSelectExist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectAddr();
				
			}
		});
		// listStr is created with the field, so only the size test decides whether the button is
		// shown.
		if(listStr==null || listStr.size()<=0)
			btSelectExist.setVisibility(View.GONE);
		
	}

	private void selectAddr() {
		if(listStr != null){
			String addrs[] = new String[listStr.size()];
			for(int i =0;i< listStr.size();i++){
				addrs[i] = listStr.get(i);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("已有地址");
			builder.setSingleChoiceItems(addrs,selectAddrIndex, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is remembered so the same row is preselected the next time the picker
				// opens.
				selectAddrIndex = item;
				dialog.cancel();
				String key = listStr.get(selectAddrIndex);
				if (addrMap.containsKey(key))
					SetAddress(addrMap.get(key));
			}
			});
			builder.setCancelable(true);
			builder.show();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private String getComfirmMsg() {
		StringBuffer buff = new StringBuffer();
		buff.append("亲，订单信息如下：");
		buff.append("\n");
		buff.append("总金额:");

		// The total adds the shop's send fee only when shop details exist and the fee is positive.
		// For example, a cart sum of 30 with a fee of 5 shows the rmb sign followed by
		// formatFloat(35).
		if (WhaleApplication.shoppingCart.mShopDetail != null && WhaleApplication.shoppingCart.mShopDetail.sendFee > 0) {
			buff.append(getString(R.string.rmb)
					+ UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum() + WhaleApplication.shoppingCart.mShopDetail.sendFee));
		} else
			buff.append(getString(R.string.rmb) + UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum()));
		buff.append("\n");

		buff.append("联系电话:");
		buff.append(orderLinkTel.getText().toString());
		buff.append("\n");

		buff.append("送餐地址:");
		buff.append(orderSendAddr.getText().toString());
		buff.append("\n");

		buff.append("点确认享用美餐吧！");
		
		buff.append("\n");

		return buff.toString();
	}

	/**
	 * Checks run in a fixed order (name, then phone present, then phone format, then address
	 * present, then road and door number) and stop at the first failure, so one warning is shown
	 * per attempt.
	 */
	private boolean validOrder() {
		boolean success = false;
		if (StringUtil.isEmpty(orderLinkMan.getText().toString())) {
			ToastHelper.ShowWarning(this, getString(R.string.must_input) + getString(R.string.link_man));
		}
		else {
			String mobileNo =orderLinkTel.getText().toString();
			if (StringUtil.isEmpty(mobileNo)) {
				ToastHelper.ShowWarning(this, getString(R.string.must_input) + getString(R.string.tel));
			}
			else if(!MobileUtil.isMobileNO(mobileNo)){
				ToastHelper.ShowWarning(this, getString(R.string.valid_error_tel));
			}
			else if (StringUtil.isEmpty(orderSendAddr.getText().toString())) {
				ToastHelper.ShowWarning(this, getString(R.string.must_input) + getString(R.string.addr));
			}else
			{
				String addressinput = orderSendAddr.getText().toString();
				if (addressinput != null) 	// check address contents route, and doorsign
				{
					// The address must contain both 路 and 号. For example, "中山路" passes the road
					// check but fails here with the door-number warning.
					boolean hasroutine = addressinput.contains("路");
					boolean hasnumber = addressinput.contains("号");
					if (!hasroutine) {
						ToastHelper.ShowWarning(this, "地址中要包含路名哦，如 XX路");
						return success;
					}
					if (!hasnumber) {
						ToastHelper.ShowWarning(this, "地址中要包含门牌号哦，如 XX号");
						return success;
					}
				}
				
				success = true;
			}

		}
		return success;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// When saved addresses exist, the most recently loaded one overwrites the name, phone and
		// address fields on every resume. The send time is left as it is in that case.
		if(listStr.size()>=1){

			SetAddress( addrMap.get(listStr.get(listStr.size()-1)));
		}
		else{	//都是空的
			
			// Without saved addresses, the fields are restored from the values the cart kept at
			// the last pause or confirm.
			orderLinkMan.setText(WhaleApplication.shoppingCart.orderLinkMan);
			orderLinkTel.setText(WhaleApplication.shoppingCart.orderLinkTel);
			orderSendTime.setText(WhaleApplication.shoppingCart.orderSendTime);
			orderSendAddr.setText(WhaleApplication.shoppingCart.orderSendAddr);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Copies the fields into the cart so that the entries survive leaving this screen.
		saveOrderItem();

	}

	private void saveOrderItem() {
		WhaleApplication.shoppingCart.orderLinkMan = orderLinkMan.getText().toString();
		WhaleApplication.shoppingCart.orderLinkTel = orderLinkTel.getText().toString();
		WhaleApplication.shoppingCart.orderSendTime = orderSendTime.getText().toString();
		WhaleApplication.shoppingCart.orderSendAddr = orderSendAddr.getText().toString();
	}

	private void ShowNoInServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialself));
		builder.setTitle(getString(R.string.noservtime));
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent i = new Intent();
				Bundle b = new Bundle();
				// The caller receives RESULT_OK with outtimeservice=true and can react to the
				// closed service window.
				b.putBoolean("outtimeservice", true);
				i.putExtras(b);
				setResult(RESULT_OK, i);
				finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();

	}

	private void RecheckOnService() {
		// The check runs in the background. The callback only updates GlobalStatus, so the dialog
		// shown alongside it does not wait for the result.
		doAsync(R.string.app_name, R.string.getting_shops, false, new Callable<ServiceInfo>() {
			@Override
			public ServiceInfo call() throws Exception {
				Response<ServiceInfo> response = getApiService().checkService(false);
				if (!response.hasError)
					return response.data;
				else
					return null;
			}
		}, new Callback<ServiceInfo>() {
			@Override
			public void onCallback(ServiceInfo serviceInfo) {
				if (serviceInfo != null) {
					// A null reply or a null isOpen leaves GlobalStatus unchanged. "off" marks the
					// service as closed, and any other value marks it as open.
					if (serviceInfo.isOpen != null) {
						if (serviceInfo.isOpen.equals("off")) {
							GlobalStatus.m_isinservicetime = false;
						} else
							GlobalStatus.m_isinservicetime = true;
					}
				}
			}
		});
	}

	private boolean submitOrder() {

		// The entered contact is saved as a favourite address before the request is made, whatever
		// the outcome of the submission.
		m_dbservice.AddFavorAddress(orderLinkMan.getText().toString(),orderLinkTel.getText().toString(),orderSendAddr.getText().toString(), "", "");

		boolean succeed = doAsync(R.string.app_name, R.string.submiting_order, new Callable<String>() {
			@Override
			public String call() throws Exception {
				// A null result means either that registration failed or that the API reported an
				// error, and both cases end in the generic submit-error toast.
				if (checkUserRegister()) {
					Response<String> response = getApiService().submitOrder(WhaleApplication.mGloableData.cityCode, WhaleApplication.shoppingCart,WhaleApplication.mGloableData.lat,WhaleApplication.mGloableData.lon);
					if (!response.hasError)
						return String.valueOf(response.code);
					else
						return null;
				}
				return null;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String returncode) {
				// The numeric reply code is compared as a string, so both constants are converted
				// to strings the same way the Callable converted response.code.
				String succedCode = String.valueOf(ErrorCode.SUCCED.value());
				String outoftimeCode = String.valueOf(ErrorCode.FORBIDDEN_ERROR.value());

				if (StringUtil.isEmpty(returncode)) {
					ToastHelper.ShowWarning(SubmitActivity.this, getString(R.string.submit_error));
				} else if (returncode.equals(succedCode)) {
					ToastHelper.ShowLongWarning(SubmitActivity.this, getString(R.string.submit_succed));

					// 清空购物车
					// 回到主界面
					WhaleApplication.shoppingCart.setShop(null);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClassName(SubmitActivity.this, main_activity.class.getName());
					intent.putExtra("tabtoswitch", "myorder");// 切回到我的订单界面
					SubmitActivity.this.startActivity(intent);

				} else if (returncode.equals(outoftimeCode)) {
					// 订单返回的时候可能过了服务时间，提示用户客服电话
					// 重新设置服务状态
					RecheckOnService();
					ShowNoInServiceDialog();

				} else {
					ToastHelper.ShowWarning(SubmitActivity.this, getString(R.string.submit_error));
				}
			}
		});
		// doAsync's boolean only controls this local error toast. The method returns true either
		// way, and the server outcome is handled in the callback.
		if (!succeed)
			ToastHelper.ShowWarning(this, getString(R.string.local_submit_error));

		return true;
	}

	private void SetAddress(Address additem) {
		// A null address, for example from a label that is missing in addrMap, leaves all fields
		// untouched.
		if (additem != null) {
			orderLinkMan.setText(additem.m_LinkPerson);
			orderLinkTel.setText(additem.m_LinkPhone);
			orderSendAddr.setText(additem.m_Address);
		}
	}

	class ExitAddressSelectListener implements DialogInterface.OnClickListener {
		// 已经存在地址数据项
		private List<Address> m_addresslist;

		ExitAddressSelectListener(List<Address> addlist) {
			this.m_addresslist = addlist;
		}

		public void onClick(DialogInterface dialog, int whichButton) {

			Address additem = this.m_addresslist.get(whichButton);
			if (additem != null) {
				SetAddress(additem);
			}

			dialog.dismiss();
		}

	}

	class ExitAddressListListener extends BaseAdapter {
		List<Address> m_addresslist;

		ExitAddressListListener(List<Address> addresslist) {
			m_addresslist = addresslist;
		}

		public int getCount() {

			return (m_addresslist != null) ? m_addresslist.size() : 0;
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(SubmitActivity.this).inflate(R.layout.address_list_item, null);
			}
			if (convertView != null && m_addresslist != null) {

				Address additem = m_addresslist.get(position);
				if (additem != null) {

					TextView tvPeopleName = (TextView) convertView.findViewById(R.id.tvlinkpeople);
					tvPeopleName.setText(additem.m_LinkPerson);

					TextView tvPeopleAddress = (TextView) convertView.findViewById(R.id.tvlinkaddress);
					tvPeopleAddress.setText(additem.m_Address);

					TextView tvLinkePhone = (TextView) convertView.findViewById(R.id.tvlinkphone);
					tvLinkePhone.setText(additem.m_LinkPhone);
				}

			}

			return convertView;
		}

	}
}
