/*
 * Runs one GPS location refresh at a time and passes its result to a LocationUpdateReceiver.
 * BeginRefreshLocation bumps an epoch, registers a listener tagged with that epoch and level 0,
 * offers the last known fix as a seed, and posts a timeout tagged with the same epoch.
 * InternalLocationUpdated keeps the better fix and finishes on the first live one; if none comes,
 * the timeout reports the kept fix or null. Any later Begin or Stop bumps the epoch, so older
 * listener callbacks and timeouts do nothing.
 */
package com.evrelin.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Date;

public class LocationProviderGps {

	private LocationManager m_locatemgr;
	private Location mLastLocation;
	private LocationUpdateReceiver m_updaterecver;


	/**
	 * Refresh generation; listeners and timeouts carry the value they were created with and
	 * compare it against this one.
	 */
	private long m_epochid = 0;
	/**
	 * Indexes AccuracyLevel and AccuracyTimeOut; the timeout sets it to -1 when it finishes.
	 */
	private int m_updatelevel = 0;
	private int m_updatecount  = 0;
	private long m_updatemintime = 0;
	private long m_updatemindist = 0;

	/**
	 * Paired by level with AccuracyTimeOut, so level 0 wants 30 m and waits 90 000 ms.
	 */
	private float[] AccuracyLevel ={30,40,50};
	private int[] AccuracyTimeOut ={90*1000,10*1000,10*1000};
	private float maxtoleratnaccuracy = 60; //米
	private final int m_maxaccuracylevel = 1;
	String mprovidername = LocationManager.GPS_PROVIDER;
	
	
	private InternalLocationUpdateListener m_lastlistener;
	
	public LocationProviderGps(LocationManager locatemgr,LocationUpdateReceiver updaterecv) {
		super();
		m_locatemgr = locatemgr;
		m_updaterecver = updaterecv;
		
		
	}
	
	/**
	 * Call on a thread with a Looper, since new Handler() and requestLocationUpdates both bind to
	 * the calling thread's looper.
	 */
	public void BeginRefreshLocation()
	{
		
		m_epochid++;
		m_updatelevel = 0;
		m_updatecount  = 0;
		
		mLastLocation = null;
		
		if(m_lastlistener!=null)
		{
			if(m_locatemgr!=null)
			{
				m_locatemgr.removeUpdates(m_lastlistener);
			}
		}
		m_lastlistener = null;
		
		InternalBeginOneUpdateProcess(m_epochid,m_updatelevel);
		
		Handler handler = new Handler();
		// Fires after AccuracyTimeOut[0], 90 s, unless a Begin or Stop moves the epoch first.
		handler.postDelayed(new GPSTimeExceedProcess(m_epochid), AccuracyTimeOut[m_updatelevel]);
		
	}
	
	/**
	 * The pending timeout is never removed from the Handler; bumping the epoch is what disarms it.
	 */
	public void StopRefreshLocation()
	{
		m_epochid++;
		if(m_lastlistener!=null)
		{
			if(m_locatemgr!=null)
			{
				m_locatemgr.removeUpdates(m_lastlistener);
			}
		}
		m_lastlistener = null;
	}

	/**
	 * With no manager or with GPS disabled nothing is registered, and the timeout posted by Begin
	 * later reports null because mLastLocation stays empty.
	 */
	private void InternalBeginOneUpdateProcess(long epochid,int updatelevel)
	{
		
		
		if(m_locatemgr==null ||  m_locatemgr.isProviderEnabled(mprovidername)==false ) {
			return ;
			}
		
		if(m_lastlistener!=null)
		{
			m_locatemgr.removeUpdates(m_lastlistener);
			m_lastlistener= null;
		}
			
		m_lastlistener = new InternalLocationUpdateListener(epochid,updatelevel);
		
		m_locatemgr.requestLocationUpdates(mprovidername, m_updatemintime, m_updatemindist, m_lastlistener);
		// A cached fix only seeds mLastLocation, so if no live fix arrives the timeout reports
		// this cached fix after 90 s.
		InternalLocationUpdated(m_locatemgr.getLastKnownLocation(mprovidername), epochid, updatelevel,true);
	}
	
