/*
 * Base activity that gives subclasses shortcuts to the app-wide singletons held in
 * WhaleApplication and hands asynchronous work to ActivityUtils with a loading dialog. Image
 * downloads and text requests started through it are stored in two maps under a string key taken
 * from a counter. The same key travels with each task as its user object, and the completion
 * callbacks use it to drop the entry. Anything still in either map when the activity is destroyed
 * is cancelled, so work started through AsyncDonwLoadImage and AsyncGetTextReq gets this cleanup.
 */
package com.evrelin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.api.IWebApiService;
import com.evrelin.entity.Response;
import com.evrelin.entity.UserProfile;
import com.evrelin.util.StringUtil;
import com.evrelin.util.async.ActivityUtils;
import com.evrelin.util.async.AsyncCallable;
import com.evrelin.util.async.Callback;
import com.evrelin.util.async.ProgressCallable;
import com.evrelin.util.image.BitmapContainer;
import com.evrelin.util.image.ImageDownloaderWithCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressWarnings("unused")
public class BaseActivity extends Activity implements ImageDownloaderWithCache.BitmapDownloaderListener,ActivityUtils.AsyncTaskExtListener{
	/**
	 * Next request key, shared by both maps so keys are unique across them. It advances only when
	 * a task was returned: an image gets "0" and a text request then gets "1", but if the next
	 * start returns null, "2" is reused by the start after it.
	 */
	private long m_requuid;
	/**
	 * Running image downloads by request key; entries leave through BitmapDownLoadSucceed or
	 * BitmapDownLoadFailed, or through the cancel pass in onDestroy.
	 */
	private Map<String,ImageDownloaderWithCache.BitmapDownloaderTask> m_BitmapInDownLoads = new  HashMap<String, ImageDownloaderWithCache.BitmapDownloaderTask>();
	/**
	 * Running text requests by request key; entries leave through OnTaskFinishSucceed or
	 * OnTaskFinishFailed, or through CancelAllTextFileInLoading.
	 */
	private Map<String,android.os.AsyncTask> m_WebTextFileInDownLoads = new  HashMap<String, android.os.AsyncTask>();
	
	
	
	public static IWebApiService getApiService() {
		return WhaleApplication.webApiService;
	}
	
	public Context getContext(){
		return WhaleApplication.mContext;
	}
	
	public SharedPreferences getPreferences() {
		return WhaleApplication.mPreferences;
	}
	
	public static void setUserProfile(UserProfile userProfile) {
		WhaleApplication.mUserProfile = userProfile;
	}
	
	public static void registerUser() {	
		// Blocks on the web API registration, sending the device id; an error response replaces
		// the stored profile with an empty UserProfile and discards any earlier one.
		Response<UserProfile> response = WhaleApplication.webApiService.registerUser(WhaleApplication.mGloableData.devId, "");
		if (!response.hasError) {
			WhaleApplication.mUserProfile = response.data; 
		} else {
			WhaleApplication.mUserProfile = new UserProfile();
		}
	}
	
