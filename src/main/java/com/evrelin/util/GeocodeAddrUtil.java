/*
 * Turns coordinates into a short road-level address line, and addresses into candidate
 * coordinates, through blocking HTTP GETs to public web services, each with fixed timeouts and a
 * fallback service. geocodeAddr can first shift coordinates with CorrectGpsCoordinateFromJuhe,
 * then reverse-geocodes through ADDR_URL, falls back to a second lookup when no line results, and
 * finally trims or defaults the line. getLocationInfo runs the forward search in the same
 * primary-then-fallback order. Network and JSON errors are printed and swallowed, so callers get a
 * result instead of an exception. s_lastgeocodestr is public static state written by every
 * geocodeAddr call.
 */
package com.evrelin.util;

import com.evrelin.api.WebApiUrlConfig;
import com.evrelin.location.LocationInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址定位工具类
 *
 * 
 */
public class GeocodeAddrUtil {

	/**
	 * Reverse-geocode request; the %latitude% and %longitude% tokens are swapped in with
	 * String.replace, and results are asked for in simplified Chinese.
	 */
	private static final String ADDR_URL="http://maps.googleapis.com/maps/api/geocode/json?latlng=%latitude%,%longitude%&sensor=true&language=zh_CN";
	
	/**
	 * Coordinate-correction request; tokens %longitude%, %latitude% and %type% are filled by
	 * String.replace, with %type% taking the caller's correction type as a decimal number.
	 */
	private static final String JUHE_ADDRCORRECT_URL="http://lbs.juhe.cn/api/google.php?lon=%longitude%&lat=%latitude%&kind=%type%&dtype=json";
	
	// 地址定位结果捕获
	public static String s_lastgeocodestr = null;
	
	/**
	 * 通过聚合数据对经纬度进行纠偏，失败时改用本站服务
	 *
	 * @param latitude
	 * @param longitude
	 * @param type 纠偏类型
	 */
	public static LocationInfo CorrectGpsCoordinateFromJuhe(double latitude, double longitude, int type){

		// Seeded with the input coordinates, so when both services fail the caller gets them back
		// unchanged.
		LocationInfo locationInfo = new LocationInfo();
		locationInfo.latitude = latitude;
		locationInfo.longitude = longitude;

		String dituUrl=JUHE_ADDRCORRECT_URL.replace("%longitude%", String.valueOf(longitude)).replace("%latitude%", String.valueOf(latitude)).replace("%type%", String.valueOf(type));

		StringBuffer totalstring = new StringBuffer();
		// Set only when the first service answers with resultcode "1"; any other code, a network
		// error or unparsable JSON leaves it false and triggers the second service.
		boolean succeedcorrected = false;
		try {
			HttpURLConnection connection = (HttpURLConnection)new URL(dituUrl).openConnection();
			connection.setConnectTimeout(8 * 1000);
			connection.setReadTimeout(8 * 1000);
			connection.connect();
			InputStream urlStream = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));
			String currentline = null;
			while ((currentline = reader.readLine()) != null) {
				// Lines are rejoined with CRLF to rebuild one text for the JSON parser, which
				// treats the breaks as whitespace.
				totalstring.append(currentline).append("\r\n");
			}
			reader.close();
			JSONObject json = new JSONObject(totalstring.toString());
			String resultcode = json.optString("resultcode");

