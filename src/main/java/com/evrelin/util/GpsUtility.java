/*
 * Estimates the distance in meters between two latitude/longitude points on an ellipsoid with
 * fixed equatorial and polar radii, returned as a float.
 */
package com.evrelin.util;

/**
 * GPS工具类
 *
 * 
 */
public class GpsUtility {

	// 根据两经纬度算距离，默认下仍然采用标准系统的经纬度。
	public static float DistBetweenGPS(double sLat,double sLon,double eLat,double eLon){

		double latLow = Math.PI * sLat / 180;
		double lonStart = Math.PI * sLon/ 180;
		double latHigh = Math.PI * eLat / 180;
		double lonEnd = Math.PI * eLon/ 180;

		double Ea = 6378137;   //  赤道半径
		double Eb = 6356752;  //  极半径
		if ( latLow > latHigh) {
			double temp = latLow;
			latLow = latHigh;
			latHigh = temp;
		}

		// (Oa, Ob) is the lower point's distance from the axis and its height in the meridian
		// plane; Oc and Od do the same for the higher point.
		double tmptan = Math.tan(latLow);
		double tga = 1/(tmptan);
		double Oa = (Ea*Ea) / Math.sqrt((Ea*Ea)+(Eb*Eb)*tmptan*tmptan);
		// tga is squared, so the hemisphere's sign is put back by hand
		double Ob = Math.signum(latLow) * (Eb*Eb) / Math.sqrt((Eb*Eb)+(Ea*Ea)*tga*tga);

		tmptan = Math.tan(latHigh);
		tga = 1/tmptan;
		double Oc = (Ea*Ea) / Math.sqrt((Ea*Ea)+(Eb*Eb)*tmptan*tmptan);
		double Od = Math.signum(latHigh) * (Eb*Eb) / Math.sqrt((Eb*Eb)+(Ea*Ea)*tga*tga);

		// 跨越180度经线时取较短的一侧
		double cha = Math.abs(lonEnd - lonStart);
		if (cha > Math.PI) {
			cha = 2 * Math.PI - cha;
		}

		double OaOc = Math.sqrt((Oa - Oc )* (Oa - Oc ) + (Ob - Od) * (Ob - Od));
		double a = cha *Oa;

		double distSquared= a * a + OaOc * OaOc;

		// Equator example, one degree apart: OaOc is 0 and a is Ea·π/180, about 111319 m.
		return (float)Math.sqrt(distSquared);

	}
}
