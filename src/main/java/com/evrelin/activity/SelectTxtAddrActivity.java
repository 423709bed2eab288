/*
 * Lets the user find an address by text search and return it to the caller, or switch to the map
 * picker. A keyword is geocoded through doAsync, and the results fill a list whose adapter stores
 * them in the shared dataList field. Picking an entry returns its latitude, longitude and address
 * with RESULT_OK. The map button starts SelectAddrActivity with forwarded results and then closes
 * this screen, so the map picker answers this screen's caller directly.
 */
package com.evrelin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.location.LocationInfo;
import com.evrelin.util.GeocodeAddrUtil;
import com.evrelin.util.MobileUtil;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.Callback;
import com.mobclick.android.MobclickAgent;

import java.util.List;
import java.util.concurrent.Callable;

public class SelectTxtAddrActivity extends WhaleBaseActivity {
	
	private ListView m_listView;
	private AutoCompleteTextView searchInput;
	
	/**
	 * Holds the "xys" extra from the starting intent, which is passed unchanged to the map screen;
	 * it is null if the extra is absent.
	 */
	private String xys = "";
	
	private List<LocationInfo>   dataList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.select_txt_addr_activity);	

		m_listView = (ListView) findViewById(R.id.listShopView);
		
		xys = getIntent().getStringExtra("xys");
		
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		findViewById(R.id.addr_map_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent i = new Intent(android.content.Intent.ACTION_VIEW);  
	             i.putExtra("xys", xys);
	           
				 // NO_HISTORY removes the map screen from the back stack as soon as the user
				 // leaves it. FORWARD_RESULT hands the map's result to this screen's caller, so
				 // the map takes this screen's place.
				 i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				 i.setClassName(SelectTxtAddrActivity.this, SelectAddrActivity.class.getName());
				 SelectTxtAddrActivity.this.startActivity(i); //切换地图界面
				 // Finishing right after the start lets FORWARD_RESULT send the map's result past
				 // this screen. On this path this screen sets no result of its own.
				 finish();
			}
		});
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions past the end of the current result list are ignored.
				if(dataList != null && position < dataList.size())
				{
					LocationInfo locationInfo = dataList.get(position);
					
					Intent intent = new Intent();  
			        Bundle bundle = new Bundle();  

			        // Uses the same extra keys as SelectAddrActivity.ChangeAddress, so the caller
			        // reads either screen's result the same way; here "address" is always
			        // included.
			        bundle.putDouble("lat", locationInfo.latitude);   //将纬度
			        bundle.putDouble("lon", locationInfo.longitude);  //将经度
			        bundle.putString("address", locationInfo.address);   //将地址
			      
			        intent.putExtras(bundle);  
			        SelectTxtAddrActivity.this.setResult(RESULT_OK, intent);  
			          
			        finish();
				}
				
			}
		});
		
		
		// 地址查询
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		/****监听查询按钮****/	
		View.OnClickListener searchclicklistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				String keyword = searchInput.getText().toString();
				if(StringUtil.isEmpty(keyword))
				{
					//弹出提示提示信息
					ToastHelper.ShowInfo(SelectTxtAddrActivity.this, 
							             SelectTxtAddrActivity.this.getString(R.string.input_keyword));
					return;
				}	
				if(MobileUtil.checkNetWorkAndAlert(SelectTxtAddrActivity.this))
				{
					// The keyword is joined to a fixed place name with a literal plus sign between
					// them.
					asyncSearchByaddr("上海"+"+" + keyword);
				}
			}
		};
		ImageButton searchBt = (ImageButton) findViewById(R.id.search_bt);
		searchBt.setOnClickListener(searchclicklistener); 
		
		View searchll = findViewById(R.id.ll_search);
		searchll.setOnClickListener(searchclicklistener);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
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
	
	private void asyncSearchByaddr(final String keyword)
	{
		// WhaleBaseActivity's doAsync receives the app_name and getting_addrs string ids, the
		// geocoding call, and a callback that gets the resulting list.
		doAsync(R.string.app_name, R.string.getting_addrs, new Callable<List<LocationInfo>>()
 		{
			@Override
			public List<LocationInfo> call() throws Exception
			{
				// 获取坐标
				return GeocodeAddrUtil.getLocationInfo(keyword);
			}

		}, new Callback<List<LocationInfo>>()
 {
			@Override
			public void onCallback(List<LocationInfo> locationInfos)
			{	
				// The adapter constructor assigns the new list to dataList, here on the UI thread.
				m_listView.setAdapter(new SearchedAddressListAdapter(locationInfos));				
			}
		
		});
	}
	
	
	/**
	 * The adapter holds no list of its own. Creating it replaces the activity's dataList, which
	 * the item click handler also reads.
	 */
	class SearchedAddressListAdapter extends BaseAdapter
	{
		
		public SearchedAddressListAdapter(List<LocationInfo> dataListNew)
		{
			dataList = dataListNew;
		}
			
	    @Override
	    public int getCount()
	    {
	        // The row count is the size of the shared dataList.
	        return dataList.size();
	    }
	    
	    @Override
	    public Object getItem(int position)
	    {
	        return dataList.get(position);
	    }
	    
	    @Override
	    public long getItemId(int position)
	    {
	        return position;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	LocationInfo locationInfo = dataList.get(position);
	    	
            // A fresh row is inflated on every call; convertView is not reused.
            View line = LayoutInflater.from(SelectTxtAddrActivity.this).inflate(R.layout.select_addr_item_activity, null);

            TextView addrTv = (TextView) line.findViewById(R.id.loc_addr_tv);
            addrTv.setText(locationInfo.address);            
			return line;
			
	    }
	}


	
}
