/*
 * Turns a past Date into a Chinese "time ago" string using whole days, else hours, else minutes.
 */
package com.evrelin.util;

import java.util.Date;

public class TimeUtil {
	/**
	 * 获得现在时间与日期相差时间
	 * @param time
	 * @return
	 */
	public static String timsDiff(Date time){
		
		Date now=new Date();
		long diff = (now.getTime() - time.getTime()) / 1000;//前面的减后面的，返回的是秒
		long days = diff / (60 * 60 * 24);
		long hours = (diff % (3600 * 24)) / 3600;
		long minute = (diff % 3600) / 60;
		
		// The largest nonzero unit wins. For example, 5400 seconds gives 0 days and 1 hour, so the
		// result is "1小时前"; 59 seconds gives "0分钟前".
		if(days > 0){
			return days+"天前";
		}
		if(hours > 0){
			return hours+"小时前";
		}
		return minute+"分钟前";
		
	}
}
