/*
 * Shows one order, loaded by the id in the "coId" extra, and offers confirm-receipt, cancel and
 * remind actions. asyncLoadOrderDetail fills the text views, rebuilds the product table and the
 * remind-record bubbles, and stores the shop id, name and status. It then hides all three action
 * buttons and shows each one whose status set in WhaleConstants contains the order's status. Each
 * action posts through AsyncGetTextReq, and after a successful post the detail is reloaded, so the
 * buttons follow the new status. Confirm and cancel also raise
 * GlobalStatus.m_needorderlistberefresh, so the order list refetches on its next resume. Reminders
 * are throttled by a process-wide timestamp kept on WhaleApplication.
 */
package com.evrelin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.CoProductVO;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.Response;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.Callback;
import com.mobclick.android.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

public class OrderDetailActivity extends WhaleBaseActivity {
	/**
	 * Every API call on this screen uses this id. It is null if the launching intent carried no
	 * "coId" extra.
	 */
	private String coId;
	private TextView orderNum;
	private TextView orderCreateTime;
	private TextView orderUpdateTime;
	private TextView orderLinkMan;
	private TextView orderLinkTel;
	private TextView orderAddr;
	private TextView statusTv;
	private Button confirmBt;
	private Button cancelBt;
	private Button remindBt;
	private TextView totalprice;
	private TextView shopNameTv;
	private TableLayout RemindRecordTableLayout;
	private TableLayout prodItemTableLayout;
	/**
	 * Stays null until the first successful detail load, so taps on the shop title do nothing
	 * before then.
	 */
	private String sid;
	private String shopName;
	private String orderStatus;
	/**
	 * The entry the user picks from the cancel dialog is sent verbatim as the cancel remark. The
	 * dialog's item index selects it from this array.
	 */
	private String[] cancelItems = { "送餐太慢（超过60min以上）", "临时有事走开，用餐需求取消", "改主意了，换家餐厅或餐品", "其它" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		coId = getIntent().getStringExtra("coId");
		shopNameTv = (TextView) findViewById(R.id.shop_title);
		orderNum = (TextView)	findViewById(R.id.order_num_tv);
		orderCreateTime = (TextView) findViewById(R.id.order_create_time);
		orderUpdateTime = (TextView) findViewById(R.id.order_update_time);
		orderLinkMan = (TextView) findViewById(R.id.order_link_man);
		orderLinkTel = (TextView) findViewById(R.id.order_link_tel);
		orderAddr = (TextView) findViewById(R.id.order_addr_tv);
		statusTv = (TextView) findViewById(R.id.status_tv);
		totalprice = (TextView) findViewById(R.id.order_totalprice);
		confirmBt = (Button) findViewById(R.id.confirm_bt);
		cancelBt = (Button) findViewById(R.id.cancel_bt);
		remindBt = (Button) findViewById(R.id.remind_bt);
		prodItemTableLayout = (TableLayout) findViewById(R.id.prodItemTableLayout);
		RemindRecordTableLayout = (TableLayout) findViewById(R.id.RemindRecordTableLayout);
		shopNameTv.setClickable(true);
		shopNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(StringUtil.isNotEmpty(sid)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// CLEAR_TOP finishes any activities above an existing shop detail in the back
					// stack. NO_HISTORY keeps the opened shop screen out of the stack once the
					// user leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	 			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
					intent.putExtra("shopId", sid);
					intent.putExtra("shopName", shopName);
					intent.setClassName(OrderDetailActivity.this, ShopDetailActivity.class.getName());
					startActivity(intent);
				}
			}
		});
		// 拨打电话
		findViewById(R.id.service_tel_tv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the service number filled in. The
						// user still has to place the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_tel_num)));
						startActivity(intent);
					}
		});

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
			}
		});
		// 加载详情页面
		asyncLoadOrderDetail();
		// 确认收货按钮点击事件处理
		confirmBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On failure, the server's message is appended to the error text. On success, the
				// detail is reloaded so the buttons follow the new status, and the list screen
				// refetches on its next resume.
				AsyncGetTextReq(new Callable<Response<String>>() {
					@Override
					public Response<String> call() throws Exception {
						return getApiService().completeOrder(coId);
					}
				}, new Callback<Response<String>>() {
					@Override
					public void onCallback(Response<String> response) {
						if (response.hasError) {
							ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.complete_order_error) + response.errorMsg);
						} else {
							ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.complete_order_succed));
							asyncLoadOrderDetail();
							GlobalStatus.m_needorderlistberefresh=true;
						}
					}
				}, true, "", getString(R.string.getting_shop));
			}
		});
		// 取消订单按钮事件处理
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
					builder.setTitle(getResources().getString(R.string.cancel_remark));
					builder.setSingleChoiceItems(cancelItems, -1, new DialogInterface.OnClickListener() {
								@Override
						public void onClick(DialogInterface dialog, int item) {
									// The dialog closes as soon as an entry is picked, so a single
									// tap sends the cancellation with no second confirmation. The
									// negative button dismisses it without any request.
									dialog.cancel();
									final String remark = cancelItems[item];
									AsyncGetTextReq(new Callable<Response<String>>() {
										@Override
										public Response<String> call() throws Exception {
											return getApiService().cancelOrder(coId, remark);
										}
									}, new Callback<Response<String>>() {
										@Override
										public void onCallback(Response<String> response) {
											if (response.hasError) {
												ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.cancel_order_error) + response.errorMsg);
											} else {
												ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.cancel_order_succed));
												asyncLoadOrderDetail();
											}
											// Unlike confirm, the flag is raised whether or not
											// the cancel succeeded, so the list refetches on its
											// next resume either way.
											GlobalStatus.m_needorderlistberefresh=true;
										}
									}, true, "", getString(R.string.getting_shop));
								}
							});

					builder.setNegativeButton(R.string.back, null);
					builder.setCancelable(true);
					builder.show();
			}
		});

		// 催单按钮点击事件处理
		remindBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reminder is allowed when no window is recorded or the recorded time has
				// passed. The field is application-wide, so a reminder on one order blocks
				// reminders on every order until the window ends.
				if(WhaleApplication.allowedRemindTime != null && WhaleApplication.allowedRemindTime.compareTo(new Date()) > 0){
					ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.remind_order_allowed));
				}else{
					// The five-minute window is stored before the request is sent, so a failed
					// request still blocks another try. A reminder sent at minute 0 allows the
					// next one only after minute 5.
					Calendar allowedRemindTime = Calendar.getInstance();
					allowedRemindTime.add(Calendar.MINUTE, 5);
					WhaleApplication.allowedRemindTime = allowedRemindTime.getTime();
					AsyncGetTextReq(new Callable<Response<String>>() {
						@Override
						public Response<String> call() throws Exception {
							return getApiService().remindOrder(coId, "system");
						}
					}, new Callback<Response<String>>() {
						@Override
						public void onCallback(Response<String> response) {
							if (response.hasError) {
								ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.remind_order_error) + response.errorMsg);
							} else {
								ToastHelper.ShowWarning(OrderDetailActivity.this, getString(R.string.remind_order_succed));
								asyncLoadOrderDetail();
							}
						}
					}, true, "", getString(R.string.getting_shop));
				}
			}
		});
	}

	private void asyncLoadOrderDetail() {
		final String progressmessage = getString(R.string.getting_shop);
		super.AsyncGetTextReq(new Callable<CustOrderVO>() {
			@Override
			public CustOrderVO call() throws Exception {
				Response<CustOrderVO> resp = getApiService().orderDetail(coId);
				// An error response becomes null, and the callback then keeps whatever the screen
				// already shows.
				return resp.hasError ? null : resp.data;
			}
		}, new Callback<CustOrderVO>() {
			@Override
			public void onCallback(CustOrderVO orderdetail) {
				if (orderdetail!=null){
				   orderNum.setText(orderdetail.getCoNbr());
				   shopNameTv.setText(orderdetail.getShopName());
				   orderCreateTime.setText(orderdetail.getGmtCreate());
				   orderUpdateTime.setText(orderdetail.getGmtModify());
				   orderLinkMan.setText(orderdetail.getLinkMan());
				   orderLinkTel.setText(orderdetail.getLinkTel());
				   orderAddr.setText(orderdetail.getAddress());
				   orderStatus = orderdetail.status;
				   if(WhaleConstants.ORDER_STATUS_MAP.containsKey(orderdetail.status)){
					   statusTv.setText(WhaleConstants.ORDER_STATUS_MAP.get(orderdetail.status));
				   }else{
					   statusTv.setText("unknow");
				   }
				   totalprice.setText(getString(R.string.rmb)+String.valueOf(orderdetail.getPrice()));
				   sid=String.valueOf(orderdetail.getShopId());
				   shopName=orderdetail.getShopName();
				   loadProdItem(orderdetail.getProducts());
				   loadRemindRecordItem(orderdetail.getRemind());
				   
				   // All three buttons are hidden first, so a status in none of the enabled sets
				   // shows no actions. A status found in several sets shows each matching button.
				   cancelBt.setVisibility(View.GONE);
				   confirmBt.setVisibility(View.GONE);
				   remindBt.setVisibility(View.GONE);
					
                   if(WhaleConstants.ENABLE_COMPLETE_STATUS.contains(orderStatus)){
                	   //D状态订单显示确认收货按钮
                	   confirmBt.setVisibility(View.VISIBLE);
                   }
                   if(WhaleConstants.ENABLE_CANCEL_STATUS.contains(orderStatus)){
                	   //W和N状态订单显示取消订单按钮
                	   cancelBt.setVisibility(View.VISIBLE);
                   }
                   if(WhaleConstants.ENABLE_REMIND_STATUS.contains(orderStatus)){
                	   //W、N、D状态订单显示催单按钮
                	   remindBt.setVisibility(View.VISIBLE);
                   }
				}
			}
		}, true, "", progressmessage);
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
	/**
	 * The table is emptied on every load, so repeated reloads do not duplicate bubbles. Each
	 * record becomes a left bubble with its title and blanked name and date. Each of its responses
	 * follows as a right bubble with time and content. A null vector leaves the table empty, and
	 * null records are skipped.
	 */
	private void loadRemindRecordItem(Vector<CustOrderVO.RemindRecord> reminds) {
		RemindRecordTableLayout.removeAllViews();
		if (reminds!=null){
		for (int i = 0; i < reminds.size(); i++)
		{
			CustOrderVO.RemindRecord oneremind=reminds.elementAt(i);
			if (oneremind!=null){
  		      RelativeLayout layoutleft = new RelativeLayout(this);		                
  		      LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
              // Inflating with attachToRoot true puts the bubble inside the new RelativeLayout,
              // and that wrapper is what gets added to the table.
              vi.inflate(R.layout.bubbleitemleft, layoutleft, true); 
              ((TextView) layoutleft.findViewById(R.id.messagedetail_row_name)).setText("");
              ((TextView) layoutleft.findViewById(R.id.messagedetail_row_date)).setText("");
              TextView tvText = ((TextView) layoutleft.findViewById(R.id.messagedetail_row_text));
              if (oneremind.m_title!=null)
                    tvText.setText(oneremind.m_title);
              RemindRecordTableLayout.addView(layoutleft, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));    
  		      int responsecount=oneremind.GetResponseCount();
  		      for (int r = 0; r < responsecount; r++)
  		      {
  		    	  CustOrderVO.RemindResponse response=oneremind.GetOneResponse(r);
  		    	  if (response!=null){
  		    	      String msg = response.m_content;   
  		    	      String time = response.m_time;   
  		              // A response missing either its content or its time is skipped entirely.
  		              if (msg != null && time != null)
  		              {
  		            	  RelativeLayout layout = new RelativeLayout(this);		                
  		                  vi.inflate(R.layout.bubbleitemright, layout, true); 
  		                  ((TextView) layout.findViewById(R.id.messagedetail_row_name)).setText("");
  		                  TextView tvDate = ((TextView) layout.findViewById(R.id.messagedetail_row_date));
  		                  tvDate.setText(time);
  		                  TextView tvText1 = ((TextView) layout.findViewById(R.id.messagedetail_row_text));
  		                  tvText1.setText(msg);
  		                  RemindRecordTableLayout.addView(layout, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  		             }
  		           }
  		      }
 
			}
		}
		}
	}
	private void loadProdItem(final List<CoProductVO> dataList) {
		// Rows from the previous load are removed first, so a reload after an action replaces the
		// product lines.
		prodItemTableLayout.removeAllViewsInLayout();
		for (CoProductVO prod:dataList){
            TableRow tr=new TableRow(this);
            tr.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		   		
			View view = LayoutInflater.from(this).inflate(R.layout.order_detail_item_activity, null);
			TextView prodTitle = (TextView) view.findViewById(R.id.prod_title_tv);
			TextView prodAmount = (TextView) view.findViewById(R.id.prod_amount_tv);
			TextView prodPrice = (TextView) view.findViewById(R.id.prod_price_tv);
			prodTitle.setText(prod.getName());
			// With a null amount, both the amount and price cells keep their layout defaults.
			if(prod.getAmount()!=null){
				prodAmount.setText(String.valueOf(prod.getAmount()));
			}
			if(prod.getAmount()!=null)
				prodPrice.setText(getString(R.string.rmb)+String.valueOf(prod.getPrice().floatValue() * prod.getAmount().intValue()));
			tr.addView(view,new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			prodItemTableLayout.addView(tr,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
