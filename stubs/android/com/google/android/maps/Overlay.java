// Stand-in for the Google Maps v1 add-on library: something laid over the map (nothing is drawn).
package com.google.android.maps;

public abstract class Overlay {

	public Overlay() {
	}

	/** A tap on the map at p; true when handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
