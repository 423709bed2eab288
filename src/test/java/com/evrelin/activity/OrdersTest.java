package com.evrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.api.WebApiUrlConfig;
import com.evrelin.host.Host;
import com.evrelin.stubs.TakeoutServer;
import com.evrelin.util.NetworkUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My orders and order detail against the take-out stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private TakeoutServer server;
	private String uid;

	@Before
	public void setUp() {
		server = Host.server();
		// resetFlags runs here as well as after the test, so a flag left behind by an earlier test
		// class is cleared before this one starts.
		resetFlags();
		WhaleApplication.mGloableData.devId = "orders-" + System.nanoTime(); // a member of its own
		BaseActivity.checkUserRegister();
		// The uid is read only after the registration call; order() posts it as member_id, so
		// every order in the test belongs to this member.
		uid = WhaleApplication.mUserProfile.uid;
	}

	@After // these outlive the test
	public void resetFlags() {
		WhaleApplication.allowedRemindTime = null;
		GlobalStatus.m_needorderlistberefresh = false;
	}

	@Test
	public void ordersSortIntoBucketsSwitchByRadioAndRefresh() throws Exception {
		// Four orders, one per status, placed oldest to newest as W, D, C, B.
		long w = order("W"), d = order("D"), c = order("C"), b = order("B");
		ActivityController<main_activity> main = Robolectric.buildActivity(main_activity.class).setup();
		main.newIntent(new Intent().putExtra("tabtoswitch", "myorder")); // what a submit sends
		// With the myorder tab switched to, the main activity's current activity is the orders tab
		// child.
		MyOrderActivity orders = (MyOrderActivity) main.get().getCurrentActivity();
		ListView list = (ListView) orders.findViewById(R.id.orderListView);
		// The badge is the second child of the parent of ll_orderbadge, not a view with its own
		// id.
		TextView badge = (TextView) ((ViewGroup) main.get().findViewById(R.id.ll_orderbadge).getParent()).getChildAt(1);
		// The in-process bucket holds W and D, newest first, so d comes before w, and the badge
		// counts those two.
		Host.await(() -> ids(list).equals(List.of(d, w)) && "2".contentEquals(badge.getText()));
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Sent again while on the in-process bucket: the emptied list is rebound, not left stale.
		main.newIntent(new Intent().putExtra("tabtoswitch", "myorder"));
		// The count is checked before the looper runs, so it shows the list emptied at once.
		assertEquals(0, list.getCount());
		Host.await(() -> ids(list).equals(List.of(d, w)));

		// These asserts do not await, so switching the radio must filter the orders already loaded
		// rather than fetch again: succeed holds only C and failed holds only B.
		orders.findViewById(R.id.radio_succeed).performClick();
		assertEquals(List.of(c), ids(list));
		orders.findViewById(R.id.radio_failed).performClick();
		assertEquals(List.of(b), ids(list));

		orders.findViewById(R.id.radio_inprocess).performClick();
		// An order placed after loading is seen only after the refresh click; N joins the
		// in-process bucket as the newest, and the badge becomes 3.
		long n = order("N");
		orders.findViewById(R.id.ll_refresh).performClick();
		Host.await(() -> ids(list).equals(List.of(n, d, w)) && "3".contentEquals(badge.getText()));
	}

	@Test
	public void detailShowsOrderRemindsOncePerFiveMinutesAndCancelsWithReason() throws Exception {
		long id = order("W");
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.orderListView);
		Host.await(() -> ids(list).equals(List.of(id)));
		shadowOf(list).performItemClick(0);
		// The detail activity is built from the intent the list click started, so it gets whatever
		// extras the list put there.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(orders).getNextStartedActivity()).setup().get();
		awaitStatus(detail, "待受理");

		TableLayout products = (TableLayout) detail.findViewById(R.id.prodItemTableLayout);
		// One table row per product line that order() placed.
		assertEquals(2, products.getChildCount());
		View first = products.getChildAt(0);
		// The first line reads 2 x 32.0 = 64.0.
		assertEquals("糖醋小排 2 ￥64.0", text(first, R.id.prod_title_tv) + " " + text(first, R.id.prod_amount_tv)
				+ " " + text(first, R.id.prod_price_tv));
		// The total is the two lines summed: 64.0 + 12.0 = 76.0.
		assertEquals("￥76.0", text(detail.getWindow().getDecorView(), R.id.order_totalprice));

		TableLayout bubbles = (TableLayout) detail.findViewById(R.id.RemindRecordTableLayout);
		detail.findViewById(R.id.remind_bt).performClick();
		// The first remind adds one bubble, whose text is system.
		Host.await(() -> bubbles.getChildCount() == 1);
		assertEquals("system", text(bubbles.getChildAt(0), R.id.messagedetail_row_text));
		detail.findViewById(R.id.remind_bt).performClick();
		// A second remind within five minutes is refused on the device with a toast, and the
		// server still holds one remind.
		assertEquals("5分钟内只能催单一次", ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored(id).getJSONArray("reminds").length());
		server.replyToRemind(id, "已出发，马上送到");
		// The shop's reply shows only on a newly opened detail, as the second bubble after the
		// system one.
		TableLayout again = (TableLayout) open(id, "待受理").findViewById(R.id.RemindRecordTableLayout);
		assertEquals("已出发，马上送到", text(again.getChildAt(1), R.id.messagedetail_row_text));

		detail.findViewById(R.id.cancel_bt).performClick();
		// Item 2 of the cancel dialog is the reason stored below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		awaitStatus(detail, "已取消");
		assertEquals("B", stored(id).getString("status"));
		assertEquals("改主意了，换家餐厅或餐品", stored(id).getString("cancel_reason"));
		// A cancelled order shows none of the three buttons.
		assertEquals("", shownButtons(detail));
		assertTrue(GlobalStatus.m_needorderlistberefresh);
	}

	@Test
	public void buttonsFollowStatusCompleteInDAndRefusalsSayWhy() throws Exception {
		long id = order("W");
		// Each row gives the status code, the label the detail shows for it, and the buttons
		// expected in confirm, cancel, remind order.
		String[][] rules = { { "W", "待受理", "cancel remind" }, { "N", "待通知商家", "cancel remind" },
				{ "D", "商家备餐中", "confirm remind" }, { "S", "商家配送中", "" }, { "C", "完成", "" }, { "B", "已取消", "" } };
		for (String[] rule : rules) {
			server.setOrderStatus(id, rule[0]);
			// The status code is the assert message, so a failure names the row.
			assertEquals(rule[0], rule[2], shownButtons(open(id, rule[1])));
		}

		server.setOrderStatus(id, "D");
		OrderDetailActivity detail = open(id, "商家备餐中");
		detail.findViewById(R.id.confirm_bt).performClick();
		// Confirming an order in D moves it to C.
		awaitStatus(detail, "完成");
		assertEquals("C", stored(id).getString("status"));
		assertEquals("", shownButtons(detail));
		assertTrue(GlobalStatus.m_needorderlistberefresh);

		long other = order("W");
		detail = open(other, "待受理");
		server.setOrderStatus(other, "C"); // the shop moved on meanwhile
		detail.findViewById(R.id.cancel_bt).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The toast joins the app's failure prefix to the server's refusal message with no
		// separator.
		Host.await(() -> "取消订单失败当前订单状态不允许此操作".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens the detail by coId the way the list does and returns it only once its status label has
	 * loaded.
	 */
	private OrderDetailActivity open(long id, String status) {
		Intent intent = new Intent().putExtra("coId", String.valueOf(id));
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		awaitStatus(detail, status);
		return detail;
	}

	private static void awaitStatus(OrderDetailActivity detail, String status) {
		TextView tv = (TextView) detail.findViewById(R.id.status_tv);
		Host.await(() -> status.contentEquals(tv.getText()));
	}

	/**
	 * Joins the names of the visible buttons with spaces in the fixed order confirm, cancel,
	 * remind; it returns the empty string when none is visible.
	 */
	private static String shownButtons(OrderDetailActivity detail) {
		String shown = "";
		String[] names = { "confirm", "cancel", "remind" };
		int[] buttons = { R.id.confirm_bt, R.id.cancel_bt, R.id.remind_bt };
		for (int i = 0; i < buttons.length; i++) {
			if (detail.findViewById(buttons[i]).getVisibility() == View.VISIBLE) {
				shown += (shown.isEmpty() ? "" : " ") + names[i];
			}
		}
		return shown;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns an empty list while the ListView has no adapter yet, so awaits can poll it before
	 * the first load.
	 */
	private static List<Long> ids(ListView list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ids.add(list.getAdapter().getItemId(i));
		}
		return ids;
	}

	/** Places an order for this member at 老上海本帮菜 (2 x 糖醋小排, 1 x 葱油拌面) and puts it in the status. */
	private long order(String status) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("service", "submitorder");
		p.put("member_id", uid);
		p.put("shop_id", "101");
		p.put("link_name", "张三");
		p.put("link_tel", "13800000000");
		p.put("address", "控江路1500号");
		p.put("price", "76.0");
		// Items are separated by ||; the first is 2 at 32.0 for 64.0, the second 1 at 12.0, and
		// together they make the 76.0 price.
		p.put("products", "10102,32.0,2,64.0,32.0||10103,12.0,1,12.0,12.0");
		// The reply's data is the order's co_nbr, not its id, so the id is found by matching the
		// stored orders.
		String coNbr = new JSONObject(NetworkUtil.post(WebApiUrlConfig.API_URL + "/open/v2/order.do", p)).getString("data");
		for (JSONObject o : server.orders()) {
			if (o.getString("co_nbr").equals(coNbr)) {
				server.setOrderStatus(o.getLong("id"), status);
				return o.getLong("id");
			}
		}
		throw new AssertionError("order not stored: " + coNbr);
	}

	/**
	 * Fails the test rather than returning null when the server has no such id.
	 */
	private JSONObject stored(long id) throws Exception {
		for (JSONObject o : server.orders()) {
			if (o.getLong("id") == id) {
				return o;
			}
		}
		throw new AssertionError("no order " + id);
	}
}
