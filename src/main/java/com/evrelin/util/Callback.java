package com.evrelin.util;

/**
 * 回调方法
 *
 */
public interface  Callback<T> {
	/**
	 * 回调方法
	 * 
	 * @param data
	 */
    void onCallback(T data);
}
