/*
 * Lists the signed-in user's orders in three buckets (in process, succeeded, failed), and a radio
 * group picks which bucket the list shows. The fetch goes through the base class's
 * AsyncGetTextReq. Its callback splits the full result with ExtractListByType, rebinds the list to
 * whichever bucket activedorderlist points at, and updates the order badge on a hosting
 * main_activity. The three bucket objects are never replaced, only cleared and refilled, so
 * switching tabs just repoints activedorderlist and rebinds. Reloads come from the refresh bar,
 * from SwitchOrderTypeAndRefresh, and from onResume when GlobalStatus.m_needorderlistberefresh has
 * been raised elsewhere.
 */
package com.evrelin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.Response;
import com.evrelin.util.StringUtil;
import com.evrelin.util.async.Callback;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MyOrderActivity extends WhaleBaseActivity implements RadioGroup.OnCheckedChangeListener{
	private ListView orderListView;
	/**
	 * Height in pixels of each row's bottom image, used as is when Measure cannot find that view.
	 * Otherwise Measure scales it to 7 per 640 of measured width, so a width of 320 gives 3.5,
	 * which getView truncates to 3.
	 */
	private float cellbottomheight=7;

	private RadioGroup group=null;
	private List<CustOrderVO> ordersinprocess=new ArrayList<CustOrderVO>();
	private List<CustOrderVO> orderssuccedd=new ArrayList<CustOrderVO>();
	private List<CustOrderVO> ordersfailed=new ArrayList<CustOrderVO>();
	/**
	 * Always points at one of the three bucket lists above. onCheckedChanged reassigns it, and
	 * every rebind wraps whichever list it points at in a new adapter.
	 */
	private List<CustOrderVO> activedorderlist=ordersinprocess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.myorder_activity);
       group = (RadioGroup) this.findViewById(R.id.type_radio);
       group.setOnCheckedChangeListener(this);
       // If this check raises onCheckedChanged, orderListView is still null, so that callback only
       // sets the active bucket and skips the rebind.
       group.check(R.id.radio_inprocess); //default selected
       orderListView = (ListView) this.findViewById(R.id.orderListView);
       orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Navigation passes the id from the order_id view that getView fills. The order number
			// only gates it, so a row with an empty number opens nothing.
			TextView orderNumberTv = (TextView) view.findViewById(R.id.order_number_tv);
			String coNbr = orderNumberTv.getText().toString();
			TextView orderId=(TextView) view.findViewById(R.id.order_id);
			String coId = orderId.getText().toString();
			if(StringUtil.isNotEmpty(coNbr)){
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.putExtra("coId", coId);
              intent.setClassName(MyOrderActivity.this,OrderDetailActivity.class.getName());
              startActivity(intent);	
			}
		}
       });
		LinearLayout orderRefresh = (LinearLayout) findViewById(R.id.ll_refresh);
		orderRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Refresh();
			}
		});       
       asyncLoadOrders();
       Measure();
    }
    private void Measure()
    {
        LayoutInflater mInflater = LayoutInflater.from(this);
		View convertView = mInflater.inflate(R.layout.myorder_item_activity, null);
		// The throwaway row has no parent, so both specs are unspecified and the measured width is
		// the image's natural width.
		convertView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final View tv=convertView.findViewById(R.id.bottomimg);
		if (tv!=null)
		{
            float subwidth = tv.getMeasuredWidth();
            cellbottomheight = 7*subwidth/640;

		}
    }
    /**
     * Index 0 to 2 checks a tab; any other index keeps the current tab. The list is then rebound
     * to the active bucket, also when the tab was already checked and no change fires. The buckets
     * are cleared first, so the list stays empty until the reload returns.
     */
    public void SwitchOrderTypeAndRefresh(int index)
    {
    	ordersinprocess.clear();
    	orderssuccedd.clear();
    	ordersfailed.clear();
    	switch(index)
    	{
		   case 0: //onprocess
		       group.check(R.id.radio_inprocess);
		       break;
		   case 1: //succed
			   group.check(R.id.radio_succeed);
		       break;
		   case 2: //failed
			   group.check(R.id.radio_failed);
		       break;
		   default:
		       break;
    	}
    	orderListView.setAdapter(new OrderListAdapter(activedorderlist));
      asyncLoadOrders();
    }
    public void Refresh()
    {
    	ordersinprocess.clear();
    	orderssuccedd.clear();
    	ordersfailed.clear();
		// Before onCreate has found the list view, no reload starts. After the buckets are
		// cleared, the list shows empty until the fetch returns.
		if(orderListView!=null){
           orderListView.setAdapter(new OrderListAdapter(activedorderlist));
		   asyncLoadOrders();
		}
    }
    /**
     * 类似于listview的Adapter用于产生一个一个的orderItem
     */
    
    class OrderListAdapter extends BaseAdapter {
    	private List<CustOrderVO> dataList;
    	public OrderListAdapter(List<CustOrderVO> dataList) {
    		this.dataList = dataList;
    	}
    	 @Override
         public int getCount() {
            return dataList.size();
         }

    	 @Override
    	    public Object getItem(int position) {
    	        return dataList.get(position);
    	    }

    	    @Override
    	    public long getItemId(int position) {
    	        // Row ids come straight from each order's id field.
    	        return dataList.get(position).id;
    	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CustOrderVO order = dataList.get(position);
    	    View itemview = null;
    	    // A recycled row already has its bottom image height set, so only a newly inflated row
    	    // gets the computed cellbottomheight.
    	    if (convertView!=null)
    	    	itemview=convertView;
    	    else
    	    {
                LayoutInflater inflater = LayoutInflater.from(MyOrderActivity.this);
                itemview = inflater.inflate(R.layout.myorder_item_activity, null);
                final View tv=itemview.findViewById(R.id.bottomimg);
                if (tv!=null)
                {
                	ViewGroup.LayoutParams lp=tv.getLayoutParams();
                	if (lp!=null)
                	{
                		lp.height= (int)cellbottomheight;
                		tv.setLayoutParams(lp);
                	}
                }

    	    }
		    final String coNbr = order.coNbr;
			// 订单Id
			TextView orderId = (TextView) itemview.findViewById(R.id.order_id);

	    	orderId.setText(String.valueOf(order.getId()));
			// 订单编号
			TextView orderNumberTv = (TextView) itemview.findViewById(R.id.order_number_tv);
			orderNumberTv.setText(coNbr);
			// 【店-图片】
			ImageView shopPicIv = (ImageView) itemview.findViewById(R.id.shopImage);
			// 订单状态
			final TextView orderStatusTv = (TextView) itemview.findViewById(R.id.order_status_tv);
			// A status code absent from ORDER_STATUS_MAP shows the literal fallback text instead
			// of a label.
			if(WhaleConstants.ORDER_STATUS_MAP.containsKey(order.status)){
				orderStatusTv.setText(WhaleConstants.ORDER_STATUS_MAP.get(order.status));
			}else{
				orderStatusTv.setText("unknow");
			}
			// 下单时间
			TextView orderTimeTv = (TextView) itemview.findViewById(R.id.order_time_tv);
			orderTimeTv.setText(order.gmtCreate);
			// 价格
			TextView orderPriceTv = (TextView) itemview.findViewById(R.id.order_price_tv);
			orderPriceTv.setText(getString(R.string.rmb)+ String.valueOf(order.price));
			// 地址
			TextView orderAddrTv = (TextView) itemview.findViewById(R.id.order_addr_tv);
			orderAddrTv.setText(order.address);
			// 【店】
			TextView shopNameTv = (TextView) itemview.findViewById(R.id.shop_name_tv);
			shopNameTv.setText(order.getShopName());
			// The shop image URL gets a size suffix and shows a loading drawable until the
			// download lands. With no picture set, a fixed logo is set instead, which also
			// replaces any image left on a recycled row.
			if (!StringUtil.isEmpty(order.ShopPic)) {
				AsyncDonwLoadImage(order.ShopPic + WhaleConstants.IMG_SIZE_64, shopPicIv,R.drawable.img_loading,null);
			} else {
				shopPicIv.setImageResource(R.drawable.not_shop_logo);
			}
			return itemview;		}
    }
	private void asyncLoadOrders() {
		final String progressmessage = getString(R.string.getting_shop);
		super.AsyncGetTextReq(new Callable<List<CustOrderVO>>() {
			@Override
			public List<CustOrderVO> call() throws Exception {
				// A null result covers both an unregistered user and an error response, and the
				// callback then leaves the current buckets as they are.
				if (checkUserRegister()) {
				   // The uid comes from the application-wide profile, with the fixed arguments 0
				   // and 1000.
				   Response<List<CustOrderVO>> resp = getApiService().orderList(WhaleApplication.mUserProfile.uid, 0, 1000);
				   if (!resp.hasError) {
					   return resp.data;
				   }
				}
				return null;
			}
		}, new Callback<List<CustOrderVO>>() {
			@Override
			public void onCallback(List<CustOrderVO> orderList) {
				if (orderList!=null){
				  ExtractListByType(orderList);
				  orderListView.setAdapter(new OrderListAdapter(activedorderlist));
				  if (ordersinprocess!=null) //show the order badge
				  {
				    // The badge is set only when this screen is hosted inside a main_activity. A
				    // non-zero in-process count is shown as its number, and zero hides the badge.
				    Activity parentact=getParent();
				    if (parentact instanceof main_activity)
				    {
				    	if (ordersinprocess.size()>0)
				    		 ((main_activity) parentact).setBadgeText(String.valueOf(ordersinprocess.size()));
				    	else
					         ((main_activity) parentact).hideBadgeText();
				    }
				  }
				}
			}
		}, true, "", progressmessage);
	}
	/**
	 * Status codes V, B and F go to failed, C goes to succeeded, and any other non-null code goes
	 * to in process. Null orders and orders with a null status are dropped. For example, statuses
	 * [C, W, F, null] leave one order in each bucket and drop one.
	 */
	private void ExtractListByType(List<CustOrderVO> orderList){
		if (orderList==null)
		   return;
    	ordersinprocess.clear();
    	orderssuccedd.clear();
    	ordersfailed.clear();
		for (int i=0;i<orderList.size();++i)
		{
			CustOrderVO order=orderList.get(i);
			if (order!=null )
			{
				String status=order.getStatus();
				if (status!=null)
				{
			        if (status.equals("V") || status.equals("B") || status.equals("F")) //failed
			        	ordersfailed.add(order);
   			        else if (status.equals("C")) //complete
			        	orderssuccedd.add(order);
			        else //in process
			        	ordersinprocess.add(order);
				}
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The detail screen raises this flag after a confirm or cancel. Clearing it after the
		// refresh means each raise triggers one reload.
		if (GlobalStatus.m_needorderlistberefresh)
		{
			Refresh();
			GlobalStatus.m_needorderlistberefresh=false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognised id keeps the current bucket, but the list is still rebound below.
		switch(checkedId){
		 case R.id.radio_inprocess: //onprocess
			activedorderlist=ordersinprocess;
		    break;
		 case R.id.radio_succeed: //succed
			 activedorderlist=orderssuccedd;
			 break;
		 case R.id.radio_failed: //failed
			 activedorderlist=ordersfailed;
			break;
		 }
		if (orderListView!=null){	
	         orderListView.setAdapter(new OrderListAdapter(activedorderlist));
		}
	}
}
