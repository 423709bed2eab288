/*
 * Shows one shop's details, reading the shop id and name from the launching intent and loading the
 * full record in the background through the base activity's async request helper. The result is
 * stored in selectShop and written into the text views. The favorite, share and order buttons all
 * do nothing until that load has succeeded and selectShop is set. The phone label dials the first
 * number it shows, and resume and pause report to the analytics agent.
 */
package com.evrelin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.Response;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.service.DataBaseService;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.Callback;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

public class ShopDetailActivity extends WhaleBaseActivity {
	private String shopId; // 店铺id
	private String shopName;
	/**
	 * Null until the background load returns a shop; every button handler checks it, so taps made
	 * before loading ends, or after a failed load, are ignored.
	 */
	private ShopDetailVO selectShop;
	private ImageView shopImageView;// 店铺图片
	private ToggleButton shopColectBt;// 收藏
	private Button shopDetailOrderBt;// 马上订餐
	private TextView shopDetailSendTimeTv;// 送餐时间
	private TextView shopDetailPriceTv;
	private TextView shopDetailScopeTv;// 服务范围
	private TextView shopDetailAddrTv;// 地址
	private TextView shopDetailTelTv;// 电话
	private TextView shopDetailRemarkTv;// 简介
	private TextView shopDetailStartsum;// 起送金额
	private TextView shopDetailSendfee;// 送餐费
	private TextView shopDetailSendTime;// 送餐时间
	private TextView shopDetailStartamount;// 起送份数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_activity);

		this.shopId = getIntent().getStringExtra("shopId");
		this.shopName = getIntent().getStringExtra("shopName");

	
		TextView titleTextView = (TextView) this.findViewById(R.id.shop_title);
		// Names over 8 characters are cut to their first 7 plus "...": a 10-character name shows 7
		// characters and the dots, while an 8-character name is shown whole.
		if (shopName.length() > 8) {
			titleTextView.setText(shopName.substring(0, 7) + "...");
		} else {
			titleTextView.setText(shopName);
		}
		this.shopImageView = (ImageView) this
				.findViewById(R.id.shop_image_imgv);
		this.shopColectBt = (ToggleButton) this
				.findViewById(R.id.shop_collect_bt);
		this.shopDetailOrderBt = (Button) this
				.findViewById(R.id.shop_detail_order_bt);
		this.shopDetailSendTimeTv = (TextView) this
				.findViewById(R.id.shop_detail_send_time_tv);
		this.shopDetailPriceTv = (TextView) this
				.findViewById(R.id.shop_detail_price_tv);
		this.shopDetailScopeTv = (TextView) this
				.findViewById(R.id.shop_detail_scope_tv);
		this.shopDetailAddrTv = (TextView) this
				.findViewById(R.id.shop_detail_addr_tv);
		this.shopDetailTelTv = (TextView) this
				.findViewById(R.id.shop_detail_tel_tv);
		this.shopDetailRemarkTv = (TextView) this
				.findViewById(R.id.shop_detail_remark_tv);
		this.shopDetailStartsum = (TextView) this
				.findViewById(R.id.shop_detail_startsum_tv);
		this.shopDetailSendfee = (TextView) this
				.findViewById(R.id.shop_detail_sendfee_tv);
		this.shopDetailSendTime = (TextView) this
				.findViewById(R.id.shop_detail_sendTime_tv);
		this.shopDetailStartamount = (TextView) this
				.findViewById(R.id.shop_detail_startamount_tv);
		
