/*
 * Shows Android toasts: fixed Chinese messages for send failure, network error and picture-save
 * results, plus caller-supplied text for warnings and info.
 */
package com.evrelin.util;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	
	public static void ShowSendFailure(Context context)
	{

	Toast.makeText(context, "网络连接不上，发送失败", Toast.LENGTH_SHORT).show();
}

	public static void showSavePicResult(Context context,String retUrl)
	{
		// A null retUrl is taken as a failed save. Any other value is appended after the success
		// message.
		if (retUrl != null) {
			 Toast.makeText(context, "图片保存成功，保存在：" + retUrl,
			 Toast.LENGTH_SHORT).show();
			 }
			 else
			 {
			 Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
			 }

	}
	
	public static void showNetworkErr(Context context)
	{
		 Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
	}

	public static void ShowWarning(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();	
	}
	
	/**
	 * The only method here that uses LENGTH_LONG.
	 */
	public static void ShowLongWarning(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();	
	}
	
	public static void ShowInfo(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
}
}
