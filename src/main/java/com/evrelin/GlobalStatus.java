/*
 * Holds app-wide flags and counters as mutable static fields that other code reads and writes
 * directly, without synchronization; both counts start at -1, meaning not yet loaded.
 */
package com.evrelin;

public class GlobalStatus {
	public static  boolean m_isinservicetime= true;  // global isinservice time
	public static boolean m_needorderlistberefresh = false;   // 是否需要订单刷新
	public static int m_favorshopcount = -1;   // 收藏店铺数目,-1代表全局数据还未初始化
	public static int m_favoraddresscount = -1;   // 常用地址数目,-1代表全局数据还未初始化
	public static boolean m_needaddressberefresh = false;   // 是否需要地址刷新
}
