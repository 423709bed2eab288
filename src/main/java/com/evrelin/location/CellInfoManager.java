/*
 * Turns the serving GSM cell into the tower JSON that CellLocationManager sends. getCellTowers
 * reads the cell location, drops unknown ids, adds country and network codes parsed from the
 * operator string, then adds the signal from readSignalDbm. The tower is added to the array only
 * as the last step, so every failure returns an empty array.
 */
package com.evrelin.location;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the phone's current GSM cell for CellLocationManager. Only the serving cell is read; a
 * CDMA phone or a missing permission gives no tower.
 */
public class CellInfoManager {

	private TelephonyManager m_telephonymgr;

	public CellInfoManager(Context context) {
		// May be null when the service is not available; getCellTowers then returns an empty
		// array.
		m_telephonymgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The serving cell as a one-element array of cell towers, or an empty array. MCC and MNC come
	 * from the network operator, e.g. "46000" gives 460 and 0, and are left out when it is not
	 * readable. signal_strength is in dBm, 0 when unknown.
	 */
	public JSONArray getCellTowers() {
		JSONArray towers = new JSONArray();
		if (m_telephonymgr == null)
			return towers;

		CellLocation celllocation;
		try {
			celllocation = m_telephonymgr.getCellLocation();
		} catch (SecurityException e) {
			return towers;
		}
		// A null location or a CDMA one fails this instanceof test, so both give no tower.
		if (!(celllocation instanceof GsmCellLocation))
			return towers;

		GsmCellLocation gsmlocation = (GsmCellLocation) celllocation;
		int cid = gsmlocation.getCid();
		int lac = gsmlocation.getLac();
		// -1 means unknown.
		if (cid < 0 || lac < 0)
			return towers;

		try {
			JSONObject tower = new JSONObject();
			tower.put("cell_id", cid);
			tower.put("location_area_code", lac);

			String operator = m_telephonymgr.getNetworkOperator();
			if (operator != null && operator.length() >= 5) {
				try {
					int mcc = Integer.parseInt(operator.substring(0, 3));
					// The network code is everything after the first three digits, so two- and
					// three-digit codes both parse. A non-numeric operator string leaves both
					// codes out.
					int mnc = Integer.parseInt(operator.substring(3));
					tower.put("mobile_country_code", mcc);
					tower.put("mobile_network_code", mnc);
				} catch (NumberFormatException e) {
				}
			}

			tower.put("signal_strength", readSignalDbm());

			towers.put(tower);
		} catch (JSONException e) {
		}
		return towers;
	}

	//GSM signal in dBm (ASU 0..31 -> -113..-51), or 0 when unknown
	private int readSignalDbm() {
		// getSignalStrength exists only from Android P on, so older devices always report 0.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return 0;
		SignalStrength strength;
		try {
			strength = m_telephonymgr.getSignalStrength();
		} catch (SecurityException e) {
			return 0;
		}
		if (strength == null)
			return 0;
		int asu = strength.getGsmSignalStrength();
		if (asu < 0 || asu > 31)
			return 0;
		// Example: ASU 20 gives -113 + 40 = -73 dBm.
		return -113 + 2 * asu;
	}
}
