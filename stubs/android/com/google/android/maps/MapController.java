// Stand-in for the Google Maps v1 add-on library: keeps a map's centre and zoom level (moves are immediate).
package com.google.android.maps;

public class MapController {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private GeoPoint m_center = new GeoPoint(0, 0);
	private int m_zoom = MIN_ZOOM;

	MapController() {
	}

	/** Clamps to 1..21 and returns the level set. */
	public int setZoom(int zoomLevel) {
		m_zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		return m_zoom;
	}

	/** There is no animation: the centre moves at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Nothing is ever animating, so there is nothing to stop. */
	public void stopAnimation(boolean jumpToFinish) {
	}

	public void setCenter(GeoPoint point) {
		if (point != null)
			m_center = point;
	}

	GeoPoint getCenter() {
		return m_center;
	}

	int getZoom() {
		return m_zoom;
	}
}
