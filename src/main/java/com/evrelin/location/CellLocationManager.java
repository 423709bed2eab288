/*
 * Gets a position fix from nearby cell and Wi-Fi towers. start gathers both tower lists at once
 * and builds the request, and a daemon worker thread posts it and parses the reply in
 * queryLocation. A Handler brings the result back, where the request counter is compared just
 * before the subclass's onLocationChanged runs.
 */
package com.evrelin.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Locates the phone from its cell and Wi-Fi towers through the network geolocation service.
 * Each start and stop raises m_requestid; an answer from an older request is dropped.
 */
public abstract class CellLocationManager {

	private static final String TAG = "CellLocationManager";
	private static final String GEO_URL = "http://www.google.com/loc/json";
	/**
	 * Used for both connecting and reading, so each phase gives up after 10 seconds without
	 * progress.
	 */
	private static final int TIMEOUT_MS = 10 * 1000;

	private Context m_context;
	private CellInfoManager m_cellinfomgr;
	private WifiInfoManager m_wifiinfomgr;
	private long m_requestid = 0;

	public CellLocationManager(Context context, CellInfoManager cellinfomgr, WifiInfoManager wifiinfomgr) {
		m_context = context;
		m_cellinfomgr = cellinfomgr;
		m_wifiinfomgr = wifiinfomgr;
	}

	/**
	 * Reads the towers now and asks the service on a background thread. The fix is reported on the
	 * calling thread's Looper (the main Looper if it has none), tagged with epochid. No towers,
	 * no reply location or a failure reports nothing.
	 */
	public void start(Context context, long epochid) {
		// The counter is raised even when the method returns early below, so an empty tower scan
		// still cancels an earlier pending answer.
		m_requestid++;

		JSONArray celltowers = m_cellinfomgr != null ? m_cellinfomgr.getCellTowers() : new JSONArray();
		JSONArray wifitowers = m_wifiinfomgr != null ? m_wifiinfomgr.getWifiTowers() : new JSONArray();
		if (celltowers.length() == 0 && wifitowers.length() == 0)
			return;

		final String body;
		try {
			JSONObject request = new JSONObject();
			request.put("version", "1.1.0");
			request.put("host", "maps.google.com");
			request.put("request_address", false);
			request.put("cell_towers", celltowers);
			request.put("wifi_towers", wifitowers);
			body = request.toString();
		} catch (JSONException e) {
			return;
		}

		// A Handler must be built on a Looper; falling back to the main one lets start be called
		// from a plain background thread.
		Looper looper = Looper.myLooper();
		if (looper == null)
			looper = (context != null ? context : m_context).getMainLooper();
		final Handler handler = new Handler(looper);
		// Captured now so the posted runnable can compare it with the counter when it is
		// delivered. epochid is passed back unchanged for the caller to match.
		final long requestid = m_requestid;
		final long startepoch = epochid;

		Thread worker = new Thread(new Runnable() {
			public void run() {
				final double[] fix = queryLocation(body);
				if (fix == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						//stopped or restarted meanwhile
						if (requestid != m_requestid)
							return;
						onLocationChanged(fix[0], fix[1], (float) fix[2], startepoch);
					}
				});
			}
		}, TAG);
		// A daemon thread, so a request still waiting on the network does not keep the process
		// alive. The thread is never joined or interrupted; stop only throws away its answer.
		worker.setDaemon(true);
		worker.start();
	}

	/** Drops the answer of any pending request. Call on the thread that called start. */
	public void stop() {
		m_requestid++;
	}

	public abstract void onLocationChanged(double latitude, double longitude, float accuracy, long epochid);

	//POSTs the request; {latitude, longitude, accuracy} or null
	private static double[] queryLocation(String body) {
		HttpURLConnection conn = null;
		try {
			// openConnection goes through the JVM's proxy settings.
			conn = (HttpURLConnection) new URL(GEO_URL).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] data = body.getBytes("UTF-8");
			// Fixed-length mode sends the byte count up front instead of buffering the whole body,
			// and it must be set before getOutputStream.
			conn.setFixedLengthStreamingMode(data.length);

			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			// Any status other than 200, other 2xx codes included, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;

			String reply;
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = in.read(chunk)) != -1)
					buf.write(chunk, 0, n);
				// The bytes are gathered first and decoded once, so a multi-byte character split
				// across two reads still decodes correctly.
				reply = buf.toString("UTF-8");
			} finally {
				in.close();
			}

			JSONObject location = new JSONObject(reply).optJSONObject("location");
			// latitude, longitude and accuracy must all be there.
			if (location == null || !location.has("latitude") || !location.has("longitude")
					|| !location.has("accuracy"))
				return null;
			return new double[] { location.getDouble("latitude"), location.getDouble("longitude"),
					location.getDouble("accuracy") };
		} catch (IOException e) {
			Log.w(TAG, "geolocation request failed", e);
			return null;
		} catch (JSONException e) {
			Log.w(TAG, "bad geolocation reply", e);
			return null;
		} catch (RuntimeException e) {
			// Runtime failures also end in null instead of escaping the worker thread.
			Log.w(TAG, "geolocation request failed", e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
