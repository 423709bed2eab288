/*
 * Readies the simulated phone and the app's static flags, then hands over to WhaleApplication's
 * own start.
 */
package com.evrelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.evrelin.GlobalStatus;
import com.evrelin.WhaleApplication;

/**
 * The device under the app: it has a device id and network location on before the application
 * starts, as a phone does. Each test is a new run of the app, so the process-wide flags that a new
 * process would start with are set back first.
 * Named as the application in robolectric.properties.
 */
public class DeviceApplication extends WhaleApplication {
	public static final String DEVICE_ID = "860000000000001";

	@Override
	public void onCreate() {
		WhaleApplication.isLoacting = false;
		WhaleApplication.allowedRemindTime = null;
		GlobalStatus.m_isinservicetime = true;
		GlobalStatus.m_needorderlistberefresh = false;
		GlobalStatus.m_favorshopcount = -1;
		GlobalStatus.m_favoraddresscount = -1;
		GlobalStatus.m_needaddressberefresh = false;
		// The device id is set on the telephony shadow so it can be read from the application's
		// first call.
		shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		shadowOf((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// super.onCreate comes last, so the app's startup already sees the reset flags, the device
		// id and the enabled network provider.
		super.onCreate();
	}
}
