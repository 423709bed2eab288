/*
 * Robolectric tests of the address flows: text search in SelectTxtAddrActivity, the map in
 * SelectAddrActivity, and the chosen place coming back to AroundActivity. The tests drive the
 * screens by hand. Each activity is built from the intent the previous one started, and results
 * are delivered through shadowOf. The helpers read the visible shop list and its ad gallery out of
 * AroundActivity's nearbyListView frame.
 */
package com.evrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.entity.ShopVO;
import com.evrelin.host.Host;
import com.evrelin.widget.shoplistpullable;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Changing the address by text search or on the map, and the nearby tab reloading around it. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAddressTest {

	@Before
	public void setUp() {
		Host.server();
	}

	@Test
	public void pickedPlaceReloadsShopsAndAdsAroundIt() {
		AroundActivity around = Robolectric.buildActivity(AroundActivity.class).setup().get();
		Host.fix(31.28, 121.52);
		Host.await(() -> "老上海本帮菜".equals(firstShop(around)));

		// The click starts SelectTxtAddrActivity for a result; its intent builds that screen and
		// later routes the result back.
		around.findViewById(R.id.ll_switch).performClick();
		ShadowActivity.IntentForResult request = shadowOf(around).getNextStartedActivityForResult();
		SelectTxtAddrActivity txt = Robolectric.buildActivity(SelectTxtAddrActivity.class, request.intent).setup().get();
		((TextView) txt.findViewById(R.id.search_input)).setText("川沙");
		txt.findViewById(R.id.search_bt).performClick();
		ListView found = (ListView) txt.findViewById(R.id.listShopView);
		Host.await(() -> found.getAdapter() != null);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("中国上海市浦东新区川沙路5500号", rowText(found, 0));

		shadowOf(found).performItemClick(0);
		// Choosing a row finishes the screen with its result, which receiveResult then hands back
		// to AroundActivity.
		assertTrue(txt.isFinishing());
		shadowOf(around).receiveResult(request.intent, shadowOf(txt).getResultCode(), shadowOf(txt).getResultIntent());
		Host.await(() -> "川沙商务简餐".equals(firstShop(around)) && ads(around).getCount() == 1);
		// The label keeps the first ten characters of the picked address and adds "...".
		assertEquals("中国上海市浦东新区川...", ((TextView) around.findViewById(R.id.location_addr)).getText().toString());
		assertEquals(31.2095, WhaleApplication.mGloableData.lat, 1e-6); // the place's own spot, off the map
		ads(around).performItemClick(null, 0, 0);
		// Tapping the only ad opens the shop with sid "107".
		assertEquals("107", shadowOf(around).getNextStartedActivity().getStringExtra("sid"));
	}

	@Test
	public void mapSearchesShowsThePointAndReturnsItOnConfirm() {
		// Set directly because this test starts at SelectTxtAddrActivity without AroundActivity;
		// the xys extra carries the same point as "lat,lon".
		WhaleApplication.mGloableData.lat = 31.28;
		WhaleApplication.mGloableData.lon = 121.52;
		SelectTxtAddrActivity txt = Robolectric.buildActivity(SelectTxtAddrActivity.class,
				new Intent().putExtra("xys", "31.28,121.52")).setup().get();
		txt.findViewById(R.id.addr_map_btn).performClick();
		Intent toMap = shadowOf(txt).getNextStartedActivity();
		// The text screen finishes and forwards its pending result, so the map screen's result
		// goes to whoever started the text screen.
		assertTrue(txt.isFinishing() && (toMap.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		SelectAddrActivity map = Robolectric.buildActivity(SelectAddrActivity.class, toMap).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.map_view);
		Host.await(() -> mapView.getMapCenter().getLatitudeE6() != 0); // the fix, corrected for the map
		// The expected centre differs from the 31.28, 121.52 start by -0.002 and +0.0045 degrees.
		assertEquals(31.278, mapView.getMapCenter().getLatitudeE6() / 1e6, 1e-5);
		assertEquals(121.5245, mapView.getMapCenter().getLongitudeE6() / 1e6, 1e-5);

		((TextView) map.findViewById(R.id.search_input)).setText("延吉新村");
		map.findViewById(R.id.search_bt).performClick();
		ListView found = (ListView) map.findViewById(R.id.lv_searchedadd);
		Host.await(() -> found.getAdapter() != null);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals("中国上海市杨浦区控江路1500号", rowText(found, 0));
		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the list first
		assertEquals(View.GONE, found.getVisibility());
		// The same back press does not finish the screen.
		assertFalse(map.isFinishing());

		// Only x is offset from the centre, so the picked latitude stays at the centre's 31.278.
		float x = mapView.getWidth() / 2f + 100, y = mapView.getHeight() / 2f; // a tap 100 px east of the centre
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		map.findViewById(R.id.bt_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(31.278, result.getDoubleExtra("lat", 0), 1e-5);
		// At zoom 18 the world is 256 << 18 = 67,108,864 px wide, so 100 px is 100 × 360 /
		// 67,108,864 ≈ 0.000536 degrees east.
		assertEquals(121.5245 + 100 * 360.0 / (256 << 18), result.getDoubleExtra("lon", 0), 1e-5); // zoom 18
		// A point picked on the map comes back with no address text.
		assertNull(result.getStringExtra("address"));
	}

	@Test
	public void emptyKeywordIsRefused() {
		for (Activity screen : new Activity[] {Robolectric.buildActivity(SelectTxtAddrActivity.class).setup().get(),
				Robolectric.buildActivity(SelectAddrActivity.class).setup().get()}) {
			// Cleared first, so the assertion reads the toast from this screen's click rather than
			// the previous screen's.
			ShadowToast.reset();
			screen.findViewById(R.id.search_bt).performClick();
			assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		}
	}

	private static String rowText(ListView list, int position) {
		// A fresh row is built with a null convertView, so the text comes from the adapter's data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.loc_addr_tv)).getText().toString();
	}

	private static shoplistpullable visibleList(Activity around) {
		ViewGroup frame = (ViewGroup) around.findViewById(R.id.nearbyListView);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (shoplistpullable) frame.getChildAt(i);
			}
		}
		// Null when no child of the frame is visible.
		return null;
	}

	private static String firstShop(Activity around) {
		ListAdapter adapter = visibleList(around).getListView().getAdapter();
		// A null adapter before loading gives null, which keeps the waits polling.
		for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
			if (adapter.getItem(p) instanceof ShopVO) {
				return ((ShopVO) adapter.getItem(p)).name;
			}
		}
		return null;
	}

	private static Gallery ads(Activity around) {
		return (Gallery) visibleList(around).findViewById(R.id.imggallery);
	}
}
