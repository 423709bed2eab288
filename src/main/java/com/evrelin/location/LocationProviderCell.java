/*
 * Collects position fixes from two sources, an AMap "lbs" network listener and a
 * CellLocationManager fed with cell and Wi-Fi data, and passes a suitable fix to a
 * LocationUpdateReceiver. Each BeginRefreshLocation call raises an epoch counter, and every
 * listener and timeout task carries the epoch it was created in, so results from older rounds are
 * dropped. A fix accurate to 400 m or better is passed on at once. Twelve seconds after a start,
 * the best fix so far, possibly null, is passed on unless a later start or stop has raised the
 * epoch.
 */
package com.evrelin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;

import com.amap.mapapi.location.LocationManagerProxy;

import java.util.Date;

/*
 * 基站定位处理类
 * 结合基站、Wifi信息及高德网络定位获取位置
 * */
public class LocationProviderCell {

	/**
	 * Raised on every start and stop; callbacks compare their own copy against it to find out
	 * whether they are stale.
	 */
	private long m_epochid = 0;
	private Location mLastLocation = null;	//记录最后一次获取的较好位置
	String mprovidername = "cell";
	CellLocationManager mcellLocationManager = null;	//基站处理类
	private LocationUpdateReceiver m_updaterecver;
	Context mcontext = null;
	
	private LocationManagerProxy locationmgrproxy = null;
	private InternalLocationUpdateListener mlastmapabclistener = null;	//高德网络定位监听
	
	//构造函数
	public LocationProviderCell(Context context, LocationUpdateReceiver updaterecv)
	{
		mcontext = context;
		m_updaterecver = updaterecv;
		locationmgrproxy = LocationManagerProxy.getInstance(context);
	}
	
	//根据时间标记开始定位（启动网络定位监听及基站定位，并设置超时处理）
	public void BeginRefreshLocation()
	{
		if(mcontext != null)
		{
			// Raising the epoch before creating new listeners makes results still arriving for the
			// previous round fail the check in InternalLocationUpdated.
			m_epochid++;
			mLastLocation = null;
			if(mlastmapabclistener != null)
				locationmgrproxy.removeUpdates(mlastmapabclistener);
			mlastmapabclistener = new InternalLocationUpdateListener(m_epochid,0);
			locationmgrproxy.requestLocationUpdates("lbs",
					0, 0, mlastmapabclistener);
			
			if(mcellLocationManager == null)
			{
				CellInfoManager cellmgr = new CellInfoManager(mcontext);	//记录基站信息
				WifiInfoManager wifimgr = new WifiInfoManager(mcontext);	//记录Wifi信息
				// Created once and reused on later starts; the anonymous subclass wraps raw
				// coordinates in a Location and sends them through the same epoch filter.
				mcellLocationManager = new CellLocationManager(mcontext, cellmgr, wifimgr){
					@Override
					public void onLocationChanged(double latitude, double longitude, float accuracy, long epochid) {
						Location resultlocation = new Location("CellLocationManager");
						// A zero coordinate gets 100000 m, so it wins only when no earlier fix
						// exists and can never pass the 400 m test.
						if(latitude != 0 && longitude != 0)	//判断经纬度非正常则大幅加大估计误差
							resultlocation.setAccuracy(accuracy);
						else
							resultlocation.setAccuracy(100000.0f);  
						
						resultlocation.setLatitude(latitude);
						resultlocation.setLongitude(longitude);
						resultlocation.setTime((new Date()).getTime());
						
						LocationProviderCell.this.InternalLocationUpdated(resultlocation, epochid);
					}
				};
			}
			if(mcellLocationManager != null)
			{
				// Stopping first lets the reused manager restart under the new epoch.
				mcellLocationManager.stop();
				mcellLocationManager.start(mcontext,m_epochid);	//开始基站网络定位
			}
			
			Handler handler = new Handler();
			// Handler() binds to the calling thread's Looper, so this method must be called on a
			// thread that has one.
			handler.postDelayed(new GPSTimeExceedProcess(m_epochid), 12*1000);	//判断并处理定位等待超时问题
		}
	}
	
