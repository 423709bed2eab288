/*
 * Callback through which both location providers deliver a refresh's result.
 */
package com.evrelin.location;

import android.location.Location;

public interface LocationUpdateReceiver {
	//此结果可能是不靠谱的，超时且没有结果时location为null。
	void OnValidLocationGeted(Location location, String provider);
}
