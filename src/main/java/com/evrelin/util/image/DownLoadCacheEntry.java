/*
 * Tracks one url's download: its state, the downloaded object and the listeners waiting for it.
 * Listeners register while the download is pending. A success or failure call stores the outcome,
 * marks the state FINISH, calls each registered listener once and then empties the set. A failure
 * also ends in FINISH, with a null object, so IsValidDataObject is what tells a successful result
 * apart.
 */
package com.evrelin.util.image;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class DownLoadCacheEntry {
	enum DownLoadState
	{
		NOTSTART,
		INPROCESS,
		FINISH,
	}
	
	
	private String m_resourceurl;
	
	//监听者，接收下载数据的通知
	private Set<DownLoadCacheListener> m_cachelistener = new HashSet<DownLoadCacheListener>();  
	
	private DownLoadState m_dataState = DownLoadState.NOTSTART; //数据下载的状态
	
	private Object m_downloaddataobj;
	
	/**
	 * Set to 1 after a successful download and to 0 after a failure; read through
	 * IsValidDataObject.
	 */
	private int m_isvaliddate = 0;
	
	void AddCacheListener(DownLoadCacheListener listener)
	{
		if(listener!= null && m_cachelistener != null)
		{
			// The set keeps each listener at most once; DownLoadCacheListener does not override
			// equals, so identity decides what counts as a duplicate.
			m_cachelistener.add(listener);
		}
	}
	
	void RemoveCacheListener(DownLoadCacheListener listener)
	{
		if(listener!= null && m_cachelistener != null)
		{
			m_cachelistener.remove(listener);
		}
	}
	
	void RemoveAllListener()
	{
		if(m_cachelistener != null)
		{
			m_cachelistener.clear();
		}
	}
	int GetListenerCount()
	{
		return m_cachelistener!=null?m_cachelistener.size():0;
	}
	
	void SetDownLoadState(DownLoadState state)
	{
		m_dataState = state;
	}
	
	void OnDownLoadSucceedWithData(Object cacheobj)
	{
		m_downloaddataobj = cacheobj;
		m_dataState =  DownLoadCacheEntry.DownLoadState.FINISH;
		if(m_cachelistener != null)
		{
			// Listeners are copied out before any is called, so a callback that adds or removes
			// listeners on this entry cannot disturb the iteration.
			Vector<DownLoadCacheListener> listenervec = new 	Vector<DownLoadCacheListener>();
			Iterator<DownLoadCacheListener>	ite = m_cachelistener.iterator();
			while(ite.hasNext())
			{
				DownLoadCacheListener cachelistener	= ite.next();
				if(cachelistener != null)
				{
					listenervec.add(cachelistener);
				}
			}
			for(int i = 0; i < listenervec.size(); ++i)
			{
				DownLoadCacheListener listener = listenervec.elementAt(i);
				if(listener != null)
				{
					listener.DownLoadToCacheFinishWithUrl(m_resourceurl,m_downloaddataobj);
				}
			}
		}
		// Emptied after notifying so each listener hears of this download once; listeners added
		// later get no callback.
		m_cachelistener.clear();
		m_isvaliddate = 1;
	}
	void OnDownLoadFailed(Object cacheobj)
	{
		// The argument is ignored; a failure always leaves the stored object null.
		m_downloaddataobj = null;
		m_dataState =  DownLoadCacheEntry.DownLoadState.FINISH;
		if(m_cachelistener != null)
		{
			Vector<DownLoadCacheListener> listenervec = new 	Vector<DownLoadCacheListener>();
			Iterator<DownLoadCacheListener>	ite = m_cachelistener.iterator();
			while(ite.hasNext())
			{
				DownLoadCacheListener cachelistener	= ite.next();
				if(cachelistener != null)
				{
					listenervec.add(cachelistener);
				}
			}
			for(int i = 0; i < listenervec.size(); ++i)
			{
				DownLoadCacheListener listener = listenervec.elementAt(i);
				if(listener != null)
				{
					listener.DownLoadToCacheFailedWithUrl(m_resourceurl);
				}
			}
		}
		m_cachelistener.clear();
		m_isvaliddate = 0;
	}
	DownLoadState GetDownLoadState()
	{
		return m_dataState;
	}
	Object GetDownLoadDataObject()
	{
		return m_downloaddataobj;
	}
	boolean  IsValidDataObject()
		{return m_isvaliddate > 0?true:false;
	}
}
