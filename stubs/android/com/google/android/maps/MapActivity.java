// Stand-in for the Google Maps v1 add-on library: an ordinary Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether route information is shown; asked by the map servers' terms. */
	protected abstract boolean isRouteDisplayed();
}
