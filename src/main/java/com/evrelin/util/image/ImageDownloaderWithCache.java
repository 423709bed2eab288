/*
 * Fetches bitmaps by url, shows them in ImageViews and reports each result to a listener. download
 * runs on the UI thread. It records which url each view wants, answers from an in-memory LRU map
 * when it can, and otherwise starts a BitmapDownloaderTask. The task's background step,
 * LoadBitmap, tries the disk cache and then an HTTP download, whose bytes it stores back on disk.
 * Its UI-thread step fills the memory map, the container and the view, then calls the listener.
 */
package com.evrelin.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrelin.util.NetworkUtil;
import com.evrelin.util.PersistCacheManager;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Loads images by url: memory cache first, then the PersistCacheManager disk cache, then the
 * network. The memory cache and the view map are touched only on the UI thread.
 */
public class ImageDownloaderWithCache {
	
	/**
	 * Counted in bitmaps, not bytes, so memory use depends on the image sizes.
	 */
	private static final int HARD_CACHE_CAPACITY = 40;
	
	/**
	 * Access-ordered, so the least recently used bitmap is dropped once the capacity is passed.
	 */
	private final Map<String, Bitmap> m_HardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true)
	{
		private static final long serialVersionUID = 1L;
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
		{
			return size() > HARD_CACHE_CAPACITY;
		}
	};
	
	//每个ImageView最后请求的url，列表复用的view只显示最后请求的图片
	private final Map<ImageView, String> m_ViewUrls = new WeakHashMap<ImageView, String>();
	
	/**
	 * Receives the result of a download together with the usrobj given to download.
	 */
	public interface BitmapDownloaderListener
	{
		void BitmapDownLoadSucceed(String url, Bitmap bmp, Object usrobj);
		void BitmapDownLoadFailed(String url, Object usrobj);
	}
	
	/**
	 * The context is not needed by the downloader; WhaleApplication passes its application context.
	 */
	public ImageDownloaderWithCache(Context context)
	{
	}
	
	/**
	 * A bitmap already in memory is set into container and imageView at once and null is
	 * returned; no listener is called then. Otherwise imageView (may be null) shows defaultRes
	 * and the returned task loads the image and reports to the listener.
	 */
	public BitmapDownloaderTask download(String url, ImageView imageView, int defaultRes, BitmapContainer container,
			BitmapDownloaderListener listener, Object usrobj)
	{
		if(url == null)
		{
			return null;
		}
		if(imageView != null)
		{
			// Recorded before the memory check, so an older task still running for this view will
			// not later replace the bitmap set below.
			m_ViewUrls.put(imageView, url);
		}
		Bitmap bitmap = m_HardBitmapCache.get(url);
		if(bitmap != null)
		{
			if(container != null)
			{
				container.bitmap = bitmap;
			}
			if(imageView != null)
			{
				imageView.setImageBitmap(bitmap);
			}
			return null;
		}
		if(imageView != null)
		{
			// Shown while loading; after a failed load the view keeps this image, since
			// onPostExecute only ever sets a bitmap.
			imageView.setImageResource(defaultRes);
		}
		BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView, container, listener, usrobj);
		// doInBackground loads m_url rather than the passed params.
		task.execute(url);
		return task;
	}
	
	/**
	 * Loads one url off the UI thread. After cancel or ClearListener no listener is called.
	 */
	public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>
	{
		private String m_url;
		/**
		 * Held weakly, so a pending task does not keep a closed screen's view alive; with a null
		 * imageView, get returns null.
		 */
		private WeakReference<ImageView> m_imageViewRef;
		private BitmapContainer m_container;
		private BitmapDownloaderListener m_listener;
		private Object m_usrobj;
		
		BitmapDownloaderTask(String url, ImageView imageView, BitmapContainer container,
				BitmapDownloaderListener listener, Object usrobj)
		{
			m_url = url;
			m_imageViewRef = new WeakReference<ImageView>(imageView);
			m_container = container;
			m_listener = listener;
			m_usrobj = usrobj;
		}
		
		public void ClearListener()
		{
			m_listener = null;
		}
		
		@Override
		protected Bitmap doInBackground(String... params)
		{
			return LoadBitmap(m_url);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			if(isCancelled())
			{
				return;
			}
			BitmapDownloaderListener listener = m_listener;
			if(bitmap == null)
			{
				if(listener != null)
				{
					listener.BitmapDownLoadFailed(m_url, m_usrobj);
				}
				return;
			}
			// Only successful loads enter the memory cache, so a failed url is tried again on the
			// next download call.
			m_HardBitmapCache.put(m_url, bitmap);
			if(m_container != null)
			{
				m_container.bitmap = bitmap;
			}
			// A recycled list view may have been handed another url since this task started.
			ImageView imageView = m_imageViewRef.get();
			// Example: a row asks for A, is recycled and asks for B; when A finishes, the map
			// holds B for that view, so A is cached but not shown.
			if(imageView != null && m_url.equals(m_ViewUrls.get(imageView)))
			{
				imageView.setImageBitmap(bitmap);
			}
			if(listener != null)
			{
				listener.BitmapDownLoadSucceed(m_url, bitmap, m_usrobj);
			}
		}
		
		@Override
		protected void onCancelled()
		{
			BitmapDownloaderListener listener = m_listener;
			if(listener != null)
			{
				listener.BitmapDownLoadFailed(m_url, m_usrobj);
			}
		}
	}
	
	/**
	 * Disk cache first; a network image is stored in the disk cache as its downloaded bytes.
	 * Runs on the worker thread; any failure gives null.
	 */
	private static Bitmap LoadBitmap(String url)
	{
		// When no default manager exists, both the disk read and the disk write are skipped.
		PersistCacheManager cachemanager = PersistCacheManager.GetDefaultCacheManager();
		if(cachemanager != null)
		{
			LoadBitmapListener loadlistener = new LoadBitmapListener();
			cachemanager.ReadDataFromCache(url, loadlistener);
			if(loadlistener.m_bitmap != null)
			{
				return loadlistener.m_bitmap;
			}
		}
		HttpEntity entity = null;
		try
		{
			entity = NetworkUtil.httpGetURLHE(url);
			if(entity == null)
			{
				return null; //网络下载失败
			}
			// The whole body is read into memory so the same bytes can be decoded and also written
			// to disk unchanged.
			byte[] data = EntityUtils.toByteArray(entity);
			if(data == null || data.length == 0)
			{
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if(bitmap != null && cachemanager != null)
			{
				// Written only when the bytes decode, so a non-image reply never enters the disk
				// cache; the write's result does not change the returned bitmap.
				cachemanager.WriteDataToCache(url, false, new SaveBytesListener(data));
			}
			return bitmap;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(entity != null)
			{
				try
				{
					entity.consumeContent();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/** Decodes the cached file; false when it is not a bitmap. */
	private static class LoadBitmapListener implements PersistCacheManager.CacheOperationListener
	{
		Bitmap m_bitmap = null;
		@Override
		public boolean InputStreamOpen(InputStream inputstream)
		{
			if(inputstream != null)
			{
				m_bitmap = BitmapFactory.decodeStream(inputstream);
			}
			// False when the file does not decode; LoadBitmap then falls back to the network, and
			// a successful download overwrites the file.
			return m_bitmap != null;
		}
		@Override
		public boolean OutputStreamOpen(OutputStream outputstream)
		{
			// Refusing makes WriteDataToCache delete the file it opened, so this listener cannot
			// leave an empty entry.
			return false;
		}
	}
	
	/** Writes the downloaded bytes unchanged. */
	private static class SaveBytesListener implements PersistCacheManager.CacheOperationListener
	{
		private byte[] m_data;
		SaveBytesListener(byte[] data)
		{
			m_data = data;
		}
		@Override
		public boolean InputStreamOpen(InputStream inputstream)
		{
			return false;
		}
		@Override
		public boolean OutputStreamOpen(OutputStream outputstream)
		{
			try
			{
				outputstream.write(m_data);
				// True tells the manager to keep the file; the buffered data is flushed when the
				// manager closes the stream.
				return true;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * skip() that really skips n bytes: when the wrapped stream skips nothing before its end, one
	 * byte is read instead, so BitmapFactory does not stop early on a slow network stream.
	 */
	public static class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream)
		{
			super(inputStream);
		}
		
		@Override
		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			while(totalBytesSkipped < n)
			{
				// Example: skip(100) on a stream that skips 60 and then 0 reads one byte, then
				// asks to skip the remaining 39.
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if(bytesSkipped == 0L)
				{
					// This read() is FilterInputStream's single-byte read, passed straight to the
					// wrapped stream.
					if(read() < 0)
					{
						break; // 到达流末尾
					}
					bytesSkipped = 1;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	
	/**
	 * Second-try wrapper: a read into a buffer keeps reading until the buffer is full or the
	 * stream ends, so a decoder never gets a short read from a slow network stream.
	 */
	public static class PlurkInputStream extends FlushedInputStream
	{
		public PlurkInputStream(InputStream inputStream)
		{
			super(inputStream);
		}
		
		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException
		{
			int total = 0;
			while(total < count)
			{
				// Example: count 10 on a stream giving 4 then 6 bytes returns 10; a stream giving
				// 3 bytes and then ending returns 3, and the next call returns -1.
				int readcount = in.read(buffer, offset + total, count - total);
				if(readcount < 0)
				{
					break;
				}
				total += readcount;
			}
			// -1 only when nothing at all was left to read
			return (total == 0 && count > 0) ? -1 : total;
		}
	}
}
