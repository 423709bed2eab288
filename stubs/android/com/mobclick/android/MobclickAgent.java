// Stand-in for the Umeng analytics SDK: session and update calls do nothing; online parameters come from setConfigParam, no network.
package com.mobclick.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final Map<String, String> m_configparams = new HashMap<String, String>();

	private MobclickAgent() {
	}

	/** Crash reporting hook; nothing is reported. */
	public static void onError(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean updateonlywifi) {
	}

	/** Update check; no update is ever offered. */
	public static void update(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The online parameter for key, or "" when none was set. */
	public static String getConfigParams(Context context, String key) {
		synchronized (m_configparams) {
			String value = m_configparams.get(key);
			return value != null ? value : "";
		}
	}

	/** For tests: sets an online parameter; a null value removes it. */
	public static void setConfigParam(String key, String value) {
		synchronized (m_configparams) {
			if (value == null)
				m_configparams.remove(key);
			else
				m_configparams.put(key, value);
		}
	}
}
