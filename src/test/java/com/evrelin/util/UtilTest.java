/*
 * Exercises helpers under Robolectric: TimeUtil's relative-time text, MobileUtil's GPS and Wi-Fi
 * checks against shadowed system services, and ActivityUtils' async runners. Each runner callback
 * appends a word to heard, so one list assertion checks both which callbacks ran and their order.
 * The async tests idle the main looper by hand, so dialog work queued there runs at known points.
 */
package com.evrelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.evrelin.R;
import com.evrelin.host.Host;
import com.evrelin.util.async.ActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Helpers no single screen owns: the time text, the device checks, the async runners. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final List<String> heard = new ArrayList<String>();
	/**
	 * JUnit makes a new test instance for each test method, so heard and activity start fresh
	 * every time.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void timeAgoCountsDaysAndHours() {
		long now = System.currentTimeMillis();
		assertEquals("2小时前", TimeUtil.timsDiff(new Date(now - 2 * 3600 * 1000 - 60000)));
		assertEquals("3天前", TimeUtil.timsDiff(new Date(now - 3 * 24 * 3600 * 1000L)));
		assertEquals("5分钟前", TimeUtil.timsDiff(new Date(now - 5 * 60000 - 1000)));
	}

	@Test
	public void gpsAndWifiChecksLookAtGpsAndWifiOnly() {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(MobileUtil.isGpsEnabled(activity));
		// the device's network is mobile data, Wi-Fi is off
		assertFalse(MobileUtil.isWifiEnabled(activity));
	}

	@Test
	public void aFailureOrACancelReachesOnlyTheFailureSide() throws Exception {
		// The task throws. The expected list requires the failure callback first, then the
		// listener's failed method, and no success call from either side.
		ActivityUtils.doAsyncExt(activity, "", "", false, () -> {
			throw new Exception("down");
		}, null, e -> heard.add("failed"), new ActivityUtils.AsyncTaskExtListener() {
			public void OnTaskFinishSucceed(Object result, Object usrdata) {
				heard.add("listener ok");
			}

			public void OnTaskFinishFailed(Object usrdata) {
				heard.add("listener failed");
			}
		}, null);
		Host.await(() -> heard.size() == 2);
		assertEquals(List.of("failed", "listener failed"), heard);

		heard.clear();
		// The latch go keeps the task waiting until the dialog has been cancelled. The latch ended
		// shows that the task body has returned.
		CountDownLatch go = new CountDownLatch(1);
		CountDownLatch ended = new CountDownLatch(1);
		ActivityUtils.doAsync(activity, "", "", true, () -> {
			try {
				go.await();
				return "done";
			} finally {
				ended.countDown();
			}
		}, r -> heard.add("ok"), e -> heard.add("cancelled"), true);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().cancel();
		go.countDown();
		Host.await(() -> ended.getCount() == 0);
		// After the body ends, the sleep and a second idle give any late result delivery time to
		// run, so a wrong "ok" would show up in heard.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("cancelled"), heard);
	}

	@Test
	public void anAsyncCallableFailureClosesTheDialog() {
		// The callable reports failure synchronously, so the failure callback has run and the
		// dialog is closed before doAsync returns, without idling the looper.
		ActivityUtils.doAsync(activity, R.string.app_name, R.string.app_name, (done, failed) -> failed.onCallback(new Exception()),
				r -> heard.add("ok"), e -> heard.add("failed"));
		assertEquals(List.of("failed"), heard);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
