/*
 * Shows an order confirmation screen for the app-wide cart in WhaleApplication.shoppingCart. It
 * lists each product with per-item plus and minus buttons, a diner count, a remark field and a
 * total that includes the shop's delivery fee when that fee is positive. Every edit writes
 * straight into the shared cart, and the total and count labels are then rebuilt from it. Whether
 * the user sees the next-step button or only the dial-shop button depends on
 * GlobalStatus.m_isinservicetime and on whether the shop supports online orders, and
 * SubmitActivity's result can switch between them. The remark is copied into the cart on pause and
 * before submit, and read back on resume.
 */
package com.evrelin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.ProductVO;
import com.evrelin.entity.Response;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.UiUtil;
import com.evrelin.util.async.Callback;
import com.evrelin.widget.ListFooterView;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.concurrent.Callable;

public class ConfirmActivity extends WhaleBaseActivity {

	/**
	 * Request code passed to startActivityForResult when opening SubmitActivity; onActivityResult
	 * only reacts to results carrying this code.
	 */
	final int SubmitActivtyCode = 65535;
	private Button numberMinusBtn;
	private Button numberPlusBtn;
	private TextView totalSum;
	private TextView totalAmount;
	private Button dinnerNumber;
	private Button nextStep;
	private Button btDialShop;
	private ListView listView;
	private EditText orderRemark;
	private ProductListAdapter m_prodlistadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_activity);

		totalSum = (TextView) findViewById(R.id.total_sum);
		// Builds the total label as the currency string followed by the formatted sum. With a cart
		// sum of 30 and a sendFee of 5 it shows formatFloat(35) and makes the fee note visible.
		// With no shop detail or a fee of 0 or less, only the cart sum is shown and the note keeps
		// its layout visibility.
		StringBuffer buff = new StringBuffer();
		buff.append(getString(R.string.rmb));
		if (null != WhaleApplication.shoppingCart.mShopDetail && WhaleApplication.shoppingCart.mShopDetail.sendFee > 0) {
			buff.append(UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum()
					+ WhaleApplication.shoppingCart.mShopDetail.sendFee));
			TextView totalSumRemark = (TextView) findViewById(R.id.total_sum_remark);
			totalSumRemark.setVisibility(View.VISIBLE);
			totalSumRemark.setText("(含外送费" + WhaleApplication.shoppingCart.mShopDetail.sendFee + getString(R.string.rmb)
					+ ")");
		} else {
			buff.append(UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum()));
		}
		totalSum.setText(buff.toString());

		totalAmount = (TextView) findViewById(R.id.total_amount);
		totalAmount.setText(String.valueOf(WhaleApplication.shoppingCart.getAmout()) + "份");

		numberMinusBtn = (Button) findViewById(R.id.number_minus_btn);
		numberMinusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The diner count never drops below 1, so pressing minus at 1 does nothing.
				if (WhaleApplication.shoppingCart.dinnerNum > 1) {
					WhaleApplication.shoppingCart.dinnerNum--;
					dinnerNumber.setText(String.valueOf(WhaleApplication.shoppingCart.dinnerNum));
				}

			}
		});

		numberPlusBtn = (Button) findViewById(R.id.number_plus_btn);
		numberPlusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WhaleApplication.shoppingCart.dinnerNum++;
				dinnerNumber.setText(String.valueOf(WhaleApplication.shoppingCart.dinnerNum));
			}
		});

		// The plus and minus listeners above use this field, which is safe because they only run
		// on clicks after onCreate has assigned it.
		dinnerNumber = (Button) findViewById(R.id.dinner_number);
		dinnerNumber.setText(String.valueOf(WhaleApplication.shoppingCart.dinnerNum));

		nextStep = (Button) findViewById(R.id.next_step_bt);
		nextStep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Service time is checked again at click time, so a screen opened in service can
				// still fall back to the dial button here.
				if (!GlobalStatus.m_isinservicetime) {
					btDialShop.setVisibility(View.VISIBLE);
					nextStep.setVisibility(View.INVISIBLE);
					ToastHelper.ShowWarning(ConfirmActivity.this, getString(R.string.submit_outservicetime));
				} else {
					float currentsum = WhaleApplication.shoppingCart.getSum();
					// With startsum fixed at 0.0, the minimum-sum warning only fires if getSum
					// returns a negative value; any non-empty cart otherwise proceeds.
					float startsum=0.0f;
					if (WhaleApplication.shoppingCart.isEmpty()) {
						ToastHelper.ShowWarning(ConfirmActivity.this, getString(R.string.must_sel_prod));
					} else if (currentsum < startsum) {
						ToastHelper.ShowWarning(ConfirmActivity.this, getString(R.string.notreach_startsum) + ":￥"
								+ startsum + "元哦");
					} else {

						// The current remark is written into the cart before SubmitActivity
						// starts, so the cart holds the text as typed.
						WhaleApplication.shoppingCart.remark = orderRemark.getText().toString();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName(ConfirmActivity.this, SubmitActivity.class.getName());
						startActivityForResult(intent, SubmitActivtyCode);
					}
				}
			}
		});

		LinearLayout preStep = (LinearLayout) findViewById(R.id.ll_back);
		preStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ConfirmActivity.this.finish();
			}
		});

		btDialShop = (Button) this.findViewById(R.id.dial_shop_t);
		btDialShop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// number stays null if reading the shop detail throws, for example when
				// mShopDetail is null. The exception is swallowed, and the null check below then
				// shows the invalid-number warning instead of dialing.
				String number = null;
				try {
					number = WhaleApplication.shoppingCart.mShopDetail.getTel();
					StringBuffer content = new StringBuffer();
					// The log payload is key:value pairs joined by '#', e.g.
					// "member_id:…#shop_id:…#…#tel:…", with tel last and no trailing '#'.
					content.append("member_id:").append(WhaleApplication.mUserProfile.uid).append("#");
					content.append("shop_id:").append(WhaleApplication.shoppingCart.mShopDetail.getId()).append("#");
					content.append("lat:").append(String.valueOf(WhaleApplication.mGloableData.lat)).append("#");
					content.append("lng:").append(String.valueOf(WhaleApplication.mGloableData.lon)).append("#");
					content.append("source_type:").append("android").append("#");
					content.append("price:").append(String.valueOf(WhaleApplication.shoppingCart.getSum()))
							.append("#");
					content.append("products:").append(WhaleApplication.shoppingCart.getProductStr()).append("#");
					content.append("tel:").append(number);
					logClick(WhaleApplication.mUserProfile.uid, "dialorder", content.toString());
				} catch (Exception e) {
				}
				if (StringUtil.isNotEmpty(number)) {
					// Only the first space-separated token is dialed, so a stored "123 456" opens
					// the dialer with "tel:123".
					final String str[] = number.trim().split(" ");
					if (str.length > 0) {
						try {
							Uri uri = Uri.parse("tel:" + str[0]);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						} catch (Exception e) {
						}
					} else
						ToastHelper.ShowWarning(ConfirmActivity.this, getString(R.string.invalid_shopphone_number));
				} else
					ToastHelper.ShowWarning(ConfirmActivity.this, getString(R.string.invalid_shopphone_number));

			}
		});
		// Sets the initial button choice. Next step shows only when the time is in service and the
		// shop supports online orders; otherwise the dial button shows, and the warning appears
		// only when the cause is being out of service time.
		boolean inservicetime = GlobalStatus.m_isinservicetime;
		boolean issupportonline = false;
		if (WhaleApplication.shoppingCart.mShopDetail != null) {
			issupportonline = WhaleApplication.shoppingCart.mShopDetail.IsSupportOnlineOrder();
		}
		if (inservicetime && issupportonline) {
			if (btDialShop != null)
				btDialShop.setVisibility(View.INVISIBLE);
			if (nextStep != null)
				nextStep.setVisibility(View.VISIBLE);
		} else {
			if (btDialShop != null)
				btDialShop.setVisibility(View.VISIBLE);
			if (nextStep != null)
				nextStep.setVisibility(View.INVISIBLE);
			if (!inservicetime)
				ToastHelper.ShowWarning(this, getString(R.string.submit_outservicetime));
		}
		// The footer supplies the remark EditText, so orderRemark is only valid after this point.
		// The adapter starts with a null list (count 0) and is filled in onResume.
		listView = (ListView) findViewById(R.id.confirmListView);
		ListFooterView footer = new ListFooterView(this);
		listView.addFooterView(footer);
		orderRemark = footer.getRemarkView();

		m_prodlistadapter = new ProductListAdapter(null);
		listView.setAdapter(m_prodlistadapter);

	}
	/**
	 * Sends a click log through doAsync. The call returns the response data, or null when hasError
	 * is set, and the callback discards the result either way.
	 */
	private void logClick(final String memberId, final String type, final String content) {
		doAsync(R.string.app_name, R.string.getting_shops, false, new Callable<String>() {

			@Override
			public String call() throws Exception {
				Response<String> response = getApiService().logClick(memberId, type, content);
				return (response.hasError ? null : response.data);
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String result) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The product list is reloaded from the cart on each resume so changes made while the
		// screen was hidden show up, and the saved remark is put back into the field.
		m_prodlistadapter.SetDataList(WhaleApplication.shoppingCart.getProducts());
		m_prodlistadapter.notifyDataSetChanged();
		orderRemark.setText(WhaleApplication.shoppingCart.remark);
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Saves the typed remark into the cart so onResume can restore it after leaving the
		// screen.
		WhaleApplication.shoppingCart.remark = orderRemark.getText().toString();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case SubmitActivtyCode:
			switch (resultCode) {
			case RESULT_OK:

				// An "outtimeservice" extra of true switches to the dial button; false or absent
				// brings back the next-step button. Other result codes leave the buttons
				// unchanged.
				Bundle b = data.getExtras();
				if (null != b) {
					boolean outtimeservice = b.getBoolean("outtimeservice", false);
					if (outtimeservice == true) {
						nextStep.setVisibility(View.INVISIBLE);
						btDialShop.setVisibility(View.VISIBLE);
					} else {
						nextStep.setVisibility(View.VISIBLE);
						btDialShop.setVisibility(View.INVISIBLE);
					}

				}
			}
			break;
		}

	}

	class ProductListAdapter extends BaseAdapter {

		/**
		 * May be null; getCount then reports 0 and getView returns null.
		 */
		private List<ProductVO> dataList;

		public ProductListAdapter(List<ProductVO> dataList) {
			super();
			this.dataList = dataList;
		}

		void SetDataList(List<ProductVO> newlist) {
			this.dataList = newlist;
		}

		public int getCount() {
			return null == this.dataList ? 0 : this.dataList.size();
		}

		public Object getItem(int position) {
			return this.dataList.get(position);
		}

		public long getItemId(int position) {
			return this.dataList.get(position).id;
		}

		/**
		 * Inflates a fresh row on each call and ignores cvt, so each row's listeners close over
		 * exactly its own product. Edits change the ProductVO's amount in place and then pass it
		 * to selectProd to update the cart.
		 */
		public View getView(int pos, View cvt, ViewGroup parent) {
			if (null == dataList)
				return null;

			final ProductVO product = this.dataList.get(pos);

			View view = LayoutInflater.from(ConfirmActivity.this).inflate(R.layout.confirm_list_item, null);

			final Button prodDinnerNumber = (Button) view.findViewById(R.id.prod_dinner_number);
			prodDinnerNumber.setText(String.valueOf(product.amount));

			Button prodNumberMinusBtn = (Button) view.findViewById(R.id.prod_number_minus_btn);
			prodNumberMinusBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// At amount 1, minus asks whether to delete the item instead of going to 0.
					if (product.amount > 1) {
						product.amount--;
						prodDinnerNumber.setText(String.valueOf(product.amount));
						WhaleApplication.shoppingCart.selectProd(product);

						// The total is recomputed the same way as in onCreate, with sendFee added
						// only when a shop detail exists and its fee is above 0.
						totalSum.setText(getString(R.string.rmb) + UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum()
								+ (null != WhaleApplication.shoppingCart.mShopDetail && WhaleApplication.shoppingCart.mShopDetail.sendFee > 0 ? WhaleApplication.shoppingCart.mShopDetail.sendFee : 0)));
						totalAmount.setText(String.valueOf(WhaleApplication.shoppingCart.getAmout()) + "份");
					} else
						ShowDelFoodConfirmDialog(product);

				}
			});

			Button prodNumberPlusBtn = (Button) view.findViewById(R.id.prod_number_plus_btn);
			prodNumberPlusBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					product.amount++;
					prodDinnerNumber.setText(String.valueOf(product.amount));

					WhaleApplication.shoppingCart.selectProd(product);

					totalSum.setText(getString(R.string.rmb) + UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum()
							+ (null != WhaleApplication.shoppingCart.mShopDetail && WhaleApplication.shoppingCart.mShopDetail.sendFee > 0 ? WhaleApplication.shoppingCart.mShopDetail.sendFee : 0)));
					totalAmount.setText(String.valueOf(WhaleApplication.shoppingCart.getAmout()) + "份");

				}
			});

			ImageView shopImage = (ImageView) view.findViewById(R.id.shopImage);
			if (!StringUtil.isEmpty(product.pic)) {
				// The image is fetched from the product's pic URL with the 48-size suffix
				// appended; rows with an empty pic keep the layout's default image.
				AsyncDonwLoadImage(product.pic + WhaleConstants.IMG_SIZE_48, shopImage, R.drawable.img_loading, product.cachePicBitmap);
			}

			TextView shopName = (TextView) view.findViewById(R.id.shopName);
			shopName.setText(product.name);

			TextView shopInfo = (TextView) view.findViewById(R.id.shopInfo);
			shopInfo.setText("￥" + String.valueOf(product.GetCurrentPrice()));

			return view;
		}
	}

	/**
	 * Asks for confirmation before deleting a food item. Only the positive button acts, through
	 * DelFoodConfirmListener; the negative button just closes the dialog.
	 */
	void ShowDelFoodConfirmDialog(final ProductVO foodtodel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("小提示");
		builder.setMessage("亲，确定删除该餐品吗?");
		builder.setPositiveButton("确定", new DelFoodConfirmListener(foodtodel));
		builder.setNegativeButton("再看看", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();

	}

	/**
	 * Removes the given product from the cart and sets its amount back to 0, then reloads the
	 * list and the totals from the cart.
	 */
	class DelFoodConfirmListener implements DialogInterface.OnClickListener {

		ProductVO m_foodtodel;

		DelFoodConfirmListener(ProductVO foodtodel) {
			this.m_foodtodel = foodtodel;
		}

		public void onClick(DialogInterface dialog, int whichButton) {

			if (null != WhaleApplication.shoppingCart && m_foodtodel != null) {
				WhaleApplication.shoppingCart.removeProd(m_foodtodel);
				m_foodtodel.amount = 0;

				// The list is re-read from the cart rather than edited in place, so the rows
				// always match the cart after removal.
				m_prodlistadapter.SetDataList(WhaleApplication.shoppingCart.getProducts());
				m_prodlistadapter.notifyDataSetChanged();
				totalSum.setText(getString(R.string.rmb) + UiUtil.formatFloat(WhaleApplication.shoppingCart.getSum()
						+ (null != WhaleApplication.shoppingCart.mShopDetail && WhaleApplication.shoppingCart.mShopDetail.sendFee > 0 ? WhaleApplication.shoppingCart.mShopDetail.sendFee : 0)));
				totalAmount.setText(String.valueOf(WhaleApplication.shoppingCart.getAmout()) + "份");
			}

		}

	}
}
