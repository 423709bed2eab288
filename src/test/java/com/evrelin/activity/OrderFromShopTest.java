/*
 * Robolectric tests of ordering from a shop: the ShopActivity menu, ShopDetailActivity,
 * ConfirmActivity and SubmitActivity. The helpers chain openMenuController, openConfirm, toSubmit
 * and fill, each starting from the intent the previous screen started, while
 * WhaleApplication.shoppingCart carries the picked dishes between screens. Dialog callbacks and
 * list updates run from the main looper, so tap and confirmDialog idle it after each click.
 * restore undoes what these tests change in shared state: the service state, the global in-service
 * flag, the favourite shop 101 and the addresses they saved.
 */
package com.evrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.GlobalStatus;
import com.evrelin.R;
import com.evrelin.WhaleApplication;
import com.evrelin.entity.Address;
import com.evrelin.entity.ShopVO;
import com.evrelin.host.Host;
import com.evrelin.service.DataBaseService;
import com.umeng.api.sns.UMSnsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A shop's menu, its detail, confirm and submit, against the take-out stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderFromShopTest {

	@Before
	public void setUp() {
		Host.server();
	}

	@After
	public void restore() {
		// The closed-service test turns off both the server's service and
		// GlobalStatus.m_isinservicetime, so both are turned back on here.
		Host.server().setServiceOpen(true, "");
		GlobalStatus.m_isinservicetime = true;
		// the JVM keeps one database: take away the favourites these tests added
		DataBaseService db = DbServiceInstance.getInstance(RuntimeEnvironment.getApplication());
		// The detail test saves shop 101 as a favourite.
		db.deleteShopById(101);
		List<Address> saved = new ArrayList<Address>();
		db.QueryFavorAddress(saved);
		for (Address a : saved) {
			// Matches 13800138000 and 13900139000, the phones the submit tests save; 13800000000
			// fails the pattern, so those addresses are kept.
			if (a.m_LinkPhone.matches("13[89]0013.*")) {
				db.DeleteAddressById((int) a.m_id);
			}
		}
	}

	@Test
	public void menuPicksProductsByCategoryAndOpensConfirmAndDetail() {
		// The controller is kept so the menu can be paused while confirm is open and resumed
		// after.
		ActivityController<ShopActivity> controller = openMenuController(101, "老上海本帮菜");
		ShopActivity menu = controller.get();
		// Tapping the row's base expands it, showing the llexpand part with the count buttons.
		tap(menu, "红烧肉", R.id.llbase, 1);
		assertEquals(View.VISIBLE, row(menu, "红烧肉").findViewById(R.id.llexpand).getVisibility());
		tap(menu, "红烧肉", R.id.bt_inccount, 2);
		tap(menu, "葱油拌面", R.id.bt_inccount, 1);
		// 2 × 30.4 for 红烧肉 plus 12 for 葱油拌面 gives 3 portions and ￥72.8.
		assertEquals("3份(￥72.8)", text(menu, R.id.tvtotalprice));
		menu.findViewById(R.id.next_step).performClick();
		Intent toConfirm = shadowOf(menu).getNextStartedActivity();
		assertEquals(ConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
		// back from confirm, where a dish was deleted, the label and the rows follow the cart
		controller.pause();
		ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, toConfirm).setup().get();
		// Taking 葱油拌面 from 1 to 0 asks before it is removed, and confirmDialog answers yes.
		tap(confirm, "葱油拌面", R.id.prod_number_minus_btn, 1);
		confirmDialog();
		// On resume the menu reads the cart again: 2 × 30.4 = 60.8, and the removed dish's row
		// shows 0.
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2份(￥60.8)", text(menu, R.id.tvtotalprice));
		assertEquals("0", text(row(menu, "葱油拌面"), R.id.tv_count));
		// The shop view button passes the shop id as a string extra.
		menu.findViewById(R.id.view_shop_bt).performClick();
		assertEquals("101", shadowOf(menu).getNextStartedActivity().getStringExtra("shopId"));
		ListView list = (ListView) menu.findViewById(R.id.shopProdListView);
		menu.findViewById(R.id.LL_Catalog).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 主食
		assertEquals(2, list.getAdapter().getCount());
		menu.findViewById(R.id.LL_Catalog).performClick();
		// Item 0 is all categories: all 5 products are back and the label resets.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("全部分类", text(menu, R.id.tv_class));
	}

	@Test
	public void menuRefusesClosedShopEmptyCartSmallSumAndSmallCount() {
		ShopActivity closed = openMenu(105, "夜猫面馆");
		// Only the toast from the next_step click is checked.
		ShadowToast.reset(); // the menu warned on loading already
		closed.findViewById(R.id.next_step).performClick();
		assertEquals("店铺不在营业时间", ShadowToast.getTextOfLatestToast());
		ShopActivity menu = openMenu(101, "老上海本帮菜");
		// With nothing picked, the empty cart is refused first.
		menu.findViewById(R.id.next_step).performClick();
		assertEquals("请至少选择一个菜品", ShadowToast.getTextOfLatestToast());
		// 葱油拌面 alone is 12, below the 30.0 start sum.
		tap(menu, "葱油拌面", R.id.bt_inccount, 1);
		menu.findViewById(R.id.next_step).performClick();
		assertEquals("未达到起送金额:￥30.0元哦", ShadowToast.getTextOfLatestToast());
		tap(menu, "葱油拌面", R.id.bt_deccount, 1);
		assertEquals("0份(￥0.0)", text(menu, R.id.tvtotalprice));
		// One 红烧肉 at 30.4 passes the sum but falls short of the 2-portion minimum.
		tap(menu, "红烧肉", R.id.bt_inccount, 1);
		menu.findViewById(R.id.next_step).performClick();
		assertEquals("未达到起送份数:2份哦", ShadowToast.getTextOfLatestToast());
		// None of the refusals started confirm.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void detailShowsTheShopCollectsSharesDialsAndOrders() {
		Intent intent = new Intent().putExtra("shopId", "101").putExtra("shopName", "老上海本帮菜");
		ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		// The detail loads after setup, so the test waits for the address to be filled.
		Host.await(() -> text(detail, R.id.shop_detail_addr_tv).length() > 0);
		assertEquals("上海市杨浦区控江路1520号", text(detail, R.id.shop_detail_addr_tv));
		detail.findViewById(R.id.shop_collect_bt).performClick();
		// Collecting writes shop 101 into the favourites database, which is checked next.
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		List<ShopVO> favourites = new ArrayList<ShopVO>();
		DbServiceInstance.getInstance(detail).QueryFavorShop(favourites);
		assertTrue(favourites.stream().anyMatch(s -> s.id == 101L));
		detail.findViewById(R.id.bt_share_shop).performClick();
		assertTrue(UMSnsService.getLastSharedContent().contains("老上海本帮菜"));
		detail.findViewById(R.id.shop_detail_tel_tv).performClick();
		// Tapping the phone starts a dial intent with a tel: URI.
		assertEquals("tel:021-65010101", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.shop_detail_order_bt).performClick();
		// The order button opens the menu with the shop id as "sid".
		assertEquals("101", shadowOf(detail).getNextStartedActivity().getStringExtra("sid"));
	}

	@Test
	public void confirmShowsCartWithSendFeeChangesAmountsAndDinersKeepsRemark() {
		ActivityController<ConfirmActivity> controller = openConfirm();
		ConfirmActivity confirm = controller.get();
		assertEquals("￥77.8", text(confirm, R.id.total_sum)); // 30.4 x 2 + 12 + send fee 5
		assertEquals("(含外送费5.0￥)", text(confirm, R.id.total_sum_remark));
		// One more 红烧肉: 3 × 30.4 + 12 + 5 = 108.2.
		tap(confirm, "红烧肉", R.id.prod_number_plus_btn, 1);
		assertEquals("￥108.2", text(confirm, R.id.total_sum));
		// Removing 葱油拌面 after confirming leaves 3 × 30.4 + 5 = 96.2.
		tap(confirm, "葱油拌面", R.id.prod_number_minus_btn, 1);
		confirmDialog();
		assertEquals(2, ((ListView) confirm.findViewById(R.id.confirmListView)).getAdapter().getCount()); // + remark
		assertEquals("3份 ￥96.2", text(confirm, R.id.total_amount) + " " + text(confirm, R.id.total_sum));
		// Two plus and one minus end at 2, so the diner count starts at 1.
		confirm.findViewById(R.id.number_plus_btn).performClick();
		confirm.findViewById(R.id.number_plus_btn).performClick();
		confirm.findViewById(R.id.number_minus_btn).performClick();
		assertEquals("2", text(confirm, R.id.dinner_number));
		EditText remark = (EditText) confirm.findViewById(R.id.order_remark);
		remark.setText("少放糖");
		// The remark typed in must survive a pause and resume.
		controller.pause().resume();
		assertEquals("少放糖", remark.getText().toString());
		assertEquals(SubmitActivity.class.getName(), toSubmit(confirm).getComponent().getClassName());
		// Going on to submit copies the remark into the cart.
		assertEquals("少放糖", WhaleApplication.shoppingCart.remark);
	}

	@Test
	public void submitChecksPhoneAndAddressThenSubmitsClearsCartAndOpensMyOrders() throws Exception {
		SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, toSubmit(openConfirm().get())).setup().get();
		// A name made unique with nanoTime picks this test's order and saved address out of
		// earlier ones.
		String man = "顾客" + System.nanoTime();
		fill(submit, man, "12345", "控江路1500号");
		assertEquals("电话号码格式不正确", ShadowToast.getTextOfLatestToast());
		fill(submit, man, "17700138000", "杨浦区1500号"); // a 177 number is a mobile number too
		assertEquals("地址中要包含路名哦，如 XX路", ShadowToast.getTextOfLatestToast());
		fill(submit, man, "13800138000", "杨浦区控江路");
		assertEquals("地址中要包含门牌号哦，如 XX号", ShadowToast.getTextOfLatestToast());
		// The time picker shows a date dialog, then a time dialog; each is answered with the
		// positive button.
		submit.findViewById(R.id.time_select).performClick();
		confirmDialog(); // date
		confirmDialog(); // time
		String sendTime = text(submit, R.id.order_send_time);
		// The picked time is shown as yyyy-MM-dd HH:mm.
		assertTrue(sendTime, sendTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		fill(submit, man, "13800138000", "杨浦区控江路1500号");
		// The valid form asks for confirmation; the submit then runs in the background, so the
		// test waits for the started intent.
		confirmDialog();
		Host.await(() -> shadowOf(submit).peekNextStartedActivity() != null);
		Intent main = shadowOf(submit).getNextStartedActivity();
		assertEquals(main_activity.class.getName(), main.getComponent().getClassName());
		// After submitting, main_activity is opened on its my-orders tab and the cart is emptied.
		assertEquals("myorder", main.getStringExtra("tabtoswitch"));
		assertTrue(WhaleApplication.shoppingCart.isEmpty());
		List<JSONObject> orders = Host.server().orders();
		// The newest order the server received must carry this test's name and send time.
		JSONObject order = orders.get(orders.size() - 1);
		assertEquals(man, order.getString("link_man"));
		assertEquals(sendTime, order.getString("sendTime"));
		List<Address> saved = new ArrayList<Address>();
		DbServiceInstance.getInstance(submit).QueryFavorAddress(saved);
		// A successful submit also saves the address to favourites.
		assertTrue(saved.stream().anyMatch(a -> man.equals(a.m_LinkPerson)));
	}

	@Test
	public void closedServiceAnswers403SaysSoAndConfirmTurnsToDialingTheShop() {
		ConfirmActivity confirm = openConfirm().get();
		Intent toSubmit = toSubmit(confirm);
		SubmitActivity submit = Robolectric.buildActivity(SubmitActivity.class, toSubmit).setup().get();
		// The service is closed only after the submit screen is open, so the refusal comes when
		// the order is submitted.
		Host.server().setServiceOpen(false, "休息中");
		fill(submit, "王五", "13900139000", "黄兴路2000号");
		confirmDialog();
		// Waits until the refusal has cleared the global flag and shown the 不在服务时间 dialog.
		Host.await(() -> !GlobalStatus.m_isinservicetime
				&& "不在服务时间".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals("现在不在在线订餐服务时间，您可以直接拨打商家电话订餐。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirmDialog();
		// Confirming the dialog sets RESULT_OK on the submit screen.
		assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
		// The result is delivered to confirm by hand; that result makes the dial-shop view appear.
		shadowOf(confirm).receiveResult(toSubmit, Activity.RESULT_OK, shadowOf(submit).getResultIntent());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.dial_shop_t).getVisibility());
		// The click count is taken first, so the entry at that index is the one this dial sent.
		int clicks = Host.server().clicks().size();
		confirm.findViewById(R.id.dial_shop_t).performClick();
		assertEquals("tel:021-65010101", shadowOf(confirm).getNextStartedActivity().getDataString());
		Host.await(() -> Host.server().clicks().size() > clicks);
		assertEquals("dialorder", Host.server().clicks().get(clicks).get("type"));
		// the address saved before the refused submit fills the next form; the picker lists it
		SubmitActivity again = Robolectric.buildActivity(SubmitActivity.class, toSubmit).setup().get();
		assertEquals("黄兴路2000号", text(again, R.id.order_send_addr));
		// fill also presses next_step; the fields are emptied before the picker fills them again.
		fill(again, "", "", "");
		again.findViewById(R.id.bt_select_exist).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker item's text is name/address, matching what it fills into the two fields.
		String first = shadowOf(picker).getItems()[0].toString();
		shadowOf(picker).clickOnItem(0);
		assertEquals(first, text(again, R.id.order_link_man) + "/" + text(again, R.id.order_send_addr));
	}

	/** Opens the menu with the extras a shop row of the nearby tab sends. */
	private static ShopActivity openMenu(long sid, String name) {
		return openMenuController(sid, name).get();
	}

	private static ActivityController<ShopActivity> openMenuController(long sid, String name) {
		// The extras mirror those a nearby shop row sends: sid as a string, with an empty address
		// and "0" coordinates.
		Intent intent = new Intent().putExtra("name", name).putExtra("sid", String.valueOf(sid))
				.putExtra("sAddress", "").putExtra("slatitude", "0").putExtra("slotitude", "0");
		ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
		// The menu loads its products after setup, so the helper waits until the list has rows.
		Host.await(() -> ((ListView) controller.get().findViewById(R.id.shopProdListView)).getChildCount() > 0);
		return controller;
	}

	/** Shop 101 with 红烧肉 x2 and 葱油拌面 x1 picked on its menu, then its confirm screen. */
	private static ActivityController<ConfirmActivity> openConfirm() {
		ShopActivity menu = openMenu(101, "老上海本帮菜");
		tap(menu, "红烧肉", R.id.bt_inccount, 2);
		tap(menu, "葱油拌面", R.id.bt_inccount, 1);
		menu.findViewById(R.id.next_step).performClick();
		ActivityController<ConfirmActivity> controller = Robolectric.buildActivity(ConfirmActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		// Idled so the confirm list has its rows before taps look for them.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static Intent toSubmit(ConfirmActivity confirm) {
		confirm.findViewById(R.id.next_step_bt).performClick();
		// Returns the submit intent, or null if confirm started nothing.
		return shadowOf(confirm).getNextStartedActivity();
	}

	private static void fill(SubmitActivity submit, String man, String tel, String addr) {
		((EditText) submit.findViewById(R.id.order_link_man)).setText(man);
		((EditText) submit.findViewById(R.id.order_link_tel)).setText(tel);
		((EditText) submit.findViewById(R.id.order_send_addr)).setText(addr);
		// Each fill presses next_step, so every call is a submit attempt.
		submit.findViewById(R.id.next_step).performClick();
	}

	/** The positive button of the latest dialog; dialogs call back through the main looper. */
	private static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity activity, String product, int viewId, int times) {
		for (int i = 0; i < times; i++) {
			// The row is looked up again on every tap, because a click can rebuild the list's
			// rows.
			row(activity, product).findViewById(viewId).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The list row showing the product, on the menu or the confirm screen. */
	private static View row(Activity activity, String product) {
		boolean menu = activity instanceof ShopActivity;
		ListView list = (ListView) activity.findViewById(menu ? R.id.shopProdListView : R.id.confirmListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The name view's id differs between the two screens; rows without it, such as the
			// remark row, are skipped by the null check.
			TextView name = (TextView) list.getChildAt(i).findViewById(menu ? R.id.foodname : R.id.shopName);
			if (name != null && product.contentEquals(name.getText())) {
				return list.getChildAt(i);
			}
		}
		// Fails the test when no shown row has that product.
		throw new AssertionError("no row " + product);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