			if ("1".equals(resultcode)) {
				// getJSONObject throws when "row" is absent, which lands in the catch below with
				// no coordinate yet changed.
				JSONObject row = json.getJSONObject("row");
				locationInfo.longitude = row.optDouble("off_lon");
				locationInfo.latitude = row.optDouble("off_lat");
				succeedcorrected = true;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		if (!succeedcorrected) {
			// 聚合纠偏失败时改用本站服务
			String homewaimaiurl=WebApiUrlConfig.API_URL+ WebApiUrlConfig.SHOP_SERVICE + "?service=gpsfit&lat=" + latitude + "&lng=" + longitude + "&type=" + type;
			// The second service reports success as code "200" with the corrected pair under
			// "data"; if that also fails, the seeded input coordinates are returned.
			try {
				StringBuffer totalstring2 = new StringBuffer();
				HttpURLConnection connection = (HttpURLConnection)new URL(homewaimaiurl).openConnection();
				connection.setConnectTimeout(8 * 1000);
				connection.setReadTimeout(8 * 1000);
				connection.connect();
				InputStream urlStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));
				String currentline = null;
				while ((currentline = reader.readLine()) != null) {
					totalstring2.append(currentline).append("\r\n");
				}
				reader.close();
				JSONObject json = new JSONObject(totalstring2.toString());
				String resultcode = json.optString("code");
	
				if ("200".equals(resultcode)) {
					JSONObject row = json.getJSONObject("data");
					locationInfo.longitude = row.optDouble("off_lon");
					locationInfo.latitude = row.optDouble("off_lat");
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
		}
		
		return locationInfo;

	}
	
	/**
	 * 根据经纬度反向查询地址，必要时先对坐标进行纠偏
	 *
	 * @param latitude
	 * @param longitude
	 * @param gpscorrecttype 纠偏类型，0 表示无需纠偏
	 */
	public static LocationInfo geocodeAddr(double latitude, double longitude, int gpscorrecttype){

		// Reset at the start of each call, so after a failed fetch the field holds this marker
		// rather than the previous call's response.
		s_lastgeocodestr = "not geted";
		
		LocationInfo locationInfo = null;
		
		// 需要纠偏时先进行坐标转换
		if (gpscorrecttype != 0) {
			// The corrected pair, not the raw input, is what gets reverse-geocoded and returned.
			locationInfo = CorrectGpsCoordinateFromJuhe(latitude, longitude, gpscorrecttype);
		} else {
			locationInfo = new LocationInfo();
			locationInfo.latitude = latitude;
			locationInfo.longitude = longitude;
		}

		// 进行反向地址定位
		String dituUrl=ADDR_URL.replace("%longitude%", String.valueOf(locationInfo.longitude)).replace("%latitude%", String.valueOf(locationInfo.latitude));

		StringBuffer totalstring = null;
		boolean getsucced = false;
		try {
			StringBuffer totalstring2 = new StringBuffer();
			HttpURLConnection connection = (HttpURLConnection)new URL(dituUrl).openConnection();
			connection.setConnectTimeout(8 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.connect();
			InputStream urlStream = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));
			String currentline = null;
			while ((currentline = reader.readLine()) != null) {
				totalstring2.append(currentline).append("\r\n");
			}
			reader.close();
			totalstring = totalstring2;
			// Stored before any parsing, so it keeps the raw response even when the JSON below
			// turns out unusable.
			s_lastgeocodestr = totalstring.toString();
			getsucced = true;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		if (getsucced) {
			try {
				JSONObject json = new JSONObject(totalstring.toString());
	
				String mainaddressname = null;
				String midaddressname = null;
	
				// A missing "results" key or an empty array makes these calls throw; the catch
				// below then leaves addressLine as it was, so the second lookup service is tried.
				JSONArray resultarray = json.getJSONArray("results");
				if (resultarray != null) {
					JSONObject arrayobj = resultarray.getJSONObject(0);
					if (arrayobj != null) {
						JSONArray arrayaddresscomp = arrayobj.getJSONArray("address_components");
						if (arrayaddresscomp != null) {
							// Road and area names come from fixed positions 1 and 2 of the
							// component list and are used only when the formatted address yields
							// no line.
							if (arrayaddresscomp.length() > 1) {
								JSONObject roadobj = arrayaddresscomp.getJSONObject(1);// 第二项是道路
								if (roadobj != null)
									mainaddressname = roadobj.getString("long_name");
							}
							if (arrayaddresscomp.length() > 2) {
								JSONObject zoneobj = arrayaddresscomp.getJSONObject(2);// 第三项是区域
								if (zoneobj != null)
									midaddressname = zoneobj.getString("long_name");
							}
						}
	
						// 取格式化地址
						String addressformated = arrayobj.getString("formatted_address");
						if (addressformated != null) {
							// Keeps the text up to and including the first 路, dropping what
							// follows it: "上海市中山路100号" splits into "上海市中山" and "100号", giving
							// "上海市中山路".
							String[] component = addressformated.split("路");
							if (component != null && component.length >= 1) {
								// A text ending in 路, such as "中山路", splits into one piece because
								// split drops trailing empty strings, so the branch below adds 路
								// back.
								if (component.length >= 2) {
									locationInfo.addressLine = component[0] + "路";
								} else if (addressformated.contains("路")) {
									// 如果地址中有路字样，那么砍掉路之后的数字（可能属于相应门牌号）
									locationInfo.addressLine = component[0] + "路";
								} else {
									// With no 路 at all, the whole formatted address is kept.
									locationInfo.addressLine = component[0];
								}
							}
						}
					}
				}
	
				if (locationInfo.addressLine == null) {
					if (midaddressname != null && mainaddressname != null)
						locationInfo.addressLine = midaddressname + mainaddressname;
				}
	
			} catch (Exception e) { 
				e.printStackTrace();
			}
			
		}

		// Reached when the primary reverse geocode failed to fetch, parse or yield a line; the
		// second service gets the possibly corrected coordinates.
		if (locationInfo.addressLine == null) {
			// 尝试从聚合数据获取
			String JuheUrl=String.format(Locale.US, "http://lbs.juhe.cn/api/getaddressbylng.php?lngx=%.8f&lngy=%.8f&dtype=json&key=YOUR_JUHE_KEY", locationInfo.longitude, locationInfo.latitude);
			totalstring = null;
			boolean getfromjuhesucced = false;
			try {
				StringBuffer totalstring2 = new StringBuffer();
				HttpURLConnection connection = (HttpURLConnection)new URL(JuheUrl).openConnection();
				connection.setConnectTimeout(8 * 1000);
				connection.setReadTimeout(10 * 1000);
				connection.connect();
				InputStream urlStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));
				String currentline = null;
				while ((currentline = reader.readLine()) != null) {
					totalstring2.append(currentline).append("\r\n");
				}
				reader.close();
				totalstring = totalstring2;
				getfromjuhesucced = true;
			} catch (Exception e) { 
				e.printStackTrace();
			}

