/*
 * Robolectric tests of app start and the nearby tab. start builds main_activity, feeds a location
 * fix through Host.fix, and waits with Host.await until the visible shop list has entries. The
 * tests then read that list through visibleList and names: the nearbyListView frame holds one list
 * per shop type, and only the visible one is read. names flattens the adapter into shop names,
 * with "-" for the separator row. tearDown reopens the service after each test because
 * aClosedServiceShowsThePanel closes it.
 */
package com.evrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.entity.ProductVO;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopVO;
import com.evrelin.entity.UserProfile;
import com.evrelin.host.Host;
import com.evrelin.widget.BadgeView;
import com.evrelin.widget.shoplistpullable;
import com.umeng.api.sns.UMSnsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The start and the nearby tab: locating, shops by type and page, favourites, ads, the service panel, the badge. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	/**
	 * Set by start() and by the badge test; visibleList looks up its frame through this host's
	 * current activity.
	 */
	private main_activity main;

	@Before
	public void setUp() {
		Host.server();
	}

	@After
	public void tearDown() {
		// The service's open state set through Host.server() is not reset between tests, so it is
		// reopened here.
		Host.server().setServiceOpen(true, null);
	}

	private AroundActivity start() {
		main = Robolectric.buildActivity(main_activity.class).setup().get();
		// The fix comes after setup, so the tab is already waiting for a location when it arrives.
		Host.fix(31.28, 121.52);
		// Host.await repeats the check until the first page of shops is listed.
		Host.await(() -> !names().isEmpty());
		return (AroundActivity) main.getCurrentActivity();
	}

	private shoplistpullable visibleList() {
		// The frame holds one list per shop type; switching type changes which child is visible.
		ViewGroup frame = (ViewGroup) main.getCurrentActivity().findViewById(R.id.nearbyListView);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (shoplistpullable) frame.getChildAt(i);
			}
		}
		// Returns null when no child is visible.
		return null;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = visibleList().getListView().getAdapter();
		for (int p = 0; p < adapter.getCount(); p++) {
			// Only ShopVO items count; any other kind of adapter item is skipped.
			if (adapter.getItem(p) instanceof ShopVO) {
				ShopVO shop = (ShopVO) adapter.getItem(p);
				names.add(shop.isseperator ? "-" : shop.name);
			}
		}
		return names;
	}

	@Test
	public void theAppStartsOnTheNearbyTabAndListsShopsNearTheFix() {
		AroundActivity around = start();
		// contentEquals compares the view's CharSequence without building a String.
		Host.await(() -> "上海市杨浦区控江路".contentEquals(((TextView) around.findViewById(R.id.location_addr)).getText()));
		// radio_button1 is the nearby tab, checked at start.
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked());
		// Online-order shops nearest first, then the phone-only ones after a separator; the
		// server's page holds six.
		assertEquals(List.of("老上海本帮菜", "川味小厨", "春风茶餐厅", "夜猫面馆", "-", "快乐便当", "街角奶茶"), names());
		// Destroyed, the tab no longer watches the app's location data.
		assertEquals(1, WhaleApplication.mGloableData.countObservers());
		// Destroying the tab activities must remove the tab's observer from mGloableData, so the
		// count goes from 1 to 0.
		main.getLocalActivityManager().dispatchDestroy(true);
		assertEquals(0, WhaleApplication.mGloableData.countObservers());
	}

	@Test
	public void withoutANetworkYesOpensTheWirelessSettings() {
		// The settings component is registered first so the started intent resolves to it.
		ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(settings);
		// A null active network makes the tab see no connection and show its dialog as soon as it
		// is created.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AroundActivity around = Robolectric.buildActivity(AroundActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings, shadowOf(around).getNextStartedActivity().getComponent());
	}

	@Test
	public void switchingTypeListsOnlyThatType() {
		AroundActivity around = start();
		// After the switch, another list becomes visible; only one shop of the tea type exists, so
		// the list holds just that one.
		around.findViewById(R.id.radio_shop_tea).performClick();
		Host.await(() -> !names().isEmpty());
		assertEquals(List.of("春风茶餐厅"), names());
	}

	@Test
	public void pullingUpLoadsTheNextPage() {
		start();
		shoplistpullable list = visibleList();
		ListView listView = list.getListView();
		// Selecting the last row brings the list to its bottom, where pulling up loads more.
		listView.setSelection(listView.getCount() - 1);
		// The first page's bounce ends on the frames a phone draws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View frame = (View) list.getParent();
		Canvas canvas = new Canvas(Bitmap.createBitmap(
				frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888));
		frame.draw(canvas);
		frame.draw(canvas);
		// All events share one timestamp; 20 moves of 20 px carry the finger from y 400 up to y 0.
		long t = SystemClock.uptimeMillis();
		float y = 400;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 0; i < 20; i++) {
			y -= 20;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		// The second page adds two online-order shops ahead of the separator: 6 shops plus 2, and
		// the "-" row, make 9 entries.
		Host.await(() -> names().size() == 9);
		assertEquals(List.of("老上海本帮菜", "川味小厨", "春风茶餐厅", "夜猫面馆", "川沙商务简餐", "莘庄家常菜", "-", "快乐便当", "街角奶茶"), names());
	}

	@Test
	public void pullingDownAsksForTheNextPageAndAFailureEndsTheLoading() {
		start();
		shoplistpullable list = visibleList();
		// A pull-down refresh also asks for the next page, so the list reaches 9 entries as with
		// pulling up.
		list.LaunchRefresh();
		Host.await(() -> names().size() == 9);
		TextView hint = (TextView) list.findViewById(R.id.pullwidget_hint_textview);
		System.setProperty("http.proxyPort", "1"); // the server is out of reach
		list.LaunchRefresh();
		// A failed request must still end the loading, which shows as the hint going back to 下拉刷新.
		Host.await(() -> "下拉刷新".contentEquals(hint.getText()));
		// Placed off its parent's left edge, the list still gets the widget's own width.
		list.layout(10, 0, 330, 480);
		// 330 − 10 = 320, the widget's own width.
		assertEquals(320, list.getListView().getWidth());
	}

	@Test
	public void savingAShopPutsItInFavourites() {
		AroundActivity around = start();
		// Shop 101 is removed first, so saving adds exactly one favourite.
		DbServiceInstance.getInstance(around).deleteShopById(101);
		ListView listView = visibleList().getListView();
		// The index after the header views is the first shop row (shop 101), built directly from
		// the adapter.
		View row = listView.getAdapter().getView(listView.getHeaderViewsCount(), null, listView);
		row.findViewById(R.id.ll_save).performClick();
		// The toast is the shop name followed by the collect_succed string.
		assertEquals("老上海本帮菜" + around.getString(R.string.collect_succed), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DbServiceInstance.getInstance(around).QueryFavorShopCount());
	}

	@Test
	public void anAdShowsAndOpensItsShop() {
		AroundActivity around = start();
		// The ad gallery sits inside the list's header, so it is looked up through the list view.
		Gallery gallery = (Gallery) visibleList().getListView().findViewById(R.id.imggallery);
		// Waits until the two ads have arrived.
		Host.await(() -> gallery.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, visibleList().getListView().findViewById(R.id.ll_root).getVisibility());
		gallery.performItemClick(gallery, 0, 0);
		Intent opened = shadowOf(around).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), opened.getComponent().getClassName());
		// Clicking item 0 opens the shop of one of the two ads, 101 or 103.
		assertTrue(List.of("101", "103").contains(opened.getStringExtra("sid")));
		// Off the screen, the strip stops turning every 6 s: nothing stays scheduled.
		main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // the GPS gives up at 90 s
		// Duration.ZERO means no task is left on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void aClosedServiceShowsThePanel() {
		// The service is closed before start, so the tab learns of it on loading.
		Host.server().setServiceOpen(false, "今天休息");
		AroundActivity around = start();
		View panel = around.findViewById(R.id.ll_servicerest);
		Host.await(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("今天休息", ((TextView) panel.findViewById(R.id.tvrestinfo)).getText().toString());
		// The closed service also clears the global in-service flag.
		assertFalse(GlobalStatus.m_isinservicetime);
	}

	@Test
	public void theOrderBadgeShowsTheUnprocessedCountAndTheSinaIdIsAssociated() {
		// The device id is set before registering, so the registered member is tied to that
		// device.
		WhaleApplication.mGloableData.devId = "badge-device";
		UserProfile member = BaseActivity.getApiService().registerUser("badge-device", "").data;
		// Two waiting orders for this member, made through the app's own client.
		for (int i = 0; i < 2; i++) {
			// Each submit goes out with the registered member set as the app's profile.
			WhaleApplication.mUserProfile = member;
			ShopDetailVO shop = BaseActivity.getApiService().getShop("021", "102").data;
			WhaleApplication.shoppingCart.setShop(shop);
			// One unit of the shop's first product fills the cart; the phone and address complete
			// the order.
			ProductVO product = shop.getProducts().get(0);
			product.amount = 1;
			WhaleApplication.shoppingCart.selectProd(product);
			WhaleApplication.shoppingCart.orderLinkTel = "13800000000";
			WhaleApplication.shoppingCart.orderSendAddr = "控江路1500号";
			BaseActivity.getApiService().submitOrder("021", WhaleApplication.shoppingCart, 31.28, 121.52);
		}
		// The app then starts with a blank profile; the badge must still show the two orders.
		WhaleApplication.mUserProfile = new UserProfile();
		// Sina auth info is set before start, so start sends an association for it.
		UMSnsService.setUserAuthinfo(UMSnsService.SHARE_TO.SINA, "sina-badge");
		main = Robolectric.buildActivity(main_activity.class).setup().get();
		// The badge is added next to ll_orderbadge inside the same parent, so it is found among
		// that parent's children.
		ViewGroup wrapper = (ViewGroup) main.findViewById(R.id.ll_orderbadge).getParent();
		BadgeView badge = null;
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			if (wrapper.getChildAt(i) instanceof BadgeView) {
				badge = (BadgeView) wrapper.getChildAt(i);
			}
		}
		// Copied to an effectively final local so the lambda can use it.
		BadgeView shown = badge;
		Host.await(() -> shown.getVisibility() == View.VISIBLE);
		assertEquals("2", shown.getText().toString());
		// The newest association must link the member's uid to the Sina id.
		Map<String, Object> association = Host.server().associations().get(Host.server().associations().size() - 1);
		assertEquals(member.uid, association.get("member_id"));
		assertEquals("sina-badge", association.get("pid"));
		// Cleared so that other tests do not send this association.
		UMSnsService.setUserAuthinfo(UMSnsService.SHARE_TO.SINA, null);
	}
}