	public static boolean checkUserRegister() {
		// Locks on the profile object that is current at entry; registerUser swaps
		// WhaleApplication.mUserProfile for a new object, so a later caller locks a different
		// monitor.
		synchronized (WhaleApplication.mUserProfile) {
			// Registers only when no uid exists, then reports whether that produced a non-empty
			// uid; an existing uid returns true at once.
			if (StringUtil.isEmpty(WhaleApplication.mUserProfile.uid)) {
				registerUser();
				return StringUtil.isNotEmpty(WhaleApplication.mUserProfile.uid);
			}
			return true;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_requuid = 0;
	}
	@Override
	protected void onDestroy() {
		// Requests cancellation of every tracked image and text task before the superclass
		// teardown.
		CancelAllImageInLoading();
		CancelAllTextFileInLoading();
		super.onDestroy();
	}
	
	protected <T> void  doAsync(Callable<T> pCallable,
					Callback<T> pCallback){
		// Defaults are no title, the loading message, the dialog shown and no exception callback;
		// the other overloads change only the title, the message and the dialog flag.
		ActivityUtils.doAsync(this, null, "载入中...", true, pCallable, pCallback, null,false); 
	}
	protected <T> void doAsync(boolean bShowPD,Callable<T> pCallable,
							          Callback<T> pCallback){
		ActivityUtils.doAsync(this, null, "载入中...",bShowPD, pCallable, pCallback, null,false); 
	}
	
	protected <T> void  doAsync(CharSequence pTitle,CharSequence pMessage,Callable<T> pCallable,
			Callback<T> pCallback)
	{
		ActivityUtils.doAsync(this, pTitle, pMessage, true, pCallable, pCallback, null,false); 
	}
	protected <T> void doAsync(CharSequence pTitle,CharSequence pMessage,boolean bShowPD,Callable<T> pCallable,
		          Callback<T> pCallback)
	{
		ActivityUtils.doAsync(this, pTitle, pMessage,bShowPD, pCallable, pCallback, null,false);
	}

	
	protected <T> boolean  doAsync(int pTitleResID,int pMessageResID,Callable<T> pCallable,
								Callback<T> pCallback)
	{
		// Delegates with the dialog shown and returns the boolean from ActivityUtils; the int
		// overload below with an explicit flag discards that result.
		return doAsync(pTitleResID, pMessageResID,true ,pCallable, pCallback, null); 
	}
	
	protected <T> void doAsync(int pTitleResID,int pMessageResID,boolean bShowPD,Callable<T> pCallable,
						              Callback<T> pCallback)
	{
		
		doAsync(pTitleResID, pMessageResID,bShowPD,pCallable, pCallback, null); 
	}
	protected <T> boolean  doAsync(int pTitleResID,int pMessageResID,boolean bShowPD,Callable<T> pCallable,
			Callback<T> pCallback,Callback<Exception> pExceptionCallback)
	{
		return ActivityUtils.doAsync(this, pTitleResID, pMessageResID,bShowPD, pCallable, pCallback, pExceptionCallback); 
	}
	
	protected <T> void  doProgressAsync(int pTitleResID,ProgressCallable<T> pCallable,Callback<T> pCallback)
	{
		doProgressAsync(pTitleResID, pCallable, pCallback, null); 
	}
	
	protected <T> void  doProgressAsync(int pTitleResID,ProgressCallable<T> pCallable,Callback<T> pCallback,
			                            Callback<Exception> pExceptionCallback)
	{
		ActivityUtils.doProgressAsync(this, pTitleResID, pCallable, pCallback, pExceptionCallback);
	}
	
	protected <T> void  doAsync(int pTitleResID,int pMessageResID,AsyncCallable<T> pAsyncCallable,
			Callback<T> pCallback,Callback<Exception> pExceptionCallback){
		ActivityUtils.doAsync(this, pTitleResID, pMessageResID, pAsyncCallable, pCallback, pExceptionCallback);
	}
	
	public <T> void AsyncGetTextReq(Callable<T> pCallable,
			Callback<T> pCallback,boolean showdg,String progresstitle,String progressmessage){
		// The key is read before the task starts, and the counter moves only when a task comes
		// back, so a null return leaves no map entry.
		String requuidstr = String.valueOf(m_requuid);
		AsyncTask<Void, Void, T>  reqtask = 
          ActivityUtils.doAsyncExt(this, progresstitle, progressmessage, showdg, pCallable, pCallback, null,this,requuidstr);
		if(reqtask!=null){
			m_WebTextFileInDownLoads.put(requuidstr, reqtask);
			m_requuid++;
		}
		
	}
	
	public <T> void AsyncDonwLoadImage(String url,ImageView imageView,int defaultImgRes,BitmapContainer toSetBmp){
		assert(m_BitmapInDownLoads!=null);
		// A null url starts nothing and uses up no key.
		if(url!=null){
			String requuidstr = String.valueOf(m_requuid);
			ImageDownloaderWithCache.BitmapDownloaderTask downloadtask = 
			WhaleApplication.mIDWithCache.download(url, imageView, defaultImgRes, toSetBmp,this,requuidstr);
			if(downloadtask!=null){
				m_BitmapInDownLoads.put(requuidstr, downloadtask);
				m_requuid++;
			}	
		}	
	}
	
	public void CancelAllTextFileInLoading(){
		if(m_WebTextFileInDownLoads!=null){
			Iterator<Map.Entry<String, android.os.AsyncTask>> iter = m_WebTextFileInDownLoads.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, android.os.AsyncTask> entry = iter.next();
				AsyncTask val = entry.getValue();
				if(val!=null){
					// cancel(true) also asks AsyncTask to interrupt a task that is already
					// running; the map is emptied afterwards in a single clear.
					val.cancel(true);
				}
			}
			m_WebTextFileInDownLoads.clear();
		}
	}
	
