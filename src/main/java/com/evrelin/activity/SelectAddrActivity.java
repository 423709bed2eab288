/*
 * Lets the user pick a location on a map or from an address search, and returns it to the caller
 * as an activity result. On start it asks for a corrected version of the stored global position
 * and, if one arrives, drops a marker there and centres the map on it. Tapping the map moves the
 * marker, and the confirm button returns the marker's coordinates. A keyword search fills a list,
 * and choosing an entry returns its coordinates and address at once. The list and its adapter
 * share the dataList field, and the back key hides a visible list before it leaves the screen.
 */
package com.evrelin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.location.LocationInfo;
import com.evrelin.util.GeocodeAddrUtil;
import com.evrelin.util.MobileUtil;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.ActivityUtils;
import com.evrelin.util.async.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SelectAddrActivity extends MapActivity implements ActivityUtils.AsyncTaskExtListener {

	private MapView mapView;
	private AutoCompleteTextView searchInput;
	private CustomItemizedOverlay m_itemizedOverlay;
	private ListView m_listView;
	/**
	 * Holds the last search results. The adapter constructor and the search callback write it; the
	 * list click handler and the adapter read it.
	 */
	private List<LocationInfo>   dataList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_addr_activity);

		mapView = (MapView)  findViewById(R.id.map_view);

		mapView.setBuiltInZoomControls(true);

		// The zoom level is set only here; the correction callback moves the centre but leaves the
		// zoom unchanged.
		mapView.getController().setZoom(18);
		
		//尝试自动矫正
		asyncCorrectCoordinate((float)WhaleApplication.mGloableData.lat, 
				               (float)WhaleApplication.mGloableData.lon);
			
		m_listView = (ListView)  findViewById(R.id.lv_searchedadd);
		
		
		// A tapped result returns at once with its address, while the confirm button returns
		// coordinates only. The size check ignores positions past the end of the current list.
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(dataList != null && position < dataList.size())
				{
					LocationInfo locationInfo = dataList.get(position);
					
					ChangeAddress((float)locationInfo.latitude, (float)locationInfo.longitude, locationInfo.address);
				}
				
			}
		});
		
		
		
		
		// 加载图标到overlay中
		List<Overlay> mapOverlays = mapView.getOverlays();			
		Drawable drawable = this.getResources().getDrawable(R.drawable.poi_mark);
		// The overlay starts empty. Each map tap clears it before adding a marker, so after a tap
		// it holds exactly one.
		m_itemizedOverlay = new CustomItemizedOverlay(drawable,this);
		//drawable指令图标资源id,  this是上下文,   
		mapOverlays.add(m_itemizedOverlay);
		
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		
		/****监听查询按钮****/	
		View.OnClickListener searchclicklistener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg) {
				String keyword = searchInput.getText().toString();
				if(StringUtil.isEmpty(keyword))
				{
					//弹出提示提示信息
					ToastHelper.ShowInfo(SelectAddrActivity.this, 
							             SelectAddrActivity.this.getString(R.string.input_keyword));
					return;
				}	
				// The search starts only when this network check returns true.
				if(MobileUtil.checkNetWorkAndAlert(SelectAddrActivity.this))
				{
					// The keyword is prefixed with a fixed place name with no separator between
					// them, unlike the text-search screen, which puts a plus sign between them.
					asyncSearchByaddr("上海" + keyword);
				}
			}
		};
		ImageButton searchBt = (ImageButton) findViewById(R.id.search_bt);
		searchBt.setOnClickListener(searchclicklistener); 
		
		View searchll = findViewById(R.id.ll_search);
		searchll.setOnClickListener(searchclicklistener);
		
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();		
			}
		});
		
		
		findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//设置地址后退出
				int itemcount = m_itemizedOverlay.size();
				// Only the first overlay item is read, which after a tap is the sole item. Without
				// a usable point the screen finishes without calling setResult, so the caller gets
				// RESULT_CANCELED.
				if(itemcount > 0)
				{
					OverlayItem item = m_itemizedOverlay.getItem(0);
					if(item != null)
					{
						GeoPoint p = item.getPoint();
						if(p != null)
						{
							// Converts micro-degrees to degrees, for example 31230000 / 1e6 =
							// 31.23. No address is passed, so the result carries only lat and lon.
							ChangeAddress((float)p.getLatitudeE6()/ 1e6f, (float)p.getLongitudeE6() /1e6f, null);
							return;
						}
					}				 				
				}
				finish(); // 什么也不做直接返回
			}
			
		});
    }
	
	
	/**
	 * Puts "lat" and "lon" into the result as doubles widened from the float arguments, adds
	 * "address" only when addr is non-null, sets RESULT_OK and closes. Both the list click and the
	 * confirm button end here.
	 */
	void ChangeAddress(float lat, float lon, String addr)
	{
		Intent intent = new Intent();  
        Bundle bundle = new Bundle();  

        bundle.putDouble("lat", lat);   //将纬度
        bundle.putDouble("lon", lon);  //将经度
        if(addr != null)
        {
            bundle.putString("address", addr);   //将地址
        }
        intent.putExtras(bundle);  
        this.setResult(RESULT_OK, intent);  
          
        finish();
	}
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Passes the correction call and a callback to ActivityUtils.doAsyncExt with empty title and
	 * message and false for the dialog flag. A null result leaves the map as onCreate set it.
	 */
	private void asyncCorrectCoordinate(final float lat, final float lon) 
	{
		//正在进行偏移矫正
		ActivityUtils.doAsyncExt(this, 
				                 "",
				                 "", //不显示等待对话框
				                 false, 
				                 new Callable<LocationInfo>(){
									@Override
									public LocationInfo call() throws Exception {
										return GeocodeAddrUtil.CorrectGpsCoordinateFromJuhe(lat, lon, 1);
									}
								 },
							    new Callback<LocationInfo>(){
								@Override
								public void onCallback(LocationInfo gpscoord) {
									if(gpscoord != null)
									{
										// 加入OverLayer 并且把地图缩放到合适的大小
										
										int latint = (int)(gpscoord.latitude * 1000000);
										int lngint = (int)(gpscoord.longitude * 1000000);
										
										GeoPoint point = new GeoPoint(latint, lngint);
										OverlayItem   overlayitem = new OverlayItem(point, "", "");// 用给定的经纬度，标题和内容信息来生成一个overlayitem
										
										// This adds without clearing, so the first map tap is what
										// cuts the overlay back to a single marker.
										m_itemizedOverlay.addOverlay(overlayitem);
										
										MapController mapController = mapView.getController();
										// The animation is stopped straight away and the centre is
										// set directly, so the map jumps to the point instead of
										// panning there.
										mapController.animateTo(point); // 动画移动到该点
										mapController.stopAnimation(true);
										mapController.setCenter(point);// 地图中心定位到该点,设置中心点
									}
									//没有得到坐标信息则不做任何操作
								}
		                   },null,SelectAddrActivity.this, null);		
	}
	
	private void asyncSearchByaddr(final String keyword)
	{
		String message = this.getString(R.string.getting_addrs);
		
		// Unlike the coordinate correction, this call shows a waiting dialog with the
		// getting_addrs message.
		ActivityUtils.doAsyncExt(this, 
				                 "",
				                 message,
				                 true, 
				                 new Callable<List<LocationInfo>>(){
									@Override
									public  List<LocationInfo> call() throws Exception {
										
										 return GeocodeAddrUtil.getLocationInfo(keyword);
									}
								 },
							    new Callback<List<LocationInfo>>(){
								@Override
								public void onCallback(List<LocationInfo> locationInfos) {
									// The new results replace the old ones. Making the list
									// visible also arms the back-key handling, which hides the
									// list first.
									dataList = locationInfos;

									m_listView.setAdapter(new SearchedAddressListAdapter(dataList));	
									m_listView.setVisibility(View.VISIBLE);
								}
		                   },null, this, null);
	}
	
	
	@Override
	public void OnTaskFinishSucceed(Object result, Object usrobj) {
		
	}

	@Override
	public void OnTaskFinishFailed(Object usrobj) {
		
	}

	public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> 
	{	
		private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();

		public CustomItemizedOverlay(Drawable defaultMarker) 
		{			  
			// ItemizedOverlay needs populate() before it is drawn or queried, even while the item
			// list is still empty.
			super(boundCenterBottom(defaultMarker));					
			populate();		
		}

	    public CustomItemizedOverlay(Drawable defaultMarker, Context context) {  
	         this(defaultMarker);  
	    } 
	    
	 	/**
	 	 * populate() reads the items through createItem and size, so both must reflect
	 	 * mapOverlays.
	 	 */
	 	@Override
	 	protected OverlayItem createItem(int i) 
	 	{
			return mapOverlays.get(i);
		}
		
		@Override
		public int size() {

			return mapOverlays.size();
		}

		/**
		 * Taps on an existing marker are consumed with no further action.
		 */
		@Override
		protected boolean onTap(int index) {
		  return true;
		}
		
		@Override
		public boolean onTap(GeoPoint p, MapView mapView)
		{
			mapOverlays.clear(); //只允许存留一个点
			
			int late6 = p.getLatitudeE6();
			int lone6 = p.getLongitudeE6();
			
			GeoPoint point = new GeoPoint(late6 , lone6 );
			OverlayItem   overlayitem = new OverlayItem(point, "", "");// 用给定的经纬度，标题和内容信息来生成一个overlayitem
			addOverlay(overlayitem); // 在地图上添加该图标
			// The base onTap runs after the new marker has been added and the overlay repopulated.
			return super.onTap(p, mapView);
		}

		/**
		 * populate() must follow every change to mapOverlays, or the overlay keeps showing and
		 * counting its old items.
		 */
		public void addOverlay(OverlayItem overlay) {

			mapOverlays.add(overlay);
			populate();
		}
		
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the result list is visible, a back-key event hides the list and is consumed.
		// Otherwise the event is dispatched as usual, and the normal back handling leaves the
		// screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			//得到返回键，则检测是否可以回退
			if(m_listView != null && m_listView.getVisibility() == View.VISIBLE)
			{
				//关闭地址列表
			   m_listView.setVisibility(View.GONE);
			   return true;  //拦截返回操作
			}
			return super.dispatchKeyEvent(event);
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}	
    }
	
	/**
	 * The adapter reads the activity's dataList instead of keeping its own list, so the list view
	 * and the click handler work on the same results.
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
	        return dataList != null ? dataList.size() : 0;
	    }
	    
	    @Override
	    public Object getItem(int position)
	    {
	        return dataList != null ? dataList.get(position) : null;
	    }
	    
	    @Override
	    public long getItemId(int position)
	    {
	        return position;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	    	// A new row is inflated for every position, and the passed convertView is overwritten.
	    	convertView= LayoutInflater.from(SelectAddrActivity.this).inflate(R.layout.select_addr_item_activity, null);
	    	if(dataList != null)
	    	{
	    		LocationInfo locationInfo = dataList.get(position);
	        	TextView addrTv = (TextView) convertView.findViewById(R.id.loc_addr_tv);
	        	addrTv.setText(locationInfo.address);
	    	}
			return convertView;
	    }	
	}


}
