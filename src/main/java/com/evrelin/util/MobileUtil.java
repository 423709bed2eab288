/*
 * Reads device state from Android system services (external storage mount, GPS provider, Wi-Fi and
 * general connectivity) and checks mobile number strings with a regular expression.
 * checkNetWorkAndAlert also prompts the user: when no network is available it shows a dialog that
 * either opens the wireless settings screen or closes the calling activity. Each method is static
 * and holds no state between calls.
 */
package com.evrelin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileUtil {
	/**
	 * True only when the storage state is exactly MEDIA_MOUNTED, so a read-only mount
	 * (MEDIA_MOUNTED_READ_ONLY) gives false.
	 */
	public static boolean avaiableMedia() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 检查GPS设备是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only enabled providers, so this reports whether GPS is switched
		// on, not whether it has a position fix.
		List<String> accessibleProviders = locationManager.getProviders(true);
		return accessibleProviders != null && accessibleProviders.contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 检测WiFi是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context) {
		ConnectivityManager mgrConn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// All three must hold: there is an active network, it is of Wi-Fi type, and it is
		// CONNECTED. Wi-Fi that is switched on but not the active connection gives false.
		return (mgrConn.getActiveNetworkInfo() != null &&
				mgrConn.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI &&
				mgrConn.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED);
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null NetworkInfo means there is no default network, which is reported as not
		// connected.
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}

	/**
	 * 检测网络是否可用，如果不能用则提示是否设置网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetWorkAndAlert(final Activity context) { // SUPPRESS
																			// CHECKSTYLE
		boolean netStatus = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		connectManager.getActiveNetworkInfo();
		// With no active network, netStatus stays false and the dialog below is shown.
		if (connectManager.getActiveNetworkInfo() != null) {
			netStatus = connectManager.getActiveNetworkInfo().isAvailable();
		}
		if (!netStatus) {
			AlertDialog.Builder b = new AlertDialog.Builder(context)
					.setTitle("没有可用的网络").setMessage("网络连接状态异常，是否对网络进行设置？");
			b.setPositiveButton("是", new DialogInterface.OnClickListener() { // SUPPRESS
																				// CHECKSTYLE
						public void onClick(DialogInterface dialog, int whichButton) { // SUPPRESS
																						// CHECKSTYLE
							boolean hasclass = true;
							// Checks that the wireless settings activity exists. If
							// getActivityInfo throws, the Yes button does nothing more.
							try {
								context.getPackageManager().getActivityInfo(new ComponentName(
										"com.android.settings", "com.android.settings.WirelessSettings"), 0);
							} catch (Exception e) {
								hasclass = false;
							}
							if (hasclass) {
								try {
									Intent mIntent = new Intent(Intent.ACTION_VIEW);
									ComponentName comp = new ComponentName(
											"com.android.settings", "com.android.settings.WirelessSettings");
									mIntent.setComponent(comp);
									context.startActivityForResult(mIntent, 0);
									// After launching settings, the calling activity is finished.
									// The No button also finishes it, so either choice ends the
									// activity that asked.
									context.finish();

								} catch (Exception e) {
								}
							}

						}
					});
			b.setNeutralButton("否", new DialogInterface.OnClickListener() { // SUPPRESS
																				// CHECKSTYLE

						public void onClick(DialogInterface dialog, int whichButton) { // SUPPRESS
																						// CHECKSTYLE
							dialog.cancel();
							context.finish();
						}
					});
			b.show();
		}

		// Returns at once, because the dialog does not block. A false result means the prompt was
		// shown, not that the user has chosen.
		return netStatus;
	}
	/**
	 * 验证手机号是否合法
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles){
	
		// Optional leading 0, then 1, a digit from 3 to 9, then nine digits: 11 digits, or 12 with
		// the 0. A null input throws NullPointerException.
		Pattern p = Pattern.compile("^0{0,1}1[3-9][0-9]{9}$");
		Matcher m = p.matcher(mobiles);
		
		return m.matches();
		
	}
}
