package com.evrelin.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evrelin.stubs.TakeoutServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the phone and the network give the app in the start and the tests: the take-out stand-in
 * behind the proxy setting, a location fix, and time for the background work to finish.
 */
public class Host {
	private static TakeoutServer server;

	/** The one stand-in server of this JVM, with the proxy setting pointed at it. */
	public static synchronized TakeoutServer server() {
		if (server == null) {
			server = TakeoutServer.start();
		}
		// useAsProxy is called on every call, not only on start, so a test that changed the proxy
		// setting gets it pointed back at the server.
		server.useAsProxy();
		return server;
	}

	/** The device reports a network fix at the given point. */
	public static void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(50);
		location.setTime(System.currentTimeMillis());
		// The elapsed-realtime stamp is set alongside wall time, so the fix is a current one by
		// either clock.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(location);
	}

	/** Runs the main looper until the condition holds, while the background tasks work. */
	public static void await(BooleanSupplier condition) {
		// Waits up to 15 s of wall time, then fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// The looper is idled before each check, so callbacks posted from background threads
			// run before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and polling goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for the app");
	}
}