	/**
	 * Stage timeout; it acts only if its epoch is not older than the current one.
	 */
	class GPSTimeExceedProcess implements Runnable
	{
		private long m_epochid;
		
		GPSTimeExceedProcess(long epochid)
		{
			m_epochid = epochid;
		}
		
		public void run()
		{
			if(m_epochid>=LocationProviderGps.this.m_epochid)
			{
				//1. 判断是否需要继续循环
				boolean trynextaccuracylevel  = false;
				// With m_maxaccuracylevel 1 this holds at level 0, so the GPS timeout never
				// escalates and just reports mLastLocation or null.
				if(m_updatelevel>=m_maxaccuracylevel-1)
				{
					trynextaccuracylevel  = false;
				}
				else if(mLastLocation!=null)
				{
					Date dt = new Date();
					long d = dt.getTime();
					// Example: a fix stamped 70 000 ms before now gives 70 000 here, past the 60
					// 000 ms limit.
					long locationUpdateDelta = d -mLastLocation.getTime();
					boolean hasaccuracy = mLastLocation.hasAccuracy();
					float accuracy = mLastLocation.getAccuracy();
					
					if(locationUpdateDelta>(60000))
					{
						trynextaccuracylevel  = true;
					}
					
					if(!hasaccuracy )
					{
						trynextaccuracylevel  = true;
					}
					
					if(accuracy>maxtoleratnaccuracy)
					{
						trynextaccuracylevel  = true;
					}
				}
				else
				{
					trynextaccuracylevel  = true;
				}
				
				if(mLastLocation!= null&&!trynextaccuracylevel)
				{
					//2. GPS已经最好，就用这个完成吧
					if(m_updaterecver!=null)
					{
						m_updaterecver.OnValidLocationGeted(mLastLocation,mprovidername);
					}
				}
				else
				{
					if(trynextaccuracylevel)
					{
						//3. GPS 不是最好，尝试下一级别
					 m_updatelevel++;
					 assert(m_updatelevel<m_maxaccuracylevel);
					 m_updatecount = 0;
					 InternalBeginOneUpdateProcess(m_epochid,m_updatelevel);
					 Handler handler = new Handler();
					 handler.postDelayed(new GPSTimeExceedProcess(m_epochid), AccuracyTimeOut[m_updatelevel]);
					}
					else
					{
						//4.没有更好的尝试，就给一个NULL
						if(m_updaterecver!=null)
						{
							m_updaterecver.OnValidLocationGeted(null,mprovidername);
						}
					}
					
				}
				
				if(trynextaccuracylevel==false)
				{
					 //清除原来的
						if(m_lastlistener!=null)
						{
							if(m_locatemgr!=null)
							{
								m_locatemgr.removeUpdates(m_lastlistener);
							}
						}
						m_lastlistener = null;
						// No listener is ever tagged -1, so callbacks still queued from the
						// removed listener fail the level check.
						m_updatelevel = -1;
				}
				
			}
		}
	}
	
	/**
	 * Tags every fix with the epoch and level this listener was created for.
	 */
	private class InternalLocationUpdateListener implements LocationListener
	{
		private long m_epochid = -1;
		private int m_updateid = -1;
		
		
		
		public InternalLocationUpdateListener(long epochid, int updateid) {
			super();
			m_updateid = updateid;
			m_epochid = epochid;
		}