	//停止网络定位
	public void StopRefreshLocation()
	{
		m_epochid ++;
		if(mcellLocationManager != null)
			mcellLocationManager.stop();
		
		if(locationmgrproxy != null && mlastmapabclistener != null)
		{
			locationmgrproxy.removeUpdates(mlastmapabclistener);
			mlastmapabclistener = null;
		}
	}
	
	//定位结果监听存储及处理函数
	void InternalLocationUpdated(Location location, long epoch_id)
	{
		if(epoch_id != m_epochid)//如果不是本时段取得的位置，则忽略
			return;
		
		if(null == location)
			return ;
		
		boolean acceptedlocation = false;
		
		// Example: an earlier fix of 500 m is replaced by a new one of 300 m, which also passes
		// the 400 m test.
		if(isNewLocationMoreGood(location, mLastLocation))	//判断是否为更精确位置
		{
			mLastLocation = location;	//记录最新的手机位置
			if(isAccurateEnough(mLastLocation, 400))
				acceptedlocation = true;

		}
		if(acceptedlocation && null != m_updaterecver)	//如果是精确位置且接收者存在，则提交位置数据
		{
			m_updaterecver.OnValidLocationGeted(mLastLocation,mprovidername);
		}
	}
	
	//判断是否更精确
	public boolean isNewLocationMoreGood(Location newlocation, Location oldlocation) 
	{
		if(null == newlocation)
			return false;
		
	    if (oldlocation == null) 
	    	return true;
	    
	    boolean newlocationhasacc = newlocation.hasAccuracy();
	    boolean oldlocationhasacc = oldlocation.hasAccuracy();
	    // Traced cases: new 300 and old 500 gives true, new 500 and old 300 gives false, new
	    // without accuracy and old with it gives false, neither with accuracy gives true.
	    if(newlocationhasacc || !oldlocationhasacc)
	    {
	        if(newlocationhasacc && oldlocationhasacc && newlocation.getAccuracy()>=oldlocation.getAccuracy())
	        {
	        	return false;
	        }
	    	return true;
	    }
	    else 
	    {
	    	return false;
	    }
    }
	
	//判断是否为精确地址
	public boolean isAccurateEnough(Location location, float reqaccuracy)
	{
		// Check whether the new location fix is good enough:
		if(null == location || !location.hasAccuracy() || location.getAccuracy() > reqaccuracy)
			return false;
		else
			return true;
	}
	
	//根据时间戳判断定位状态（提交数据）
	class GPSTimeExceedProcess implements Runnable{

		private long m_epochid;
		
		GPSTimeExceedProcess(long epochid)
		{
			m_epochid = epochid;
		}
		@Override
		public void run() {
			// The counter only grows, so an equal value means this round is still current.
			if(m_epochid < LocationProviderCell.this.m_epochid)
				return;
			
			if(null != m_updaterecver)
			{
				m_updaterecver.OnValidLocationGeted(mLastLocation,mprovidername);
			}
		}
		
	}
	
	
	//内部定位接收监听类
	private class InternalLocationUpdateListener  implements LocationListener
	{
		private long m_epochid = -1;
		private int m_updateid = -1;
		
		public InternalLocationUpdateListener(long epochid, int updateid)
		{
			m_updateid = updateid;
			m_epochid = epochid;
		}
		
		
		@Override
		public void onLocationChanged(final Location location) {
			if(mcontext != null)
			{
				final Location resultlocation = new Location(location);
				// With a fixed 2500 m, a network fix never passes the 400 m test by itself and
				// reaches the receiver only through the timeout.
				resultlocation.setAccuracy(2500.0f);	//设置估计误差
				Handler mainloophandler;
				// The update runs on the main thread instead of the thread that called the
				// listener.
				mainloophandler = new Handler(mcontext.getMainLooper());
				mainloophandler.post(new Runnable(){
					public void run() {
						LocationProviderCell.this.InternalLocationUpdated(resultlocation,m_epochid);
					}
				});
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
