/*
 * Keeps an in-memory map from image url to download entries and runs background downloads whose
 * results are pushed back into those entries. An ImageDownloaderTask fetches a bitmap on a worker
 * thread, first from the persistent disk cache and then over HTTP. On the main thread it then
 * calls DownLoadSucceedWithData or DownLoadFailedWithUrlString, which hand the result to the entry
 * and so to its listeners. Failed entries are dropped from the map. Entries without a result are
 * also dropped once their last listener is removed.
 */
package com.evrelin.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.evrelin.util.NetworkUtil;
import com.evrelin.util.PersistCacheManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

public class ImageDownLoadCache {
	
	private static final int HARD_CACHE_CAPACITY = 100;  
	private static final int DELAY_BEFORE_PURGE = 10*1000; // in milliseconds
	/**
	 * Access-ordered map (third argument true): each get moves the url to the end, so iteration
	 * runs from least to most recently used. HARD_CACHE_CAPACITY only sizes it, giving an initial
	 * capacity of 50.
	 */
	private final HashMap<String, DownLoadCacheEntry> sHardDataCache =  new LinkedHashMap<String, DownLoadCacheEntry>(HARD_CACHE_CAPACITY/2,  
            0.75f, true);
	private int m_CacheSize= 0;
	private Bitmap  s_DefualtPicData;
	/**
	 * Returns null for an unknown url, for a download still pending, and for a failed download,
	 * since a failure stores null as the entry's object.
	 */
	Object GetCacheDataObjectForUrl(String urlstr )
	{
		Object resultdata = null;
		if(urlstr != null )
		{
			DownLoadCacheEntry cacheentry =  sHardDataCache.get(urlstr);
			if(cacheentry != null && cacheentry.GetDownLoadState() == DownLoadCacheEntry.DownLoadState.FINISH )
			{
				resultdata = cacheentry.GetDownLoadDataObject();
			}
		}
		return resultdata;
	}
    void RemoveCacheEntry(String urlstr, boolean NotifyListener)
    {
    	// Callers must pass false, though this is checked only when assertions are enabled; the
    	// entry is removed without notifying its listeners.
    	assert(!NotifyListener);
    	DownLoadCacheEntry cacheentry = null;
    	if(sHardDataCache != null && urlstr != null )
    	{
    		cacheentry = sHardDataCache.get(urlstr);
    		if(cacheentry != null)
    		{
    			sHardDataCache.remove(urlstr);
    		}
    	}
    	return;
    }
    
 /**@return the listener count of the last visited entry */   	
    int RemoveCahcheListener(DownLoadCacheListener listener)
   	{
    	int listenercount = 0;
    	if(sHardDataCache != null )
    	{
    		// Drops the listener from every entry; iterating does not reorder the map, so the last
    		// entry visited, whose count is returned, is the most recently used one.
    		Iterator<Map.Entry<String, DownLoadCacheEntry>>iter =  sHardDataCache.entrySet().iterator();
    		while(iter.hasNext())
    		{
    			Map.Entry<String,DownLoadCacheEntry> entry = iter.next();
	    		DownLoadCacheEntry entryval = entry.getValue();
	    		if(entryval != null)
	    		{
	    			entryval.RemoveCacheListener(listener);
	    		}
	    		listenercount = entryval.GetListenerCount();
	    		// A finished entry stays even with no listeners, keeping its result cached; an
	    		// unfinished one with nobody waiting is discarded through the iterator, which
	    		// keeps the loop valid while removing.
	    		if(entryval.GetDownLoadState() != DownLoadCacheEntry.DownLoadState.FINISH && listenercount <= 0)
	    		{
	    			iter.remove();
	    		}
    		}
    		return listenercount;
    	}
    	return listenercount;
   	}
    /**@return the listener count of the entry for the url, 0 if there is none*/ 
    int RemoveCahcheListener(DownLoadCacheListener listener, String CahceUrl)
   	{
    	int listenercount = 0;
    	DownLoadCacheEntry entry= null;
    	if(sHardDataCache != null && CahceUrl != null )
    	{
    		// Only this url is touched; the get also marks the entry as most recently used.
    		entry = sHardDataCache.get(CahceUrl);
    		if(entry != null)
    		{
	    		entry.RemoveCacheListener(listener);
	    		listenercount = entry.GetListenerCount();
	    		// Same rule as the loop above: an unfinished entry left without listeners is
	    		// removed, and a finished one is kept.
	    		if(entry.GetDownLoadState() != DownLoadCacheEntry.DownLoadState.FINISH && listenercount <= 0)
	    		{
	    			sHardDataCache.remove(CahceUrl);
	    		}
    		}
    		return listenercount;
    	}
    	return listenercount;
   	}	
	