		@Override
		public void onLocationChanged(Location location) {
			
			InternalLocationUpdated(location, m_epochid, m_updateid,false);
			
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

	 /**
	  * Accepts only fixes matching the current epoch and level; after the first, a fix replaces
	  * mLastLocation only if isNewLocationMoreGood agrees.
	  */
	 private void InternalLocationUpdated(Location location,long epochid,int updatelevel,boolean iscachedlocation)
	 {
		 
		 if(updatelevel>=m_maxaccuracylevel)
		 {
			 return ;
		 }
		 
		 //1. 是过期的循环，忽略
		 if(epochid!=m_epochid)
		 {
			 return;
		 }
		 
		 //2.不是当前的级别，忽略
		 if(updatelevel!=m_updatelevel)
		 {
			 return;
		 }
		
		 //3. 空坐标，忽略
		 if(location == null)
		 {
			 return;
		 }
		 
		 boolean canfinish = false;
		 
		 
		 if(mLastLocation==null )
		 {
			 mLastLocation = location;
			 //第一次更新来的坐标，可能有四种情况
			 //1. 缓存数据。  2.真实数据 3.不可用数据。 4.不精确数据。
			 
			 //1. 是缓存的，用来初始化就简单了
			 if(iscachedlocation)
			 {
				 // m_updatecount stays 0, so the next live fix is compared with this one rather
				 // than replacing it outright.
				 return ;
			 }
			 
			 //2. 真实的数据，考虑第1步，1足够精确，2 更新过多次。
			 m_updatecount++;
			 {
				  float needaccuracy = AccuracyLevel[updatelevel];
				  	if(isAccurateEnough(mLastLocation,needaccuracy))
					{
						canfinish = true;
					}
			 }
			  
		 }
		 else if(location!=null)
		 {
			 
			//后续更新来的坐标，可能有四种情况
			 //1. 缓存数据。  2.真实数据 3.不可用数据。 4.不精确数据。
			m_updatecount++;
			 //考虑2.3.4
			 boolean isnewlocationmoregood = isNewLocationMoreGood(location,mLastLocation);
			 
			 //有第一次的数据比较，肯定新的数据比老的精确
			 if(isnewlocationmoregood)
			 {
				 mLastLocation = location;
				 
				 float needaccuracy = AccuracyLevel[updatelevel];
				 if(isAccurateEnough(mLastLocation,needaccuracy))
				 {
					 canfinish = true;
				 }
			 }
			 
		 }
		 
		 // The first live fix is reported whatever its accuracy.
		 if(m_updatecount>=1)
		 {
			 canfinish = true;
		 }
		 
		 if(canfinish)
		 {
			 // Ends the refresh, so later fixes and the pending timer report nothing more.
			 StopRefreshLocation();
			 if(m_updaterecver!=null)
			 {
				 // This can still be the older kept fix when the live one arrived within 3 s with
				 // no smaller radius.
				 m_updaterecver.OnValidLocationGeted(mLastLocation,mprovidername);
			 }
		 }
		  	
	 }
	 
	 /**
	  * A fix more than 3000 ms newer always wins; otherwise a fix lacking accuracy loses to one
	  * having it, and with both present the new radius must be strictly smaller. Example: old 20 m
	  * at t=1000, new 25 m at t=3500 gives 2500 ms and 25 >= 20, so false.
	  */
	 public boolean isNewLocationMoreGood(Location newlocation,Location oldlocation) {
			if (newlocation == null )  {
				
				return false;
			}
			else if(oldlocation == null)
			{
				return true;
			}
			boolean newhasaccuracy = newlocation.hasAccuracy();
			boolean oldhasaccuracy = oldlocation.hasAccuracy();
			if ( newlocation.getTime() - oldlocation.getTime() > 3000 ) {
		        return true;
		    }
			if(newhasaccuracy==false && oldhasaccuracy==true)
			{
				return false;
			}
			
			if(newhasaccuracy==true && oldhasaccuracy==true)
			{
			    if( newlocation.getAccuracy() >= oldlocation.getAccuracy()) {    	
			    	return false;
			    }
			}
		    return true;
		}

	/**
	 * Fails a fix more than 80 000 ms behind the device clock, one without accuracy, or one wider
	 * than reqaccuracy; 30 m meets a limit of 30.
	 */
	public boolean isAccurateEnough(Location location,float reqaccuracy) {
		if (location == null )  {
			return false;
		}

		Date dt = new Date();
		long d = dt.getTime();
		
		if ( location.getTime() -d  < -80000 ) {
			return false;
		}


		if (!location.hasAccuracy()) {
			return false;
		}
		if (location.getAccuracy() > reqaccuracy) {
			return false;
		}

		return true;
	}
	
	
}
