package com.evrelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.evrelin.WhaleApplication;

/**
 * The device under the app: it has a device id and network location on before the application
 * starts, as a phone does.
 * Named as the application in robolectric.properties.
 */
public class DeviceApplication extends WhaleApplication {
	public static final String DEVICE_ID = "860000000000001";

	@Override
	public void onCreate() {
		shadowOf((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		shadowOf((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		super.onCreate();
	}
}
