package com.evrelin.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.evrelin.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The best-fix choice and the cell provider's accuracy, epochs and timeout. */
@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	private final List<Location> reported = new ArrayList<Location>();

	@Before
	public void setUp() {
		Host.server();
	}

	/**
	 * The fixed point is the one the wifi assertion compares against; no time is set on it.
	 */
	private static Location fix(String provider, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(31.28);
		location.setLongitude(121.52);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void theMostAccurateFixWinsOnceNetworkOrGpsHasAnswered() {
		BestLocationListener best = new BestLocationListener(lm);
		best.addObserver((o, data) -> reported.add((Location) data));
		// The cell fix comes in with accuracy 0, so only the 2500 m it is counted as decides the
		// comparison.
		best.OnValidLocationGeted(fix("cell", 0), "cell");
		// A cell fix alone waits for the network provider while it is enabled.
		assertTrue(reported.isEmpty());
		best.OnValidLocationGeted(fix(LocationManager.NETWORK_PROVIDER, 40), LocationManager.NETWORK_PROVIDER);
		// The cell fix counts as 2500 m, so the network fix at 40 m wins.
		assertEquals(LocationManager.NETWORK_PROVIDER, reported.get(0).getProvider());

		reported.clear();
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		BestLocationListener cellOnly = new BestLocationListener(lm);
		cellOnly.addObserver((o, data) -> reported.add((Location) data));
		cellOnly.OnValidLocationGeted(fix("cell", 30), "cell");
		// With the network provider off, the cell fix is reported alone, its 30 m replaced by 2500
		// m.
		assertEquals(2500, reported.get(0).getAccuracy(), 0);
	}

	@Test
	public void aFinishedNetworkRefreshReportsOnceAndStopsListening() {
		LocationProviderNetWork provider = new LocationProviderNetWork(lm, (location, name) -> reported.add(location));
		provider.BeginRefreshLocation();
		// 500 m is too wide for level 0's 120 m: the third fix finishes the refresh all the same.
		for (int i = 0; i < 4; i++) {
			// The accuracies are 500, 499, 498 and 497; only one report comes out, and after it
			// the listener is gone.
			shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 500 - i));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, reported.size());
		assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	private LocationProviderCell cellProvider() {
		return new LocationProviderCell(context, (location, provider) -> reported.add(location));
	}

	@Test
	public void aWifiFixWithin400mIsReportedAtOnce() {
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(
				ShadowScanResult.newInstance("home", "00:11:22:33:44:01", "", -50, 2412)));
		cellProvider().BeginRefreshLocation();
		Host.await(() -> !reported.isEmpty());
		assertEquals(40, reported.get(0).getAccuracy(), 0);
		assertEquals(31.28045, reported.get(0).getLatitude(), 1e-6);
	}

	@Test
	public void aCoarseCellFixWaitsForTheTimeoutAndAStopDropsIt() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		// The cell location and operator code make up the query, since there are no wifi results
		// here.
		cell.setLacAndCid(6160, 4101);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkOperator("46000");
		LocationProviderCell provider = cellProvider();
		provider.BeginRefreshLocation();
		// The answer, 900 m, is over 400 m: only the 12 s timeout hands it on.
		Host.await(() -> {
			// Each poll moves the looper's clock on by 100 ms, so the 12 s timeout passes without
			// real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return !reported.isEmpty();
		});
		assertEquals(900, reported.get(0).getAccuracy(), 0);

		reported.clear();
		provider.BeginRefreshLocation();
		// The new run's listener replaces the first run's.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		provider.StopRefreshLocation();
		// Idling 13 s passes the 12 s timeout, and nothing is reported, so the stop cancelled the
		// pending report.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertTrue(reported.isEmpty());
	}
}
