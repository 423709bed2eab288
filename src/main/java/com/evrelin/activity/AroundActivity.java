/*
 * Shows nearby shops in four pullable lists, one per type in shoptype, stacked in one frame with
 * only the list for currtype visible. At startup it either loads at once from stored coordinates,
 * or waits for a location update delivered through update(); m_receivegpsupdate and hadSLoadShop
 * make that first load run once per locating cycle. Each load reverse-geocodes the address,
 * fetches ads for every list and refreshes the current type's list. A location picked in the map
 * or text picker goes through UpdateFromUserInputedAddress along the same path.
 * m_IsWaitingForLoaction keeps tab switches from loading before coordinates exist, and a service
 * check shows or hides a closed-service panel.
 */
package com.evrelin.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.api.WebApiUrlConfig;
import com.evrelin.entity.AdvsAround;
import com.evrelin.entity.Response;
import com.evrelin.entity.ServiceInfo;
import com.evrelin.entity.ShopVO;
import com.evrelin.location.LocationInfo;
import com.evrelin.service.DataBaseService;
import com.evrelin.util.GeocodeAddrUtil;
import com.evrelin.util.MobileUtil;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.Callback;
import com.evrelin.util.image.BitmapContainer;
import com.evrelin.widget.AdvertiseView;
import com.evrelin.widget.shoplistpullable;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Observes the shared global data for location changes, listens to the type radio group, and
 * receives ad clicks from every list.
 */
public class AroundActivity extends WhaleBaseActivity implements Observer,RadioGroup.OnCheckedChangeListener,AdvertiseView.AdvertiseClickListener

{
	/**
	 * Keyed by the strings in shoptype and filled once in onCreate with one list per type. Every
	 * loop below walks this map, but a new type also needs its own radio case in onCheckedChanged.
	 */
	private Map<String, shoplistpullable> m_shoplistresponsors = new HashMap<String, shoplistpullable>();
	
	private static final String TAG = "AroundActivity";
	/**
	 * True once the address, ad and shop load for the current location has run. update() only
	 * loads while it is false, and refreshLoacting resets it.
	 */
	private boolean hadSLoadShop = false;
	/**
	 * Cleared when the user backs out of the wait dialog, so later location fixes are ignored
	 * until the refresh button sets it again.
	 */
	private boolean m_receivegpsupdate = true; //是否处理位置更新通知
	
	/**
	 * The one location wait dialog. Callers cancel any old dialog before creating a new one so two
	 * never stack.
	 */
	private Dialog waittingDlg;
	
    private DataBaseService  m_dbservice = null;
	
    private TextView locAddr;
    
    private static final int SELECTADDRESSACTIVITY = 2;
    
    /**
     * While true, a tab switch only swaps list visibility and does not start a web refresh. It
     * turns false once coordinates are known.
     */
    private boolean m_IsWaitingForLoaction = true;
    
    /**
     * Ad entries from the latest ad search, used to match finished image downloads by URL. It is
     * cleared at the start of each search.
     */
    private List<AdvsAround.AdvEntry> m_advpicurlmap=new ArrayList<AdvsAround.AdvEntry>();
	
	/**
	 * Order matters: onCheckedChanged maps radio buttons to indices 0 to 3, and index 0 is the
	 * initial type.
	 */
	String[] shoptype={"all","dinner","tea","com"}; //显示餐厅类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.around_activity);
        
        // Without a network, the rest of setup is skipped: no lists, listeners or observer
        // registration are set up.
        if(!MobileUtil.checkNetWorkAndAlert(this))
        {
        	return; //检测网络状态
        }

        MobclickAgent.onError(this);
        MobclickAgent.setUpdateOnlyWifi(false);
        MobclickAgent.update(this);
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

