/*
 * Stores and fetches byte data on disk, one file per url, from any thread. A single default
 * instance is created with a root folder and then looked up by other code. Every read and write is
 * synchronized on that instance, so two operations never overlap. Callers never touch the file:
 * ReadDataFromCache and WriteDataToCache open a buffered stream and pass it to a
 * CacheOperationListener that does the decoding or encoding. They then close the stream, and the
 * listener's boolean becomes the result.
 */
package com.evrelin.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Disk cache keyed by url: each url is one file, named by the MD5 hex of the url, under
 * <path>/imagecache. The data itself is read and written by a CacheOperationListener.
 */
public class PersistCacheManager {
	
	private static final String CACHE_DIR_NAME = "imagecache";
	
	private static PersistCacheManager s_defaultmanager = null;
	
	private File m_cachedir;
	
	/**
	 * Gets the opened stream of one cache file. The stream is closed by the manager after the
	 * call; a false return marks the operation as failed.
	 */
	public interface CacheOperationListener
	{
		boolean InputStreamOpen(InputStream inputstream);
		boolean OutputStreamOpen(OutputStream outputstream);
	}
	
	private PersistCacheManager(String path)
	{
		m_cachedir = new File(path, CACHE_DIR_NAME);
		// The result of mkdirs is not checked, so a folder that cannot be created shows up later
		// as failing reads and writes.
		if(!m_cachedir.exists())
		{
			m_cachedir.mkdirs();
		}
	}
	
	/**
	 * Creates the default manager for the given folder, replacing any earlier one.
	 */
	public static synchronized PersistCacheManager CreateDefaultCacheManager(String path)
	{
		// A null path leaves the current manager in place and returns it, which is null before the
		// first successful call.
		if(path != null)
		{
			s_defaultmanager = new PersistCacheManager(path);
		}
		return s_defaultmanager;
	}
	
	/**
	 * Null until CreateDefaultCacheManager has been called.
	 */
	public static synchronized PersistCacheManager GetDefaultCacheManager()
	{
		return s_defaultmanager;
	}
	
	/**
	 * Hands the cached file's stream to the listener.
	 * @return false when nothing is cached for the url, reading fails or the listener returns false
	 */
	public synchronized boolean ReadDataFromCache(String url, CacheOperationListener listener)
	{
		if(url == null || listener == null)
		{
			return false;
		}
		File cachefile = GetCacheFile(url);
		// isFile is false both for a missing file and for a directory of that name, so neither
		// reaches the listener.
		if(!cachefile.isFile())
		{
			return false;
		}
		boolean succeed = false;
		InputStream inputstream = null;
		try
		{
			inputstream = new BufferedInputStream(new FileInputStream(cachefile));
			succeed = listener.InputStreamOpen(inputstream);
		}
		catch(Exception e)
		{
			// An exception from opening the file, or one thrown by the listener, becomes a false
			// result.
			e.printStackTrace();
			succeed = false;
		}
		finally
		{
			CloseQuietly(inputstream);
		}
		return succeed;
	}
	
	/**
	 * Hands an output stream on the url's file to the listener.
	 * @param append true adds to the end of an existing file, false overwrites it
	 * @return false when the file cannot be written or the listener returns false; the file is
	 * then deleted, so no half-written data stays in the cache
	 */
	public synchronized boolean WriteDataToCache(String url, boolean append, CacheOperationListener listener)
	{
		if(url == null || listener == null)
		{
			return false;
		}
		// The folder may have been removed since construction; recreating it keeps
		// FileOutputStream from failing on a missing parent.
		if(!m_cachedir.exists())
		{
			m_cachedir.mkdirs();
		}
		File cachefile = GetCacheFile(url);
		boolean succeed = false;
		OutputStream outputstream = null;
		try
		{
			outputstream = new BufferedOutputStream(new FileOutputStream(cachefile, append));
			succeed = listener.OutputStreamOpen(outputstream);
			// Closed here, so a failed final flush also counts as a failed write.
			outputstream.close();
			// Cleared so the finally block does not close it a second time; finally still closes
			// it when the listener or close itself threw.
			outputstream = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			succeed = false;
		}
		finally
		{
			CloseQuietly(outputstream);
		}
		if(!succeed)
		{
			// Runs after a false from the listener, an exception or a failed close, so a later
			// ReadDataFromCache finds no file for this url.
			cachefile.delete();
		}
		return succeed;
	}
	
	private File GetCacheFile(String url)
	{
		return new File(m_cachedir, HashUrl(url));
	}
	
	/** MD5 hex of the url; the String hash is used only if MD5 is missing. */
	private static String HashUrl(String url)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// MD5 always gives 16 bytes, so the file name is 32 lowercase hex characters.
			byte[] hash = digest.digest(url.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for(int i = 0; i < hash.length; i++)
			{
				// The mask makes each byte an int from 0 to 255, e.g. -1 becomes 255 and prints
				// "ff"; values under 16 get a leading zero, e.g. 10 prints "0a".
				hex.append(String.format("%02x", hash[i] & 0xff));
			}
			return hex.toString();
		}
		catch(Exception e)
		{
			// The fallback name is the decimal String hash and may be negative; two urls with
			// equal hashes share one file.
			return String.valueOf(url.hashCode());
		}
	}
	
	private static void CloseQuietly(java.io.Closeable stream)
	{
		if(stream != null)
		{
			try
			{
				stream.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
