/*
 * Lazily creates one shared DataBaseService under a lock and returns it; only the first caller's
 * context reaches the constructor, and contexts from later calls are ignored.
 */
package com.evrelin;

import android.content.Context;

import com.evrelin.service.DataBaseService;

/***
 * 
 * 数据库操作实例，采用单例模式
 * 
 */
public class DbServiceInstance {
	private static DataBaseService dbservice;
	private static Object INSTANCE_LOCK = new Object(); 
	public static DataBaseService getInstance(Context context){
		synchronized (INSTANCE_LOCK) {
			if(dbservice==null){
				dbservice = new DataBaseService(context,null,2);
			}
			return dbservice;
		}
	}
}