        FrameLayout nearbyframe = (FrameLayout) this.findViewById(R.id.nearbyListView);

        
        // Creates one list per type and adds each to the same frame at full size; only visibility
        // decides which one shows.
        for(int i=0;i<shoptype.length;i++)
        {
        	shoplistpullable shoplistall = new shoplistpullable(this); //父窗口
        	
        	shoplistall.setOrientation(LinearLayout.VERTICAL);

        	shoplistall.init(this);
        	
        	// Each list gets its own save/share listener bound to it, so a clicked row is resolved
        	// against that list's adapter.
        	SaveShopButtonListener savelistener = new SaveShopButtonListener(shoplistall);
        	
        	shoplistall.setShopEventListener(savelistener);
        	
        	shoplistall.setShopType(shoptype[i]);
        	
        	shoplistall.setAdvetiseClickListener(this);
        	
        	m_shoplistresponsors.put(shoptype[i], shoplistall);
        	
        	//对ListView和顶部栏目（包括应急提示）设置layout
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        	
            nearbyframe.addView(shoplistall, lp);
        }
        
        // Must be set before the radio button is checked below: setChecked can fire
        // onCheckedChanged, which reads currtype and m_IsWaitingForLoaction. That flag is still
        // true here, so no load starts yet.
        currtype = shoptype[0];
        
        
        RadioGroup rgroup = (RadioGroup) this.findViewById(R.id.type_radio);
        
        rgroup.setOnCheckedChangeListener(this);
        
        RadioButton allshopbtn = (RadioButton) rgroup.findViewById(R.id.radio_shop_all);
        		
        allshopbtn.setChecked(true);

        locAddr = (TextView)findViewById(R.id.location_addr);

        // Registers for location changes pushed by the shared data object; onDestroy removes it.
        WhaleApplication.mGloableData.addObserver(this);
        
        m_dbservice = DbServiceInstance.getInstance(getApplicationContext());
        
        
        Button closebutton = (Button)findViewById(R.id.btcloserestview);
        
        closebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideservierest();
				
			}
		});
        
        LinearLayout addrRefresh = (LinearLayout) findViewById(R.id.ll_refresh);
        
        addrRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(waittingDlg != null)
				{
					waittingDlg.cancel();
				}
				
				waittingDlg = createAndShowDlg();

				refreshLoacting();
				
			}
		});

        LinearLayout changeAddrBtn = (LinearLayout) findViewById(R.id.ll_switch);

        changeAddrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Sent to the picker as "lat,lon". Both values must be positive to count as a
                // known location; otherwise a fixed default pair is sent.
                String xys = null;

                if(WhaleApplication.mGloableData.lat > 0 && WhaleApplication.mGloableData.lon > 0)
                {
                	xys = WhaleApplication.mGloableData.lat+","+WhaleApplication.mGloableData.lon;
                }
                else
                {
                	xys = "31.28199,121.52600";    //默认坐标
                }

                intent.putExtra("xys", xys);
                
                boolean isphonesupportgmap = true;
                
                // Probes for the map library classes by reflection. If either is missing, the
                // text-based address picker is opened instead of the map picker.
                try {
                	
                	Class.forName("com.google.android.maps.MapActivity");
                    Class.forName("com.google.android.maps.KeyHelper");
                    
                } catch (Exception e) {
                	
                	 isphonesupportgmap = false;
                }
                
                if(isphonesupportgmap)
                {
                	intent.setClassName(AroundActivity.this, SelectAddrActivity.class.getName());
                }
                else
                {
                	intent.setClassName(AroundActivity.this, SelectTxtAddrActivity.class.getName());
                }
                
                // The pick comes back in onActivityResult under SELECTADDRESSACTIVITY.
                startActivityForResult(intent, SELECTADDRESSACTIVITY);
            }
        });


        //获取在线配置的接口地址
        String apiUrl = MobclickAgent.getConfigParams(this,"api_url");
        // An empty config value keeps the built-in API URL.
        if(!"".equals(apiUrl)){
        	WebApiUrlConfig.API_URL = apiUrl;
        }
        
        Log.i(TAG,"apiUrl:"+apiUrl);
        
        // Coordinates are already known (both positive), so address, ads and the current list load
        // now. The cycle is also marked done so a later update() does not load again.
        if(WhaleApplication.mGloableData.lat > 0 && WhaleApplication.mGloableData.lon > 0)
        {             	
      	   	asyncGetAddress(WhaleApplication.mGloableData.lat, WhaleApplication.mGloableData.lon);  
      	  	asyncSearchAdvs((float)WhaleApplication.mGloableData.lat,(float)WhaleApplication.mGloableData.lon);	        	        	   
      	   	LaunchFirstTimeRefreshWithType(currtype);
      	   
      	   	m_IsWaitingForLoaction = false;
      	   	hadSLoadShop = true;
        }
        else //否则，通过 register dataNotify 观察位置Update
        {
        	// Otherwise locating starts only if no request is already running, and the wait dialog
        	// stays up until update() arrives.
        	if(!WhaleApplication.isLoacting)//当前没有启动位置获取，程序开始，初始化执行一次位置 qurry
            {
            	((WhaleApplication)getApplication()).requestLocationUpdates(true);
            }
            
            waittingDlg = createAndShowDlg();
        }
        
        //从其他activity跳转到本activity，需要清除过去被保存在mGloableData内容，包括搜索关键词，否则第一次刷新不能获取正常的值
        WhaleApplication.mSearchKeyWord = "";
        
        // Runs whichever branch above was taken.
        checkOnService();   

     
    }
    
    /**
     * Shows the list keyed by type and sets all others to GONE. A null type changes nothing, and
     * an unknown type hides every list.
     */
    void showShopListViewWithType(String type)
    {
    	if(type != null)
    	{
    		Set<Map.Entry<String,shoplistpullable>> set = m_shoplistresponsors.entrySet();
    		Iterator<Map.Entry<String, shoplistpullable>> it = set.iterator();
    		while (it.hasNext()) 
    		{
    			Map.Entry<String, shoplistpullable> entry = it.next(); 
    				
    			shoplistpullable listrespond = entry.getValue();
    			
    			String typestr = entry.getKey();
    			
    			if(typestr != null && typestr.equals(type))
    			{
    				listrespond.setVisibility(View.VISIBLE);
    			}
    			else
    			{
    				listrespond.setVisibility(View.GONE);
    			}
    			
    		}
    	}
    }
    
    /**
     * Empties every list, resets its paging and flags it for a first-time refresh, so the next
     * LaunchFirstTimeRefreshWithType reloads from the first page for the new location.
     */
    void clearAllTypeShopListAndResetPages() //clearlistview
    {
    	Set<Map.Entry<String,shoplistpullable>> set = m_shoplistresponsors.entrySet();
    	Iterator<Map.Entry<String, shoplistpullable>> it = set.iterator();
    	while (it.hasNext()) 
    	{
    		Map.Entry<String, shoplistpullable> entry = it.next(); 
    			
    		shoplistpullable listrespond = entry.getValue();
    		
    		if(listrespond != null)
    		{
    			listrespond.clearListView();
    			
    			listrespond.resetPageInfo();
    			
    			listrespond.setAsNeedFirstTimeRefresh();
    		}
    	}
    }
    
    /**
     * Refreshes only the list of the given type. Other types stay flagged and load when their tab
     * is picked, because onCheckedChanged calls this again.
     */
    void LaunchFirstTimeRefreshWithType(String type)
    {
    	if(type != null)
    	{
    		shoplistpullable listrespond = m_shoplistresponsors.get(type);
    		
    		if(listrespond != null)
    		{
    			listrespond.LaunchFirstTimeRefreshFromWeb();
    		}
    	}
    }
    
    /**
     * Starts a fresh locating cycle. It re-enables update handling and clears hadSLoadShop so the
     * next update() runs the full load, and it holds tab loads until the new fix. The click
     * handler shows the wait dialog before calling this.
     */
    private void refreshLoacting() { //定位按钮事件

        m_receivegpsupdate = true;
        
        hadSLoadShop = false;
        
        m_IsWaitingForLoaction = true;
        
        WhaleApplication.mSearchKeyWord = "";
        
        locAddr.setText("正在确定您的位置...");
        //刷新时,可以强制重新定位自己，此时也要走地图取位置到地址信息的过程
        ((WhaleApplication)getApplication()).requestLocationUpdates(true);

        clearAllTypeShopListAndResetPages();
    }
    
    /**
     * Shows at most ten characters followed by "...": a 14-character address shows its first 10
     * then "...". A null or empty address leaves the text unchanged.
     */
    private void setLocAddr(String addr) {
        if (locAddr != null && StringUtil.isNotEmpty(addr)) {
            if (addr.length() > 10) {
                locAddr.setText(addr.substring(0, 10) + "...");
            } else {
                locAddr.setText(addr);
            }
        }
    }


    
    @Override
    public void onStop() {
    	super.onStop();
    
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the shared observable stops calling this activity once it is
        // destroyed.
        WhaleApplication.mGloableData.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
    	super.onResume();
		MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    
    /**
     * Handles the save and share buttons inside one list's rows. Each button's tag holds the row
     * index counted without header views.
     */
    class SaveShopButtonListener implements View.OnClickListener
    {
    	    private shoplistpullable m_listresponsor;
    	    
    	    SaveShopButtonListener(shoplistpullable listresponsor)
    	    {
    	    	m_listresponsor = listresponsor;
    	    }
    	
            @Override
            public void onClick(View v) 
            {
            	if(m_listresponsor == null)
            	{
            		return;
            	}
            	
            	ListView listView = m_listresponsor.getListView();
            	
            	if(listView == null)
            	{
            		return;
            	}
    			
    			    			
    			if(v.getId() == R.id.ll_save)//先判断是哪个button收到的事件,可能是收藏，或者是分享按钮
    		    {
    				
        			Object obj = v.getTag();
        			
        			// Only Integer tags are handled. The index is shifted by the header count to
        			// reach the adapter item: tag 5 with one header reads item 6.
        			if(obj.getClass() == Integer.class )
        			{
        				Integer i = (Integer)obj;
        				
        				ShopVO shoptosave = (ShopVO)listView.getAdapter().getItem(i.intValue()+listView.getHeaderViewsCount());
    					
    					// Stores the shop in the favourites database, then toasts the shop name
    					// (empty when null) followed by the success text.
    					if(shoptosave != null && m_dbservice != null)
    					{
    						m_dbservice.AddFavorShop(shoptosave);//收藏店铺，增加到数据库
    						
    						String shopname = shoptosave.getName();
    						
    						if(shopname == null)
    						{
    							shopname = "";
    						}
    						
    						ToastHelper.ShowInfo(AroundActivity.this, shopname+ getString(R.string.collect_succed));
    					}
        			}
    		    }
    			else if(v.getId() == R.id.ll_share)
    			{
    				
         			Object obj = v.getTag();
        			// Same tag rule as save: the tag index plus the header count gives the adapter
        			// position of the shop to share.
        			if(obj.getClass() == Integer.class)
        			{
        				Integer i = (Integer)obj;
        				
        				ShopVO shoptoshare = (ShopVO)listView.getAdapter().getItem(i.intValue()+listView.getHeaderViewsCount());
        				
        				byte[] picture = null;
        				
        				// Converts the row index to a child position among the visible views. With
        				// first visible position 3 and one header, firstPosition is 2, so tag 5
        				// maps to child 3. A row scrolled off screen has no child, and the share
        				// goes without a picture.
        				int firstPosition = listView.getFirstVisiblePosition()-listView.getHeaderViewsCount();
 
        				int rowpos = i.intValue()-firstPosition;
        				
        				if(rowpos >= 0 && rowpos < listView.getChildCount())
        				{
	        				View item = listView.getChildAt(rowpos);
	        				
	        				if(item != null)
	        				{
	        					ImageView shopImageView = (ImageView)item.findViewById(R.id.shopImage);
            
	        					if(shopImageView != null)
	        					{
	        						// Enables the drawing cache just long enough to copy it into a
	        						// new bitmap, then disables it; the copy remains usable
	        						// afterwards.
	        						shopImageView.setDrawingCacheEnabled(true);
	            
	        						Bitmap obmp = Bitmap.createBitmap(shopImageView.getDrawingCache());
	            
	        						shopImageView.setDrawingCacheEnabled(false);
            
	        						if(obmp != null)
	        						{
		            					//从Bitmap得到byte[]数组
		            					ByteArrayOutputStream stream = new ByteArrayOutputStream();
		            
		            					// Encodes the copied image as PNG; the resulting bytes are
		            					// the picture passed to the share call.
		            					obmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		            
        								picture = stream.toByteArray();
	        						}
	        					}
	        				}
        				}
        				// Shares only when both the shop and its name are present; the picture may
        				// still be null.
        				if(shoptoshare != null)// 点击立即分享按钮
        				{            					     				
        					if(shoptoshare.name != null)
        					{
        						String sharecontent = "Hi，我在乐餐手机App上发现了一家蛮好的外卖餐馆"+shoptoshare.name +"，味道很赞，快来一起吃啊！http://takeout.example/";
        						UMSnsService.shareToSina(AroundActivity.this, picture, sharecontent, null);
        					}     					
        				}
        			}
    			}
            }

    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The nearby item returns false here and is not handled by this activity.
        if(item.getItemId()==AROUNT_MENU_ID){
        	return false;
        } else
        return super.onOptionsItemSelected(item);
    }



	/**
	 * Observer callback from the shared data object. It is ignored while the activity is not
	 * running or after the user backed out of locating. Otherwise it ends the wait, and once per
	 * cycle it closes the dialog and loads address, ads and the current list.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (!m_isactivityrunning)
		{
			return;
		}

		if(m_receivegpsupdate)
		{
			m_IsWaitingForLoaction = false; //位置已更新，不再等待
			
			if(!hadSLoadShop)
			{
				if (waittingDlg != null) {
					waittingDlg.cancel();
					waittingDlg = null;
				}
				
				// Shows the address already stored, before the new reverse-geocode result replaces
				// it.
				setLocAddr(WhaleApplication.mGloableData.nowAddr);
				
				//第一次启动程序数据加载
			   if(MobileUtil.checkNetWorkAndAlert(this))//先判断是否有可用网络
	       	   {
	      	   	asyncGetAddress(WhaleApplication.mGloableData.lat,WhaleApplication.mGloableData.lon);  
	        	   	   	  
	        	  	asyncSearchAdvs((float)WhaleApplication.mGloableData.lat,(float)WhaleApplication.mGloableData.lon);
	        	   	   
	        	   	LaunchFirstTimeRefreshWithType(currtype); 	     

	        	   	// Set only after the loads start. If the network check fails it stays false,
	        	   	// so a later update() retries.
	        	   	hadSLoadShop = true;
	       	   }
			}
		}

		
	}

	
	 /**
	  * Shows an indeterminate progress dialog. The first Back press, not a key repeat, stops
	  * location updates and clears m_receivegpsupdate, so update() ignores later fixes until
	  * refresh. Returning false still lets the key take its default handling.
	  */
	 private Dialog createAndShowDlg()
	{
        Dialog dlg = ProgressDialog.show(this, "", "正在确定您的位置", true);
       
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener(){

			 @Override
			 public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				
				 if (keyCode == KeyEvent.KEYCODE_BACK
			            && event.getRepeatCount() == 0) { 
					 
					 ((WhaleApplication)getApplication()).removeLocationUpdates();
			         
		        	 m_receivegpsupdate = false;
		        	 
		        	 dialog.dismiss(); //消除dlg
			     }
				 return false;
			}
        	
        });
        
        return dlg;
	}
	 
	 private void checkOnService() { // 检查本地服务是否开启
	        // The Callable's result goes to the Callback. It is null on an API error, which leaves
	        // the service flags and panel unchanged.
	        doAsync(R.string.app_name, R.string.getting_shops, false,
	                new Callable<ServiceInfo>() {
	                    @Override
	                    public ServiceInfo call() throws Exception {
	                        Response<ServiceInfo> response = getApiService().checkService(false);
	                        if (!response.hasError) {
	                            return response.data;
	                        }
	                        return null;
	                    }
	                },
	                new Callback<ServiceInfo>() {
	                    @Override
	                    public void onCallback(ServiceInfo serviceInfo) {
	                        if (serviceInfo != null) {
	                            if( serviceInfo.isOpen != null)
	                            {
		                            // "off" marks the service as outside its hours and shows the
		                            // closed panel with closeMsg. Any other value marks it in
		                            // service, and the panel is hidden only when a notice text is
		                            // present.
		                            if(serviceInfo.isOpen.equals("off")) //判断返回结果是否已经关闭服务
		                            {
		                            	GlobalStatus.m_isinservicetime=false;
		                            }
		                            else
		                            {
		                            	GlobalStatus.m_isinservicetime=true;
		                            }
		                            if(serviceInfo.isOpen.equals("off"))
		                            {
		                            	showservierest(serviceInfo.closeMsg);
		                            }
		                            else if(StringUtil.isNotEmpty(serviceInfo.notice))
		                            {
		                            	hideservierest();
		                            }
	                            }
	                        }
	                    }
	                });
	    }		 

	 /**
	  * When an ad image finishes downloading, finds the first ad in the latest search with that
	  * URL and pushes it to every list; downloads for other URLs stop here.
	  */
	 @Override  
		public void BitmapDownLoadSucceed(String urlbitmap,Bitmap bmp,Object usrobj){   
		    super.BitmapDownLoadSucceed(urlbitmap,bmp,usrobj); 
		    
		    for(int i=0;i< m_advpicurlmap.size();i++)
		    {
		    	AdvsAround.AdvEntry adv = m_advpicurlmap.get(i);
		    	
		    	if(adv != null )
		    	{
		    		if(adv.ads_pic != null && adv.ads_pic.equals(urlbitmap))
		    		{
		    			//说明有图片下载完成，需要自己通知更新界面
		                NotifyAllShopListResponsorAdvertise(bmp,adv);
		                
		    		    break;
		    		}
		    	}
		    }
		}
	 
	    
	 @Override  
		public void BitmapDownLoadFailed(String urlbitmap,Object usrobj){   
		    super.BitmapDownLoadFailed(urlbitmap,usrobj); 

		}
	 
	/**
	 * Reverse-geocodes in the background and prefers addressLine over address, storing the result
	 * in the shared nowAddr. If both are empty, the old nowAddr is returned and shown.
	 */
	private void asyncGetAddress(final double latitude,final double longtitude){
		doAsync(R.string.app_name, R.string.getting_shops, false,
                new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                    	LocationInfo locationInfo=GeocodeAddrUtil.geocodeAddr(latitude, longtitude,1);
                    	if(StringUtil.isNotEmpty(locationInfo.addressLine)){
                    		WhaleApplication.mGloableData.nowAddr=locationInfo.addressLine;
                    	}else if(StringUtil.isNotEmpty(locationInfo.address)){
                    		WhaleApplication.mGloableData.nowAddr=locationInfo.address;
                    	}
                    	
                        return WhaleApplication.mGloableData.nowAddr;
                    }
                },
                new Callback<String>() {
                    @Override
                    public void onCallback(String textaddresss) {
                    	setLocAddr(textaddresss);
                    }
                });
		
	}

			
	/**
	 * Removes the ads from every list and clears the URL list before requesting new ads for the
	 * current shared location.
	 */
	public void asyncSearchAdvs(float lat,float lng)
	{
		Set<Map.Entry<String, shoplistpullable>> set = m_shoplistresponsors.entrySet();
		Iterator<Map.Entry<String, shoplistpullable>> it = set.iterator();
		while (it.hasNext()) 
		{
			 Map.Entry<String, shoplistpullable> entry = it.next(); 
			 shoplistpullable listrespond = entry.getValue();
			 
			 if(listrespond != null)
			 {
				 listrespond.clearAdvertise();
			 }
		}
		
		m_advpicurlmap.clear();
		
       	AsyncGetTextReq(new Callable<AdvsAround>() {
           @Override
           public AdvsAround call() throws Exception {
               Response<AdvsAround> response = getApiService().checkAdvsAround((float)WhaleApplication.mGloableData.lat,(float)WhaleApplication.mGloableData.lon);
               if (!response.hasError) {
                   return response.data; //根据自己的地址查准广告信息
               }
               return null;
           }
        },new Callback<AdvsAround>(){
			
			   @Override
			    public void onCallback(AdvsAround advresult) {
				   
				   // A null result comes from an API error and leaves every list without ads.
				   if(advresult != null)
				   {
					   {
						   int count = advresult.GetAdvCount();
						   
						   // One container is reused for all entries and reset to null before each
						   // download request.
						   BitmapContainer bmpcontainer =new BitmapContainer();
                           
						   for(int i=0; i< count; i++)
						   {
							   AdvsAround.AdvEntry entry = advresult.GetAdvEntry(i);
                        
							   if(entry != null && m_advpicurlmap != null)
							   {
								   // Entries already present (by equals) are skipped, so each ad
								   // is pushed at most once per search.
								   if(!m_advpicurlmap.contains(entry))
								   {
									   boolean succ = m_advpicurlmap.add(entry);
									   
									   if(succ)
									   {
                            		
										   bmpcontainer.bitmap = null;
                            
										   if(entry.ads_pic != null)
										   {
										   		AsyncDonwLoadImage(entry.ads_pic, null, R.drawable.img_loading, bmpcontainer);
                                		
	                            				// When the request fills the container at once, the
	                            				// ad goes to the lists now; otherwise
	                            				// BitmapDownLoadSucceed delivers it when the
	                            				// download completes.
	                            				if(bmpcontainer.bitmap != null)
	                            				{
                            
	                            					NotifyAllShopListResponsorAdvertise(bmpcontainer.bitmap,entry);
                            
	                            				}
										   }
									   }
								   }
							   }
						   }
					   }
				   }
			   }
		   },false,"", "");
		
	}
	
	/**
	 * Passes the image, together with the ad's shop id and name, to every list whatever its type.
	 */
	void NotifyAllShopListResponsorAdvertise(Bitmap bmp,AdvsAround.AdvEntry advertise)
	{
		Set<Map.Entry<String, shoplistpullable>> set = m_shoplistresponsors.entrySet();
		
		Iterator<Map.Entry<String, shoplistpullable>> it = set.iterator();
		
		while (it.hasNext()) 
		{
			 Map.Entry<String, shoplistpullable> entry = it.next(); 
				
			 shoplistpullable listrespond = entry.getValue();
			 
			 if(listrespond != null)
			 {
                 listrespond.onGetOneAdvertiseImage(bmp,advertise.shop_id,advertise.shop_name);
			 }
		}
		
	}
	
	/**
	 * Shows the closed-service panel, sets its message when text is non-null, and scales it up
	 * from its centre over 200 ms.
	 */
	void showservierest(String text)
	{
		View restview = this.findViewById(R.id.ll_servicerest);
		
		restview.setVisibility(View.VISIBLE);
		
		if(text != null)
		{
		   TextView tv = (TextView)restview.findViewById(R.id.tvrestinfo);
		   tv.setText(text);
		}
		
		Animation animation=new ScaleAnimation(0.0f,1.0f,0.0f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        restview.startAnimation(animation);
        
	}
	
	/**
	 * Scales the panel down to its centre over 300 ms; the end listener sets INVISIBLE once more
	 * after the animation.
	 */
	void hideservierest()
	{
		final View restview = this.findViewById(R.id.ll_servicerest);

		ScaleAnimation animation=new ScaleAnimation(1.0f,0.0f,1.0f, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setDuration(300);

	    //设置动画监听
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//动画结束后，设置视图不可见
				restview.setVisibility(View.INVISIBLE);
			}
		});
        
        //开始动画
        restview.startAnimation(animation);
        
        restview.setVisibility(View.INVISIBLE); //没有对未结束的动画cancel，动画结束后再进行最终设置
	}
	
	/**
	 * Only the address picker's result is handled; a cancelled pick or missing extras change
	 * nothing. Missing lat or lon keys read as 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);

	    switch (requestCode) 
	    {
	       case SELECTADDRESSACTIVITY:
	          if (resultCode == RESULT_OK) 
	          {
	             Bundle b = data.getExtras();
	             
	             if(b != null)
	             {
	            	 double latitude = b.getDouble("lat");
	            	 double longitude = b.getDouble("lon");
	            	 String address = b.getString("address");
	            	             	 
	            	 UpdateFromUserInputedAddress(latitude,longitude,address);
	             }

	          }
	          break;
	       }
	 }
	 
	 /**
	  * Applies a picked location. It clears all lists, holds tab loads and shows any typed address
	  * at once, then corrects the coordinates in the background. A null address means none was
	  * typed, so one is reverse-geocoded; the corrected result's addressLine is cleared first so
	  * only the geocoded text can be shown.
	  */
	 void UpdateFromUserInputedAddress(final double lat, final double lon, final String address)
	 {
		m_IsWaitingForLoaction = true;
		
		clearAllTypeShopListAndResetPages();
				
		if(address != null)
		{
			setLocAddr(address);
		    WhaleApplication.mGloableData.nowAddr = address;
		}
      
		if(waittingDlg != null)
		{
			waittingDlg.cancel();
		}
        
        waittingDlg = createAndShowDlg();
        
        doAsync(R.string.app_name, R.string.getting_shops, false,
                new Callable<LocationInfo>() {
                    @Override
                    public LocationInfo call() throws Exception {
                      
                    	LocationInfo gpscoord = GeocodeAddrUtil.CorrectGpsCoordinateFromJuhe(lat, lon,2);
                    	
                    	if(address == null)//不是用户手动输入地址，需要自行转换地址
                    	{
	                       	LocationInfo addressinfo=GeocodeAddrUtil.geocodeAddr(lat, lon,0);
	                       	
	                       	if(gpscoord != null)
	                       		gpscoord.addressLine = null;
	                       	
	                       	if(addressinfo != null && gpscoord != null)
	                       	{
	                       		if(StringUtil.isNotEmpty(addressinfo.addressLine)){
	                       			gpscoord.addressLine=addressinfo.addressLine;
	                       		}else if(StringUtil.isNotEmpty(addressinfo.address)){
	                       			gpscoord.addressLine=addressinfo.address;
	                       		}
	                       	}
                    	}
                    	
                        return gpscoord;
                    }
                },
                new Callback<LocationInfo>() {
                    @Override
                    public void onCallback(LocationInfo gpscoord) {
                    	
                    	// Only a non-null result updates the shared coordinates, releases tab
                    	// loads and closes the dialog.
                    	if(gpscoord != null)
                    	{
                    		WhaleApplication.mGloableData.lat = gpscoord.latitude;
                    		WhaleApplication.mGloableData.lon = gpscoord.longitude;
                    		
                    		m_IsWaitingForLoaction = false;
                    		
                    		if(gpscoord.addressLine != null)
                    		{
                    			WhaleApplication.mGloableData.nowAddr = gpscoord.addressLine;
                    			setLocAddr(WhaleApplication.mGloableData.nowAddr);
                    		}
                    		
                    		if(waittingDlg != null)
                    		{
                    			waittingDlg.cancel();
                    			waittingDlg = null;
                    		}
                    		
                    		  // The list refresh runs before the ad search, and both use the
                    		  // corrected shared coordinates.
                    		  LaunchFirstTimeRefreshWithType(currtype); 	     
                        	  asyncSearchAdvs((float)WhaleApplication.mGloableData.lat,(float)WhaleApplication.mGloableData.lon);
                    		   		   
                    	}
                    	
                    }
                });
	 }

	/**
	 * Maps each radio id to its index in shoptype; radio_shop_tea gives 2 and so "tea". An unknown
	 * id leaves selindex at -1 and keeps currtype. The list for currtype is then refreshed unless
	 * a location is still awaited.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		int selindex = -1;
		
		switch(checkedId)
		{
			case R.id.radio_shop_all:
			{
				selindex = 0;
			}
		    break;
		    
			case R.id.radio_shop_dinner:
			{
				selindex = 1;
			}
		    break;
			case R.id.radio_shop_tea:
			{
				selindex = 2;
			}
		    break;
			case R.id.radio_shop_com:
			{
				selindex = 3;
			}
		    break;
		}
		
		if(selindex >= 0 && selindex < shoptype.length)
		{
		    currtype = shoptype[selindex];
		
		    showShopListViewWithType(currtype);
		}
		
	    if(!m_IsWaitingForLoaction)
	    {
	        LaunchFirstTimeRefreshWithType(currtype); 	     
	    
	    }
	}

	/**
	 * Opens the shop page for the clicked ad using only its id and name; the address and
	 * coordinate extras are sent as fixed strings.
	 */
	@Override
	public void OnClickAdvertise(long sid, String shopname) {
		long shopid = sid;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
        
        // CLEAR_TOP reuses a ShopActivity already in the task by finishing the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        intent.setClassName(this, ShopActivity.class.getName());
        
        intent.putExtra("name", shopname==null?"":shopname);
        
        intent.putExtra("sid",String.valueOf(shopid));
        
        intent.putExtra("sAddress","unknow");
        intent.putExtra("slatitude","0");
        intent.putExtra("slotitude","0");
        
        startActivity(intent);
		
	}
	
    /**
     * Type key of the visible list. It is set in onCreate and onCheckedChanged and read by every
     * load.
     */
    String currtype;
}
