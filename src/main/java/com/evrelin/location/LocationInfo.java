package com.evrelin.location;

/*
 * 定位的详细地址信息类
 * 用以定位入口程序返回具体的各种地址字符串信息
 * */

public class LocationInfo {
	/**
	 * Fields stay null or 0.0 until the caller fills them.
	 */
	public double latitude;	//纬度
	public double longitude;//经度
	public double altitude;	//海拔
	
	public String proviceName;	//省份名
	public String cityName;		//城市名
	public String county;		//地区（县）
	
	public String address;		//地址信息（带有街道号）
	public String addressLine;	//村落名、小区名
	
	public String cityId;	//城市id
}
