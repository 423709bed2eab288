// Stand-in for the Google Maps v1 add-on library: a point in microdegrees.
package com.google.android.maps;

public class GeoPoint {

	private final int m_latitudee6;
	private final int m_longitudee6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		m_latitudee6 = latitudeE6;
		m_longitudee6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return m_latitudee6;
	}

	public int getLongitudeE6() {
		return m_longitudee6;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoPoint))
			return false;
		GeoPoint p = (GeoPoint) o;
		return p.m_latitudee6 == m_latitudee6 && p.m_longitudee6 == m_longitudee6;
	}

	@Override
	public int hashCode() {
		return 31 * m_latitudee6 + m_longitudee6;
	}

	@Override
	public String toString() {
		return m_latitudee6 + "," + m_longitudee6;
	}
}
