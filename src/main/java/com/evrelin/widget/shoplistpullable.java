/*
 * A pull-to-refresh list of shops built on pullwidget, with an advertisement strip as the list
 * header. init creates the list, the adapter and the header, and registers this object as the pull
 * listener, so it must run before loading or clearing. Pulling down and scrolling past the end
 * both call asyncLoadShops with the next page number. Its request uses the global city code and
 * coordinates, the shop type and the page size. Its callback merges the returned shops with those
 * already shown and decides from the paging fields whether to mark the list as ended. Tapping a
 * row opens ShopActivity for that shop.
 */
package com.evrelin.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.activity.BaseActivity;
import com.evrelin.activity.ShopActivity;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.Response;
import com.evrelin.entity.ShopNearByV0;
import com.evrelin.entity.ShopVO;
import com.evrelin.util.StringUtil;
import com.evrelin.util.ToastHelper;
import com.evrelin.util.async.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Implements PullWidgetListener so that pullwidget can call OnRefresh and OnLoadMore on it.
 */
public class shoplistpullable  extends pullwidget  implements pullwidget.PullWidgetListener {
	private ListView m_listview = null;
	private  NearbyListAdapter m_nearlistadapter;
	private List<ShopVO> m_aroundshoplist;
	private BaseActivity m_parentactivity;
	/**
	 * Last page number reported by the server; each request asks for this value plus one, so
	 * resetting it to 0 makes the next request ask for page 1.
	 */
	private int m_currentshoppage = 1;
	/**
	 * Page size sent with each request; it is overwritten by the server's m_currentoffset after
	 * every successful load and is also used in the end-of-list arithmetic.
	 */
	private int m_currentshopoffset = 30;
	private int m_currentshopreturncount=0;
	private int m_currentshoptotalcount=0;
	/**
	 * Shared by the save and share parts of each shop row; the clicked view's tag holds the row's
	 * adapter position.
	 */
	private View.OnClickListener m_saveshoplistener;
	 //首次下拉刷新（加载数据）标志位，启动后第一次自动刷新
     private boolean m_isfirsttimerefreshed = false; 
     
     /**
      * Stays null until init, so setAdvetiseClickListener called earlier is silently ignored.
      */
     private AdvertiseView  m_advertiseView =null; 

     public shoplistpullable(Context context) {
 		super(context);
 	}
     public shoplistpullable(Context context, AttributeSet attrs) {
 		super(context, attrs);
 	}
     
    public void setAdvetiseClickListener(AdvertiseView.AdvertiseClickListener listener)
    {
    	if (m_advertiseView!=null)
    	{
    		m_advertiseView.m_advclicklistener = listener;
    	}
    }

    public void setShopEventListener(View.OnClickListener listener)
    {
    	m_saveshoplistener =listener; 
    }
     
     //只适用于首次加载，初始化时调用
    public void setAsNeedFirstTimeRefresh() {
		m_isfirsttimerefreshed=false;
	}
     
    /**
     * 店铺类型
     */
    public String  shoptype;
    
    /**
     * 设置店铺类型
     * @param shoptype
     */
    public void setShopType(String shoptype)
    {
     this.shoptype = shoptype;
    }
    
	/**
	 * The header is added before setAdapter, which is the order older ListView versions require
	 * for header views.
	 */
	public void init(BaseActivity parentactivity) {
		this.m_parentactivity = parentactivity;
		m_aroundshoplist = new ArrayList<ShopVO>();
		// The adapter holds this same list instance until a load replaces it through setDataList.
		m_nearlistadapter = new NearbyListAdapter(m_aroundshoplist);
		 
		m_advertiseView = new AdvertiseView(this.m_parentactivity);
		
		super.setUseHeader(false);
		super.SetPullListener(this); //为ListView增加下拉和下滚更多的刷新
		
		m_listview = super.getListView();
		
		m_listview.setBackgroundColor(Color.WHITE);
		m_listview.addHeaderView(m_advertiseView);
		m_listview.setAdapter(m_nearlistadapter);
	}

