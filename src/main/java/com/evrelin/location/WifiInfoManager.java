/*
 * Converts the Wi-Fi scan list the system already holds into the wifi_towers JSON for the location
 * request, one object per access point. Null entries and entries without a BSSID are skipped.
 */
package com.evrelin.location;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the last Wi-Fi scan for CellLocationManager. No scan is started here; Wi-Fi off or a
 * missing permission gives no tower.
 */
public class WifiInfoManager {

	private WifiManager m_wifimgr;

	public WifiInfoManager(Context context) {
		// The application context avoids leaking an activity through WifiManager.
		Context appcontext = context.getApplicationContext();
		if (appcontext == null)
			appcontext = context;
		// A null manager makes getWifiTowers return an empty array instead of failing.
		m_wifimgr = (WifiManager) appcontext.getSystemService(Context.WIFI_SERVICE);
	}

	/** Each scanned access point as {"mac_address":BSSID,"signal_strength":level in dBm}. */
	public JSONArray getWifiTowers() {
		JSONArray towers = new JSONArray();
		if (m_wifimgr == null)
			return towers;

		List<ScanResult> results;
		try {
			results = m_wifimgr.getScanResults();
		} catch (SecurityException e) {
			return towers;
		}
		if (results == null)
			return towers;

		for (ScanResult result : results) {
			if (result == null || result.BSSID == null)
				continue;
			// A JSONException here drops only that access point, and the loop goes on with the
			// rest.
			try {
				JSONObject tower = new JSONObject();
				tower.put("mac_address", result.BSSID);
				// level is put in as the scan reported it, with no conversion.
				tower.put("signal_strength", result.level);
				towers.put(tower);
			} catch (JSONException e) {
			}
		}
		return towers;
	}
}