    void RemoveCahcheListenerWithCahceUrl(String url)
	{
		assert(false);
	}

    
    /**
     * Reached from onPostExecute with a non-null bitmap; if the url has no entry, the bitmap is
     * not stored and nobody is told.
     */
    void DownLoadSucceedWithData(Bitmap bitmap, String UrlString)
    {
    	DownLoadCacheEntry entry = null;
    	
    	if(sHardDataCache != null && UrlString!= null && bitmap != null)
    	{
    		entry = sHardDataCache.get(UrlString);
    		if(entry != null)
    		{
    			// Counts successful downloads that found their entry; it is only ever increased.
    			m_CacheSize++;
    		}
    	}
    	if(entry != null)
    	{
    		entry.OnDownLoadSucceedWithData(bitmap);
    	}
    	return;
    }
    
    /**
     * Tells the entry's listeners of the failure and then removes the entry; a null or unknown url
     * does nothing.
     */
    void DownLoadFailedWithUrlString(String UrlString)
    {
    	DownLoadCacheEntry entry = null;
    	if(sHardDataCache != null && UrlString != null)
    	{
    		entry = sHardDataCache.get(UrlString);
    		
    	}
    	if(entry != null)
    	{
    		entry.OnDownLoadFailed(null);	
    		if(UrlString != null)
    		{
    			// The entry is dropped after notifying, so a later request for this url downloads
    			// it again.
    			sHardDataCache.remove(UrlString);
    		}
    	}
    }
    
    /**
     * Downloads one url off the main thread and reports the result to the owning cache; the
     * execute parameters are ignored in favour of the url given to the constructor.
     */
    class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {  
        private String url;
        private ImageDownLoadCache m_DownloadCache;
        private int inSampleSize;
        public ImageDownloaderTask( ImageDownLoadCache imagecacahe, String imageurl, int inSampleSize)
        {
        	m_DownloadCache = imagecacahe;
        	url = imageurl;
        	this.inSampleSize = inSampleSize;
        	
        }
        @Override  
        protected Bitmap doInBackground(String... params) 
        {
        	if(url != null)
        	{
        		return downloadBitmap(url, this.inSampleSize, 0);
        	}
			return null;
        }  

        @Override  
        protected void onPostExecute(Bitmap bitmap) 
        {
            // A cancelled task is reported as a failure, so its bitmap is never delivered.
            if (isCancelled()) 
            {
                bitmap = null;  
            }
            if(m_DownloadCache != null)
            {
            	if(bitmap != null)
            	{
            		m_DownloadCache.DownLoadSucceedWithData(bitmap, this.url);
            	}
            	else
            	{
            		m_DownloadCache.DownLoadFailedWithUrlString(this.url);    
            	}
            }
           
        }
        
        @Override
        protected void onCancelled()
        {
        	// onPostExecute is skipped for a cancelled task, so the waiting listeners hear of it here
        	if(m_DownloadCache != null)
        	{
        		m_DownloadCache.DownLoadFailedWithUrlString(this.url);
        	}
        }
        
        /**
         * Decodes the stream the persistent cache opens for reading into m_bmptoload, without any
         * sample options; write callbacks are ignored.
         */
        class LoadBitmapFromCacheListener implements PersistCacheManager.CacheOperationListener
        {
        	public Bitmap m_bmptoload = null;
			@Override
			public boolean OutputStreamOpen(OutputStream outputstream) 
			{
				return true;
			}
			