	/**
	 * Only the page counters are reset; the shown rows and the page size are kept.
	 */
	public void resetPageInfo()
	{
		
		m_currentshoppage = 0;
		m_currentshoptotalcount =0;
	}
	
	/**
	 * Clears the list in place and then re-binds it, so the adapter and this field keep sharing
	 * one instance.
	 */
	public void clearListView() {
		if (m_advertiseView!=null)
		{
			m_advertiseView.clear();
		}
		if (m_aroundshoplist!=null)
		{
			m_aroundshoplist.clear();
		}
		m_nearlistadapter.setDataList(m_aroundshoplist);
		m_nearlistadapter.notifyDataSetChanged();
	}

	public void LaunchFirstTimeRefreshFromWeb() {
		
		// 首次自动刷新(加载）
		if (!m_isfirsttimerefreshed) {
			// Paging is reset before the refresh so that a request built from the page field asks
			// for page 1.
			m_currentshoppage = 0;
			m_currentshoptotalcount =0; 
			
			super.LaunchRefresh();
			m_isfirsttimerefreshed = true;
		}	
	}

	/**
	 * Requests the same next page that OnRefresh does, with a null name.
	 */
	public void loadMoreShopFromWeb() {
		int page = m_currentshoppage + 1;
		asyncLoadShops(null, page);
	}

	/**
	 * The Callable performs the API request and hands its result to the Callback; name goes to the
	 * search as given, null or empty, and pagetoreq is 1-based.
	 */
	private void asyncLoadShops(final String name, final int pagetoreq) {
		String progressmessage = m_parentactivity.getString(R.string.getting_shops);
		m_parentactivity.AsyncGetTextReq(new Callable<ShopNearByV0>() {
			@Override
			public ShopNearByV0 call() throws Exception {
				ShopNearByV0 v = null;
				try {
					Response<ShopNearByV0> result = BaseActivity.getApiService()
							.searchShop(
									WhaleApplication.mGloableData.cityCode,
									pagetoreq,
									m_currentshopoffset,
									Double.valueOf(WhaleApplication.mGloableData.lat),
									Double.valueOf(WhaleApplication.mGloableData.lon), "", shoptype,
									name, null);
					// A null hasError counts as a failure. Any failure, including a thrown
					// exception, returns null, so the callback only ends the loading.
					if (result.hasError != null && !result.hasError.booleanValue())
						v = result.data;
				} catch (Exception e) {
					
				}
				return v;
			}
		}, new Callback<ShopNearByV0>() { 
			@Override
			public void onCallback(ShopNearByV0 shopresult) {
				
				// On a null result the paging fields are left as they were, so the next pull asks
				// for the same page again.
				if (shopresult!=null)
				{
					m_currentshoppage = shopresult.m_currentpage;
					m_currentshopoffset = shopresult.m_currentoffset;
					m_currentshopreturncount = shopresult.m_returncount;
					m_currentshoptotalcount = shopresult.m_totalcount;
					List<ShopVO> shopList = shopresult.m_shoplist;
					// With a null shop list the old rows stay, but the adapter is still refreshed
					// and the end check still runs with the new paging values.
					if (shopList!=null)
					{
						List<ShopVO> shopsupportonline = new ArrayList<ShopVO>();
						List<ShopVO> shopsupportoffline = new ArrayList<ShopVO>();
						
						ShopVO shop;
						//先把现有的列表加入，然后加入前面新推荐列表
						for(int i=0;i<m_aroundshoplist.size();i++){
							shop = m_aroundshoplist.get(i);
							if (shop!=null)
							{
								boolean supportonline = shop.IsSupportOnlineOrder();
								boolean isseperator = shop.isseperator;
								if (!isseperator && supportonline) {shopsupportonline.add(shop);}
								if (!isseperator && !supportonline) {shopsupportoffline.add(shop);}
								
							}
						}
						
						//新推荐的加入
						for(int i=0;i<shopList.size();i++)
						{
							shop = shopList.get(i);
							if (shop!=null)
							{
								boolean supportonline = shop.IsSupportOnlineOrder();
								boolean isseperator = shop.isseperator;
								if (!isseperator && supportonline) {shopsupportonline.add(shop);}
								if (!isseperator && !supportonline) {shopsupportoffline.add(shop);}
								
							}
						}
						
						m_aroundshoplist = shopsupportonline;
						// A separator is added only when at least one shop does not support online
						// order; it is a blank ShopVO with isseperator set, which getView draws as
						// list_item_more and the click listener ignores.
						if (shopsupportoffline.size()>0)
						{
							ShopVO  shopseperator = new ShopVO();
							shopseperator.isseperator = true;
							m_aroundshoplist.add(shopseperator);
							
							for(int i=0;i<shopsupportoffline.size();i++)
							{
								shop = shopsupportoffline.get(i);
								m_aroundshoplist.add(shop);
							}
						}
	 
					}
					m_nearlistadapter.setDataList(m_aroundshoplist);
					m_nearlistadapter.notifyDataSetChanged();
					// A new listener is set on each load; it ignores the list it is given and
					// reads the tapped row through the adapter.
					m_listview.setOnItemClickListener( new ShopListItemClickListener(m_aroundshoplist));
					 
					FinishLoading();
					
					// Rows fetched so far are (page − 1) × page size plus this page's count, with
					// a page below 1 counted as 0. Page 3, size 30 and 12 returned give 72, so a
					// total of 72 ends the list while 100 leaves more pages.
					int maxpagesize = m_currentshopoffset;
					int curshopcnt = (m_currentshoppage-1<0? 0: (m_currentshoppage-1))*maxpagesize;
					int getedcount = curshopcnt+m_currentshopreturncount;
					boolean morepage = getedcount < m_currentshoptotalcount; //还可以往下拉刷新
					if (morepage==false)
					{
						setReachEnd();
					}
					
				}
				else
					FinishLoading();
				
			}
		}, false, "", progressmessage);
	}
 

