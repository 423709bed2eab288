/*
 * Application class that builds the app-wide objects in onCreate and publishes them as static
 * fields, so activities can reach them without a Context. Location flows from BestLocationListener
 * into LocationObserver, which copies the coordinates into mGloableData. updateLocation then
 * notifies that object's observers and stops updates once both values are positive. isLoacting is
 * set when a request starts, and in this class only LocationObserver clears it. Activities
 * register themselves in a list that exit finishes before ending the process.
 */
package com.evrelin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evrelin.api.IWebApiService;
import com.evrelin.api.impl.DefaultWebApiService;
import com.evrelin.entity.GloableData;
import com.evrelin.entity.Response;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShoppingCart;
import com.evrelin.entity.UserProfile;
import com.evrelin.location.BestLocationListener;
import com.evrelin.util.PersistCacheManager;
import com.evrelin.util.image.ImageCanvas;
import com.evrelin.util.image.ImageDownloader;
import com.evrelin.util.image.ImageDownloaderWithCache;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WhaleApplication extends Application {
	
	@SuppressWarnings("unused")
	private static final String TAG = "WhaleApplication";
	public static Context mContext;	//获取 R文件， 数据库等
	public static SharedPreferences mPreferences;
	public static UserProfile mUserProfile;
	
	public static IWebApiService webApiService;
	public static ImageDownloader mImageDownLoader;
	public static ImageDownloaderWithCache mIDWithCache;
	
	private static BestLocationListener mBestLocationListener;
	public static GloableData mGloableData; 
	public static ShoppingCart shoppingCart;
	public static boolean bNeedRefreshHome = true;  //是否需要刷新
	public static boolean isLoacting = false;  //是否正在定位
	
	public static String mSearchKeyWord = "";
	
	public static Date allowedRemindTime; // 允许取餐提醒的时间 
	
	public static ImageCanvas mImageCanvas;
	
	private List<Activity> activityList = new LinkedList<Activity>();
	private final LocationObserver mLocationObserver = new LocationObserver();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mUserProfile = new UserProfile();
		webApiService = new DefaultWebApiService();
		mImageCanvas = new ImageCanvas(mContext);
		mImageDownLoader = new ImageDownloader();
		mIDWithCache = new ImageDownloaderWithCache(mContext);
		mGloableData = new GloableData();
		// The device id fetched here is the identifier that registerUser sends to the web API.
		mGloableData.devId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).
					getDeviceId();
		shoppingCart = new ShoppingCart();
		
		mBestLocationListener = new BestLocationListener((LocationManager)this.getSystemService(Context.LOCATION_SERVICE));
		String AppCachePath = getCacheDir().getPath();
		// The cache manager is created only when the cache directory path is non-null.
		if(AppCachePath!=null){
			PersistCacheManager.CreateDefaultCacheManager(AppCachePath);
		}
	}
	
	public static ShopDetailVO GetCurrentShopDetail(){
		// Returns null if called before onCreate has created the cart.
		return shoppingCart != null ? shoppingCart.mShopDetail:null;
	}
	
	/**
	 * 订阅系统位置更新事件， 如果手机GPS 或 wifi 定位打开的话，会返回 首先得到的位置
	 * @param observer 给定 一个响应回调
	 * @return 返回 BestLocationListener对象， 手动停止相应，请调用其StopUpdateLocation()
	 */
	public BestLocationListener requestLocationUpdates(Observer observer) {
		// Stays true until LocationObserver runs; an observer passed in here does not clear it.
		isLoacting = true; //正在定位
		mBestLocationListener.addObserver(observer);
		mBestLocationListener.BeginUpdateLocation(this); //开始定位
		return mBestLocationListener;
	}
	
	/**
	 * Attaches the one LocationObserver; the listener holds it once however often this is called.
	 */
	public BestLocationListener requestLocationUpdates(boolean gps) {
		isLoacting = true;//正在定位
		mBestLocationListener.addObserver(mLocationObserver);
		mBestLocationListener.BeginUpdateLocation(this); //开始定位
		return mBestLocationListener;
	}
	
	/**
	 * 取消对系统位置更新事件的订阅
	 */
	public void removeLocationUpdates() {
		mBestLocationListener.StopUpdateLocation();
	}
	/**
	 * 取消对系统位置更新事件的订阅
	 */
	public void removeLocationUpdates(Observer observer) {
		mBestLocationListener.deleteObserver(observer);
		// StopUpdateLocation is called even when other observers are still attached.
		removeLocationUpdates();
	}
	
	public void registerUser() {
		// Blocking network call, which InitRunnable runs on its own thread; on an error response a
		// fresh empty profile replaces the current one.
		Response<UserProfile> response = webApiService.registerUser(mGloableData.devId, "");
		if (!response.hasError) {
			mUserProfile = response.data; 
		} else {
			mUserProfile = new UserProfile();
		}
	}
	
	private class LocationObserver implements Observer {
		public void update(Observable observable, Object data) {
			// Assumes the listener delivers a Location as the update data.
			Location location = (Location) data;
			//设置全局坐标
			mGloableData.lat =  location.getLatitude();
			mGloableData.lon = location.getLongitude();
			updateLocation();		
			isLoacting = false;
		}
	}
	public void updateLocation(){
		// Both values must be strictly positive. With lat 31.2 and lon 121.5, observers are
		// notified and updates stop; with 0.0 or a negative longitude such as -0.1, updates keep
		// running.
		if (mGloableData.lat > 0.0 && mGloableData.lon > 0.0) {
			mGloableData.notifyAllObserver();
			removeLocationUpdates();
		}
	}
	
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
	/**
	 * 关闭所应用所有activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// finish() only asks each activity to close; System.exit(0) then ends the process.
		System.exit(0);
	}
}
