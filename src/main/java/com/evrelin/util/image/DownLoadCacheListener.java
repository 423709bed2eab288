/*
 * Base listener with empty download callbacks; subclasses override the outcomes they need.
 */
package com.evrelin.util.image;

public class DownLoadCacheListener {
	
	/**资源的唯一标识*/ 
	void DownLoadToCacheFinishWithUrl(String url, Object dataobj)
	{
		
	}
	void DownLoadToCacheFailedWithUrl(String url)
	{
		
	}

}
