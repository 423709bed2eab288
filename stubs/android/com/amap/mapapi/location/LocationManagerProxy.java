// Stand-in for the AMap location SDK: hands requests on to Android's own LocationManager ("lbs" is the network provider).
package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	private static final String LBS_PROVIDER = "lbs";

	private final LocationManager m_locatemgr;

	private LocationManagerProxy(Context context) {
		m_locatemgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Needs a Looper on the calling thread. A missing provider or permission registers nothing. */
	public void requestLocationUpdates(String provider, long mintime, float mindistance, LocationListener listener) {
		if (m_locatemgr == null || listener == null)
			return;
		String name = LBS_PROVIDER.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		try {
			m_locatemgr.requestLocationUpdates(name, mintime, mindistance, listener);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no provider " + name, e);
		} catch (SecurityException e) {
			Log.w(TAG, "no permission for " + name, e);
		}
	}

	public void removeUpdates(LocationListener listener) {
		if (m_locatemgr == null || listener == null)
			return;
		m_locatemgr.removeUpdates(listener);
	}
}