	@Override
	public void OnLoadMore() {
		// 下滚
		int page = m_currentshoppage + 1;
		// Passes an empty name where OnRefresh passes null; neither clears the list, so a
		// pull-down also appends.
		asyncLoadShops("", page);
		
	}

	@Override
	public void OnRefresh() {
		// 下拉
		int page = m_currentshoppage + 1;
		asyncLoadShops(null, page);
		
	}

	public void clearAdvertise() {
		m_advertiseView.clear();
	}

	/**
	 * Adds one image to the header strip together with its sid and sname.
	 */
	public void onGetOneAdvertiseImage(Bitmap bmpimg, long sid, String sname) {
		m_advertiseView.AddAdvImage(bmpimg, sid, sname);
	}
	

	class ShopListItemClickListener implements AdapterView.OnItemClickListener
	{
		ShopListItemClickListener(List<ShopVO> shopList){ 
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Because the header was added before setAdapter, the ListView's adapter is a
			// header-aware wrapper. Position therefore counts the advertisement row, and tapping
			// that row yields no ShopVO.
			Object selobj = m_listview.getAdapter().getItem(position) ;
			if (selobj instanceof ShopVO)
			{ 
				ShopVO shop = (ShopVO)selobj ;
				if (shop!=null && !shop.isseperator )
				{
					// A closed shop only shows a toast and does not navigate.
					if( shop.isclose )
		            {
		                String shopname = shop.name;
		                String infostr = "亲,'"+shop.name+"'正在打烊时间段哦";
		                ToastHelper.ShowInfo(m_parentactivity, infostr);
		            }
					else
					{
						// Every extra is sent as a string, under the keys as written here,
						// including "slotitude".
						Intent intent = new Intent(Intent.ACTION_VIEW);
			            // If ShopActivity is already in the task, the activities above it are
			            // cleared rather than a second copy being stacked.
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.setClassName(m_parentactivity,  ShopActivity.class.getName() );
			            
			            intent.putExtra("name",shop.name);
			            intent.putExtra("sid",String.valueOf(shop.id));
			            intent.putExtra("sAddress",String.valueOf(shop.address));
			            intent.putExtra("slatitude",String.valueOf(shop.latitude));
			            intent.putExtra("slotitude",String.valueOf(shop.longtitude));
			            
			            
			            m_parentactivity.startActivity(intent);
					}
				}
			}
			
		}
		
	}

	
	