	public void CancelAllImageInLoading(){
		if(m_BitmapInDownLoads!=null){
			Iterator<Map.Entry<String, ImageDownloaderWithCache.BitmapDownloaderTask>> iter = m_BitmapInDownLoads.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ImageDownloaderWithCache.BitmapDownloaderTask> entry = iter.next();
				Object val = entry.getValue();
				// The instanceof test already excludes null; each task is cancelled first, then
				// ClearListener is called on it.
				if(val!=null&&val instanceof ImageDownloaderWithCache.BitmapDownloaderTask){
					((ImageDownloaderWithCache.BitmapDownloaderTask)val).cancel(true);
					((ImageDownloaderWithCache.BitmapDownloaderTask)val).ClearListener();
				}
			}
			m_BitmapInDownLoads.clear();
		}
	}
	
	public void InvokeCancelMethod( Object asynctask){
		if(asynctask!=null){
			try {
				// getMethod finds only a public cancelTask(boolean) on the runtime class or its
				// supertypes, and throws NoSuchMethodException rather than returning null.
				Method method = asynctask.getClass().getMethod("cancelTask",boolean.class);
				if(method!=null){
					try {
						// Every reflection failure is printed and swallowed, so the caller never
						// learns whether cancellation happened.
						method.invoke(asynctask , true);
					} catch (IllegalArgumentException e) {						
						e.printStackTrace();
					} catch (IllegalAccessException e) {						
						e.printStackTrace();
					} catch (InvocationTargetException e) {						
						e.printStackTrace();
					}
				}
			} catch (SecurityException e) {				
				e.printStackTrace();
			} catch (NoSuchMethodException e) {				
				e.printStackTrace();
			}
			
		}
	}
	
	
	public void BitmapDownLoadSucceed(String urlbitmap,Bitmap bmp, Object usrobj){
		assert(m_BitmapInDownLoads!=null);
		// Only a String key, as supplied by AsyncDonwLoadImage, removes an entry; an unknown key
		// leaves the map unchanged.
		if(usrobj!=null&&usrobj instanceof String){
		    String requuidstr = (String)usrobj;
		    ImageDownloaderWithCache.BitmapDownloaderTask downloadtask = m_BitmapInDownLoads.get(requuidstr);
			if(downloadtask!=null){
              m_BitmapInDownLoads.remove(requuidstr);
			}
	   }
	   else{
		  // This assert fails only when assertions are enabled; otherwise a non-String user object
		  // is ignored.
		  assert(false);
	   }
	}	
	
	public void BitmapDownLoadFailed(String urlbitmap, Object usrobj){
		// Removes the entry just as on success, so a failed download is no longer counted as in
		// flight.
		if(usrobj!=null&&usrobj instanceof String){
		    String requuidstr = (String)usrobj;
		    ImageDownloaderWithCache.BitmapDownloaderTask downloadtask = m_BitmapInDownLoads.get(requuidstr);
			if(downloadtask!=null){
              m_BitmapInDownLoads.remove(requuidstr);
			}
	   }
	   else{
		  assert(false);
	   }
		
	}
	
	public void OnTaskFinishSucceed(Object result,Object usrobj){
		assert(m_WebTextFileInDownLoads!=null);
		// Drops the finished text request by its key, so onDestroy will not cancel it.
		if(usrobj!=null&&usrobj instanceof String){
		    String requuidstr = (String)usrobj;
		    AsyncTask downloadtask = m_WebTextFileInDownLoads.get(requuidstr);
			if(downloadtask!=null){
              m_WebTextFileInDownLoads.remove(requuidstr);
			}
	   }
	   else{
		  assert(false);
	   }
		
	}
	
	public void OnTaskFinishFailed(Object usrobj){
		assert(m_WebTextFileInDownLoads!=null);
		// Failure removes the entry the same way as success.
		if(usrobj!=null&&usrobj instanceof String){
		    String requuidstr = (String)usrobj;
		    AsyncTask downloadtask = m_WebTextFileInDownLoads.get(requuidstr);
			if(downloadtask!=null){
              m_WebTextFileInDownLoads.remove(requuidstr);
			}
	   }
	   else{
		  assert(false);
	   }
	}
	
}