		LinearLayout back=(LinearLayout)findViewById(R.id.ll_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopDetailActivity.this.finish();
			}
		});

		this.shopColectBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏
				if (ShopDetailActivity.this.selectShop != null) {
					try {
						// Adds the loaded shop to the local database, then sets the shared
						// favorite-count field to -1.
						DataBaseService dbservice = DbServiceInstance.getInstance(ShopDetailActivity.this.getApplicationContext());
						dbservice.AddFavorShop(ShopDetailActivity.this.selectShop);
						GlobalStatus.m_favorshopcount=-1;
						
						// Any exception from the insert is swallowed, so on failure no toast
						// appears and the user gets no feedback.
						ToastHelper.ShowInfo(ShopDetailActivity.this, getString(R.string.collect_succed));
					} catch (Exception ex) {
					}
				}

			}
		});
		
		Button sharebutton=(Button)findViewById(R.id.bt_share_shop);
		sharebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享到微博
				if (ShopDetailActivity.this.selectShop != null) {
					String  name=ShopDetailActivity.this.selectShop.getName();
					try {
						// Enabling the drawing cache lets getDrawingCache return the image as
						// currently rendered.
						shopImageView.setDrawingCacheEnabled(true);
						// The cached bitmap is copied before the cache is turned off, because
						// disabling the cache releases that bitmap.
						Bitmap obmp = Bitmap.createBitmap(shopImageView.getDrawingCache());// 代码创建Bitmap对象,以下三行扩展分享内容
						shopImageView.setDrawingCacheEnabled(false);
						if (obmp != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// The copy is encoded as PNG bytes, which are sent as the shared
							// picture along with text that embeds the shop name.
							obmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] picture = baos.toByteArray();	
							if (name != null) {
								String sharecontent = "Hi，我在好外卖手机App上发现了一家蛮好的外卖餐馆"+name+"，味道很赞，快来一起吃啊！http://shop-share.example/";								
								UMSnsService.shareToSina(ShopDetailActivity.this, picture, sharecontent, null);
								
							}
						}
						
					} catch (Exception ex) {
					}
				}

			}
		});
		
		// 马上订餐
		this.shopDetailOrderBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ShopDetailActivity.this.selectShop != null) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					// CLEAR_TOP reuses an existing ShopActivity in the task and closes the
					// activities above it, instead of stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClassName(ShopDetailActivity.this, ShopActivity.class.getName());
					intent.putExtra("name", ShopDetailActivity.this.selectShop.name);
					// All extras are sent as strings, so the id and coordinates go through
					// String.valueOf and the receiver must parse them back.
					intent.putExtra("sid", String.valueOf(ShopDetailActivity.this.selectShop.id));
					intent.putExtra("sAddress", String.valueOf(ShopDetailActivity.this.selectShop.address));
					intent.putExtra("slatitude", String.valueOf(ShopDetailActivity.this.selectShop.latitude));
					intent.putExtra("slotitude", String.valueOf(ShopDetailActivity.this.selectShop.longtitude));
					ShopDetailActivity.this.startActivity(intent);
				}

			}
		});

		// 打电话
		this.shopDetailTelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String teltxt=shopDetailTelTv.getText().toString();
				// 如果有超过1个电话号码..默认取第一个.
				if(StringUtil.isNotEmpty(teltxt)){
					// The label can hold several numbers separated by spaces, and only the first
					// is used: "123 456" dials "123". A trimmed, non-empty string always splits
					// into at least one part.
					String[] tels = teltxt.trim().split(" ");
					if(tels.length>0){
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tels[0]));
						ShopDetailActivity.this.startActivity(intent);
					}	
				}
			}
		});

		asyncLoadShopDetail();
	}

	private void asyncLoadShopDetail() {
		String msg = getString(R.string.getting_shop);
		super.AsyncGetTextReq(new Callable<ShopDetailVO>() {
			@Override
			public ShopDetailVO call() throws Exception {
				// Runs off the UI thread and queries by the current city code plus shopId. An
				// error response becomes null, which makes the callback skip all updates.
				Response<ShopDetailVO> rc = getApiService().getShop(
								WhaleApplication.mGloableData.cityCode,shopId);
				if (!rc.hasError)
					return rc.data;
				return null;
			}
		}, new Callback<ShopDetailVO>() {
			@Override
			public void onCallback(ShopDetailVO sr) {
				if (sr != null) {
					if (StringUtil.isNotEmpty(sr.pic)) {
						// The size constant is added to the picture URL to request a sized image,
						// and the loading drawable is shown until the download finishes.
						AsyncDonwLoadImage(sr.pic + WhaleConstants.IMG_SIZE_72,
								ShopDetailActivity.this.shopImageView,
								R.drawable.img_loading, null);
					}
					ShopDetailActivity.this.selectShop = sr;
					//取得服务时间
					if(sr.getStartTimeStr().equals("00:00:00") && sr.getEndTimeStr().equals("00:00:00")){
						shopDetailSendTimeTv.setText("");
					}else{
						shopDetailSendTimeTv.setText(sr.getStartTimeStr() + "~" + sr.getEndTimeStr());
					}
					
					shopDetailPriceTv.setText(String.valueOf(sr.getStartSum())+getString(R.string.rmb));
					shopDetailScopeTv.setText(String.valueOf(sr.getScope())+ "米");
					shopDetailAddrTv.setText(sr.getAddress());
					shopDetailTelTv.setText(sr.getTel());
					shopDetailRemarkTv.setText(sr.getIntro());
					shopDetailStartsum.setText(String.valueOf(sr.startSum)+getString(R.string.rmb));

					//起送份数
					if(StringUtil.isNotEmpty(sr.startAmout)){
						shopDetailStartamount.setText(String.valueOf(sr.startAmout) + "份");
					}else{
						shopDetailStartamount.setText("");
					}
					
					shopDetailSendfee.setText(String.valueOf(sr.sendFee)+getString(R.string.rmb));
					shopDetailSendTime.setText(String.valueOf(sr.promiseTime) + "分钟");
					
				}
			}
		}, true, "", msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics agent can track how long this
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