			@Override
			public boolean InputStreamOpen(InputStream inputstream) 
			{
				if(inputstream != null)
				{
					m_bmptoload= BitmapFactory.decodeStream(inputstream);
				}
				return true;
			}
        }
        /**
         * Writes the bitmap as JPEG at quality 100 when the persistent cache opens an output
         * stream; reads are ignored.
         */
        class SaveBitmapToCacheListener implements PersistCacheManager.CacheOperationListener
        {
        	Bitmap m_bmptosave = null;
        	SaveBitmapToCacheListener(Bitmap bmp)
        	{
        		m_bmptosave = bmp;
        	}
			@Override
			public boolean OutputStreamOpen(OutputStream outputstream) 
			{
				if(m_bmptosave != null && outputstream != null)
				{
					m_bmptosave.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
				}
				return true;
			}
			@Override
			public  boolean InputStreamOpen(InputStream inputstream) 
			{
				return true;
			}
		
        }
        /**
         * Returns a bitmap for the url, or null: first from the persistent cache, then from an
         * HTTP fetch decoded with the sample size. Any exception is printed, and whatever was
         * decoded so far is returned, usually null. The stream and entity are released in every
         * case.
         */
        public Bitmap downloadBitmap(String url, int inSampleSize, int trylooadmode)  
        {  
            HttpEntity entity = null;  
            InputStream inputStream = null;  
            Bitmap resultbmp = null;
            try 
            {  
            	 final BitmapFactory.Options options = new BitmapFactory.Options();  
            	 // A value such as 4 decodes at a quarter of the width and height; 0 or less keeps
            	 // full size.
            	 if(inSampleSize > 0)
            	 {
            		 options.inSampleSize = inSampleSize;	 
            	 }
                 LoadBitmapFromCacheListener loadlistener = new LoadBitmapFromCacheListener();
                 PersistCacheManager.GetDefaultCacheManager().ReadDataFromCache(url, loadlistener);
                 // The listener's field is read right after the call; a hit returns at once and
                 // skips the network.
                 resultbmp = loadlistener.m_bmptoload;
                 if(resultbmp != null)
                 {
                 	 return resultbmp;
                 }
                 entity =  NetworkUtil.httpGetURLHE(url);
                 if(entity == null )
                 {
                	 return null; //网络下载失败
                 }
                 inputStream = entity.getContent();
            	ImageDownloaderWithCache.FlushedInputStream fis = new ImageDownloaderWithCache.FlushedInputStream(inputStream);
            	// The first decode goes through FlushedInputStream; only a bitmap from this pass
            	// is written back to the persistent cache.
            	resultbmp = BitmapFactory.decodeStream(fis, null, options);
                if(resultbmp == null)
                {
                	// If that fails, the same HTTP stream the first attempt read from is decoded
                	// again through PlurkInputStream; a bitmap from this pass is returned but not
                	// saved.
                	ImageDownloaderWithCache.PlurkInputStream piss = new ImageDownloaderWithCache.PlurkInputStream(inputStream);
                	resultbmp = BitmapFactory.decodeStream(piss, null, options);
                }
            	else
            	{
            		
            		if(resultbmp != null)
        			{
        	    		SaveBitmapToCacheListener writelistener = new SaveBitmapToCacheListener(resultbmp) ;
        	    		PersistCacheManager.GetDefaultCacheManager().WriteDataToCache(url,false,writelistener);
        			}
            	}
            } catch (Exception e)
            {  
                    // Could provide a more explicit error message for IOException or IllegalStateException  
            	e.printStackTrace();
            }  
            finally 
            {  
                // Closing the stream and consuming the entity release the HTTP response; a failure
                // here is only printed, so the decoded bitmap is still returned.
                try 
                {
                    if (inputStream != null) 
                    {  
                        inputStream.close();  
                    }
                    if (entity != null) 
                    {  
                        entity.consumeContent();  
                    }  
                } catch (Exception e)
                {  
                    e.printStackTrace();  
                }  
            }  
         return resultbmp;

        }

    }  
    
}
