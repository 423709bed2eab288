// Stand-in for the Google Maps v1 add-on library: an empty frame holding a controller and overlays (no tiles are drawn); a tap reaches the overlays.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

	/** A touch lifted on the map is a tap: the overlays, topmost first, get the point under it until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = pointAt(event.getX(), event.getY());
			for (int i = m_overlays.size() - 1; i >= 0; i--)
				if (m_overlays.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	/** The centre is in the middle of the view; 256 << zoom pixels span 360 degrees (no projection). */
	private GeoPoint pointAt(float x, float y) {
		double e6PerPx = 360e6 / (256L << getZoomLevel());
		GeoPoint c = getMapCenter();
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - getHeight() / 2f) * e6PerPx),
				(int) Math.round(c.getLongitudeE6() + (x - getWidth() / 2f) * e6PerPx));
	}
}
