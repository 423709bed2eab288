// Stand-in for the Google Maps v1 add-on library: an empty frame holding a controller and overlays (no tiles are drawn).
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private final MapController m_controller = new MapController();
	private final List<Overlay> m_overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** There are no zoom buttons to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return m_controller;
	}

	/** The live overlay list; callers add to it directly. */
	public List<Overlay> getOverlays() {
		return m_overlays;
	}

	public GeoPoint getMapCenter() {
		return m_controller.getCenter();
	}

	public int getZoomLevel() {
		return m_controller.getZoom();
	}
}