	/**
	 * Positions here do not count the list header; they index dataList directly.
	 */
	class NearbyListAdapter extends BaseAdapter {

		private List<ShopVO> dataList;

		public NearbyListAdapter(List<ShopVO> dataList) {
			this.dataList = dataList;
		}

		public void setDataList(List<ShopVO> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return position < dataList.size() ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < dataList.size() ? dataList.get(position).id : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopVO shop = dataList.get(position);
			LayoutInflater inflate = null;			
			View view = null;			
			// Separator rows always inflate a fresh list_item_more view and never reuse
			// convertView.
			if(shop.isseperator)//是分隔符
			{
				
				
				inflate = LayoutInflater
						.from(m_parentactivity); 
				view = inflate.inflate(R.layout.list_item_more, null);
			}
			else
			{
				 // A recycled view is reused only when its root id marks it as a shop row rather
				 // than a separator row. Reused views keep the previous shop's state, which is why
				 // most fields below are set in both branches.
				 if(convertView != null && convertView.getId() == R.id.ll_shoplistitemroot) {
				        view = convertView;
				 }
				 if(view == null) {
					inflate = LayoutInflater   /* 绑定布局 */
						.from(m_parentactivity);
					view = inflate.inflate(R.layout.child_list_item, null);
			 
				 }
				 	
				 	//扩展部分
					LinearLayout extensionpart = (LinearLayout) view.findViewById(R.id.ll_extension);
					
					ImageView shopImage = (ImageView) view.findViewById(R.id.shopImage);
					ImageView hotImagetag  = (ImageView)view.findViewById(R.id.imgviewhot);
					ImageView closeshopimg  = (ImageView)view.findViewById(R.id.shopcloseimg);
					TextView  tvdiscnt  = (TextView)view.findViewById(R.id.tvdiscnt);
					
					if (!StringUtil.isEmpty(shop.pic)) { 
						// The 64 size suffix is appended to the logo URL, and the shop's own
						// cached bitmap is passed along with it.
						m_parentactivity.AsyncDonwLoadImage(shop.pic + WhaleConstants.IMG_SIZE_64, shopImage, R.drawable.img_loading, shop.cacheShopBitmap);
					}				
					else
					{
						shopImage.setImageResource(R.drawable.not_shop_logo);
					}
					if (tvdiscnt!=null)
					{
						if (shop.isdistcnt)
						{
							tvdiscnt.setVisibility(View.VISIBLE);
							// One decimal place is kept, so a maxdistcnt of 8.5 shows "8.5折起".
							tvdiscnt.setText(String.format("%.1f",shop.maxdistcnt) +"折起" );
						}
						else
						{
							tvdiscnt.setVisibility(View.INVISIBLE);
						}
					}
				
					
					//店面名称
				
					TextView shopName = (TextView) view.findViewById(R.id.shopName);
					shopName.setText(shop.name);
					 
					//送餐时间 
					TextView shopTime = (TextView)view.findViewById(R.id.shopTime);
					if(StringUtil.isNotEmpty(shop.startTimeStr) && StringUtil.isNotEmpty(shop.endTimeStr))
					{
						shopTime.setText("送餐时间："+shop.startTimeStr+"~"+shop.endTimeStr);
					}
					//外送费
					TextView sendFeeTv = (TextView)view.findViewById(R.id.sendFeeTv);
					if(StringUtil.isNotEmptyNum(shop.sendFee))
					{
						sendFeeTv.setText("外送费:￥"+shop.getSendFee());
					}else
					{
						sendFeeTv.setText("无外送费");
					}
					//最低送（起）
					TextView sendStartSum = (TextView)view.findViewById(R.id.sendStartSum);
					
					// Collects the minimum order sum (only when above 0), the minimum amount and
					// the distance, with "|" only between parts that are present. A sum of 20, no
					// amount and a distance of "1.2km" give "20元起送|1.2km".
					StringBuffer buff = new StringBuffer();
					boolean isfirstentry =true;
					if( shop.getStartSum()!=null && shop.getStartSum().intValue() >0)
					{
						buff.append(shop.getStartSum());
						buff.append("元起送");
						isfirstentry = false;
					}
					
					if(StringUtil.isNotEmpty(shop.getStartAmout()))
					{
						if (!isfirstentry) buff.append("|");
						
						buff.append(shop.getStartAmout());
						buff.append("份起送");
						
						isfirstentry = false;
					}
					//最近距离
					if(StringUtil.isNotEmpty(shop.getDistanceDesc()))
					{
						if (!isfirstentry) buff.append("|");
						buff.append(shop.getDistanceDesc());
					}
					
					
					String info = buff.toString();
					if(StringUtil.isBlank(info))
					{
						sendStartSum.setText("");
					}
					else
					{
						sendStartSum.setText(info);
					}
					
					if (hotImagetag!=null)
					{
						if (shop.ishot )
							hotImagetag.setVisibility(View.VISIBLE);
						else
							hotImagetag.setVisibility(View.INVISIBLE);
					}
					if (closeshopimg!=null )
					{
						 
						if (shop.isclose)
						{
							closeshopimg.setVisibility(View.VISIBLE);
						}
						else
						{
							closeshopimg.setVisibility(View.INVISIBLE);
						} 
					}
					
					if (extensionpart!=null)
					{
						int windowimgcount = shop.getWindowImageCount();
						// Rows for closed shops and shops without window images hide the whole
						// extension part.
						if (shop.isclose || windowimgcount<=0)
						{
							//只有营业中且有橱窗照片时显示
							extensionpart.setVisibility(View.GONE);
						}
						else
						{
							extensionpart.setVisibility(View.VISIBLE);
							  
							LinearLayout savepartui = (LinearLayout)extensionpart.findViewById(R.id.ll_save);
							savepartui.setOnClickListener(m_saveshoplistener);
							// The position tag lets m_saveshoplistener find the shop; it matches
							// dataList, not the ListView position, which counts the header.
							savepartui.setTag(position);
							
							LinearLayout sharepartui = (LinearLayout)extensionpart.findViewById(R.id.ll_share);
							sharepartui.setOnClickListener(m_saveshoplistener);
							sharepartui.setTag(position);
							
							ImageView imgwindow0 = (ImageView) view.findViewById(R.id.imgwindow0);
							ImageView imgwindow1 = (ImageView) view.findViewById(R.id.imgwindow1);
							ImageView imgwindow2 = (ImageView) view.findViewById(R.id.imgwindow2);
							
							// All three slots are reset to the placeholder first, so a reused row
							// does not keep the previous shop's window images.
							imgwindow0.setImageResource(R.drawable.not_shop_logo);
							imgwindow1.setImageResource(R.drawable.not_shop_logo);
							imgwindow2.setImageResource(R.drawable.not_shop_logo);
							Vector<String> imgurls = shop.GetWindowImages();
							// Only the first three URLs have a target slot; later ones match no
							// case, get a null target and are skipped.
							for(int i=0;i<imgurls.size();i++)
							{
								// An exception on one image is swallowed so the remaining images
								// still load.
								try{
									ImageView dstwindowimgview = null;
									String urlstr = imgurls.elementAt(i);
									switch( i )
									{
									case 0: dstwindowimgview =imgwindow0; break;
									case 1: dstwindowimgview = imgwindow1; break;
									case 2: dstwindowimgview = imgwindow2; break;
									}
									
									if (dstwindowimgview !=null)
									{
										m_parentactivity.AsyncDonwLoadImage(urlstr + WhaleConstants.IMG_SIZE_32, dstwindowimgview, R.drawable.img_loading, null);
									}
									
								}
								catch(Exception ex)
								{
								}
							
							}
							
						}
					}
				
				 
			}
			
			return view;
		}
	}
	 
}