			if (getfromjuhesucced) {
				try {
					JSONObject json = new JSONObject(totalstring.toString());
		
					// getJSONObject throws if "row" is missing, leaving addressLine null for the
					// default below.
					JSONObject resultrow = json.getJSONObject("row");
					if (resultrow != null) {
						String addresscomp = resultrow.optString("address");
						if (addresscomp != null) {
							String[] component = addresscomp.split("路");
							if (component != null && component.length >= 1) {
								if (component.length >= 2) {
									locationInfo.addressLine = component[0] + "路";
								} else if (addresscomp.contains("路")) {
									// 如果地址中有路字样，那么砍掉路之后的数字（可能属于相应门牌号）
									locationInfo.addressLine = component[0] + "路";
								} else {
									locationInfo.addressLine = component[0];
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// When every service fails, the line is the country name alone; otherwise only the first
		// occurrence of that name is removed, such as a leading country prefix.
		if (locationInfo.addressLine == null) {
			locationInfo.addressLine = "中国";
		} else {
			// 去掉字符串中的“中国”
			locationInfo.addressLine = locationInfo.addressLine.replaceFirst("中国", "");
		}
		
		return locationInfo;
	}

	/**
	 * 根据输入的地址，搜索匹配的对应的经纬度
	 *
	 * @param address
	 * @return
	 */
	public static List<LocationInfo> getLocationInfo(String address) {

		// The list is never null; a null address or failures of both services give an empty list.
		List<LocationInfo> list = new ArrayList<LocationInfo>();

		if (address != null) {
			String utf8address = "";
			try {
				// Percent-encodes Chinese characters and symbols such as '+' for use in the query
				// strings below.
				utf8address = URLEncoder.encode(address, "utf-8");
			} catch (Exception e) {
			}

			// 先使用谷歌地图服务进行地址匹配，失败时改用聚合服务
			StringBuffer totalstring = new StringBuffer();
             String googleurl="http://maps.googleapis.com/maps/api/geocode/json?address="+utf8address+"&sensor=true&language=zh_CN";
             boolean getsucceed = false;
             // succeedextract decides whether the fallback runs; it becomes true once the results
             // array is read, even if it held no usable entries.
             boolean succeedextract = false;
             
             try {
  				HttpURLConnection connection = (HttpURLConnection)new URL(googleurl).openConnection();
  				connection.setConnectTimeout(8 * 1000);
  				connection.setReadTimeout(10 * 1000);
  				connection.connect();
  				InputStream urlStream = connection.getInputStream();
  				BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));
  				String currentline = null;
  				while ((currentline = reader.readLine()) != null) {
  					totalstring.append(currentline).append("\r\n");
  				}
  				reader.close();
  				getsucceed = true;
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
             
             if (getsucceed) {
            	 try {
            		 JSONObject jsonObject = new JSONObject(totalstring.toString());
            		 JSONArray results = jsonObject.getJSONArray("results");
                     for (int i = 0; i < results.length(); i++) {
                         // Each result is parsed in its own try, so one malformed entry is skipped
                         // without losing the others.
                         try {
                        	 JSONObject subobj = (JSONObject)results.get(i);
                             LocationInfo locationInfo = new LocationInfo();
                             locationInfo.longitude = subobj.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                             locationInfo.latitude = subobj.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                             locationInfo.address = subobj.optString("formatted_address");

                             // Entries without a formatted address are not returned.
                             if (StringUtil.isNotEmpty(locationInfo.address))
                                 list.add(locationInfo);
                         } catch (JSONException e) { 
                             e.printStackTrace();
                         }
                     }
                     succeedextract = true;
            	 } catch (JSONException e) { 
            		 e.printStackTrace();
            	 } catch (Exception e) {
            	 }
             }
             
             // The fallback yields at most one location.
             if (!succeedextract) {
                 // 通过聚合的服务进行匹配
            	 String juheurl = "http://lbs.juhe.cn/api/getlngbyaddress.php?addr=" + utf8address + "&dtype=json&key=YOUR_JUHE_KEY";
            	 getsucceed = false;
                 try {
                	totalstring = new StringBuffer();
  	  				HttpURLConnection connection = (HttpURLConnection)new URL(juheurl).openConnection();
  	  				connection.setConnectTimeout(8 * 1000);
  	  				connection.setReadTimeout(10 * 1000);
  	  				connection.connect();
  	  				InputStream urlStream = connection.getInputStream();
  	  				BufferedReader reader = new BufferedReader(new InputStreamReader(urlStream, "utf-8"));
  	  				String currentline = null;
  	  				while ((currentline = reader.readLine()) != null) {
  	  					totalstring.append(currentline).append("\r\n");
  	  				}
  	  				reader.close();
  	  				getsucceed = true;
  	  			} catch (Exception e) {
  					e.printStackTrace();
  				}
                 if (getsucceed) {
                 	try {
						JSONObject json = new JSONObject(totalstring.toString());
						
						JSONObject resultrow = json.getJSONObject("row");
						if (resultrow != null) {
							// -1000 marks a missing or non-numeric value; real longitudes and
							// latitudes never go below -180, so the > -999 test below rejects only
							// these markers.
							double lng = resultrow.optDouble("lngx", -1000);
							double lat = resultrow.optDouble("lngy", -1000);
							String jaddress = resultrow.optString("address", "");
							
							if (lng > -999 && lat > -999 && StringUtil.isNotEmpty(jaddress)) {
								LocationInfo locationInfo = new LocationInfo();
								locationInfo.longitude = lng;
								locationInfo.latitude = lat;
								locationInfo.address = jaddress;
								
								list.add(locationInfo);
							}
						}						
					} catch (JSONException e) { 
						e.printStackTrace();
					} catch (Exception e) {
					}
                 }
             }
		}
		return list;
	}

	/**
	 * 测试函数
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		// Sample query; the '+' is sent percent-encoded as %2B, not as a space.
		List<LocationInfo> list = GeocodeAddrUtil.getLocationInfo("上海+中山路");
		for (LocationInfo info : list) {
			System.out.println(info.address);
		}

	}

}
