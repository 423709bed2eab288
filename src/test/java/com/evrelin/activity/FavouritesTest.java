/*
 * Robolectric tests for the personal centre tab, the favourite shops page and the favourite
 * addresses pages. Each test drives the activities with clicks and checks both the views and the
 * records in the shared DataBaseService. clearFavourites runs before and after every test and
 * deletes each favourite shop and address it reads back, so every test starts from an empty
 * favourites store. Dialog listeners and list refreshes run from the main looper, so the press and
 * rows helpers idle it before anything is read. nextStarted takes started intents off a queue, so
 * a test must check them in the order the clicks were made.
 */
package com.evrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrelin.DbServiceInstance;
import com.evrelin.R;
import com.evrelin.entity.Address;
import com.evrelin.entity.ShopVO;
import com.evrelin.host.Host;
import com.evrelin.service.DataBaseService;
import com.feedback.UMFeedbackService;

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

/** Person centre, favourite shops and favourite addresses. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	/**
	 * Set by clearFavourites before every test; the tests and the shops/addresses helpers all go
	 * through it.
	 */
	private DataBaseService db;

	@Before
	@After // the DB outlives the test
	public void clearFavourites() {
		// Assigning the field here means it is ready before any test body or helper uses it.
		db = DbServiceInstance.getInstance(RuntimeEnvironment.getApplication());
		// Every id the query returns is deleted, so favourites left behind by other test classes
		// in the same JVM are removed too.
		for (ShopVO shop : shops()) {
			db.deleteShopById(shop.id);
		}
		for (Address address : addresses()) {
			// m_id is narrowed to an int for the delete call.
			db.DeleteAddressById((int) address.m_id);
		}
	}

	@Test
	public void centreShowsCountsAndOpensEachPage() {
		// Host.server() is called before main_activity is built, as the other tests that start
		// main_activity do.
		Host.server();
		favouriteShop(101, "老上海本帮菜");
		db.AddFavorAddress("张三", "13800000000", "控江路1500号", "", "");
		db.AddFavorAddress("李四", "13900000000", "黄兴路2000号", "", "");
		// setup() carries the activity through create, start and resume; radio_button3 then
		// switches the hosted tab.
		ActivityController<main_activity> main = Robolectric.buildActivity(main_activity.class).setup();
		main.get().findViewById(R.id.radio_button3).performClick();
		// The tab's views belong to the hosted activity, not to main_activity, so lookups go
		// through getCurrentActivity().
		Activity centre = main.get().getCurrentActivity();
		// One shop and two addresses were added above, so the two counts read "1" and "2"; joining
		// them checks both in one assertion.
		assertEquals("1 2", text(centre, R.id.tv_shopcount) + " " + text(centre, R.id.tv_addresscount));

		centre.findViewById(R.id.ll_myshop).performClick();
		// Each click queues one started intent, and nextStarted takes them off in click order.
		assertEquals(MyFavorShopActivity.class.getName(), nextStarted().getComponent().getClassName());
		centre.findViewById(R.id.ll_myaddress).performClick();
		assertEquals(MyFavorAddressActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The feedback entry starts no intent that is checked here, so it is counted through
		// UMFeedbackService.getOpenCount before and after the click.
		int feedbacks = UMFeedbackService.getOpenCount();
		centre.findViewById(R.id.ll_myfeedback).performClick();
		assertEquals(feedbacks + 1, UMFeedbackService.getOpenCount());
		centre.findViewById(R.id.back).performClick();
		assertEquals(AroundActivity.class.getName(), nextStarted().getComponent().getClassName());

		db.deleteShopById(101); // back from the favourites page: the counts are read again
		// Pausing and resuming main_activity runs the resume path again; with shop 101 deleted,
		// the shop count drops from 1 to 0.
		main.pause().resume();
		assertEquals("0", text(centre, R.id.tv_shopcount));
	}

	@Test
	public void favouriteShopsListDeleteAfterConfirmAndOpenMenu() {
		favouriteShop(101, "老上海本帮菜");
		favouriteShop(102, "川味小厨");
		MyFavorShopActivity page = Robolectric.buildActivity(MyFavorShopActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		// rows idles the main looper first, so the adapter's rows exist before getChildAt is
		// called.
		ListView list = rows(page);
		// The rows follow insertion order: 101 first, then 102.
		assertEquals("老上海本帮菜", text(list.getChildAt(0), R.id.shopName));
		assertEquals("川味小厨", text(list.getChildAt(1), R.id.shopName));

		list.getChildAt(0).performLongClick(); // context menu: 删除
		// Item 0 of the context menu brings up the confirm dialog that press answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The negative button must leave both favourites; the positive button on the second try
		// removes row 0, which is shop 101.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, db.QueryFavorShopCount());
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, db.QueryFavorShopCount());
		// Fetched again so the looper is idled and the list shows the rebuilt adapter.
		list = rows(page);
		assertEquals(1, list.getChildCount());

		// Only shop 102 is left, so the menu intent carries sid "102" as a string together with
		// its name.
		shadowOf(list).performItemClick(0);
		Intent menu = nextStarted();
		assertEquals(ShopActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("102 川味小厨", menu.getStringExtra("sid") + " " + menu.getStringExtra("name"));
	}

	@Test
	public void favouriteAddressesAddModifyAndDeleteAfterConfirm() {
		// The controller is kept so that pause().resume() can make the page read the addresses
		// again after each form.
		ActivityController<MyFavorAddressActivity> controller = Robolectric.buildActivity(MyFavorAddressActivity.class).setup();
		MyFavorAddressActivity page = controller.get();
		// The form is built from the intent that the addaddress click started, so it opens in the
		// mode that intent sets.
		page.findViewById(R.id.addaddress).performClick();
		submitForm(nextStarted(), "张三", "13800000000", "控江路1500号");
		assertEquals("地址添加成功", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		// The new address appears only after the resume above, because the page reads the list
		// again on resume.
		View row = rows(page).getChildAt(0);
		assertEquals("张三 13800000000 控江路1500号", text(row, R.id.tvlinkpeople) + " " + text(row, R.id.tvlinkphone)
				+ " " + text(row, R.id.tvlinkaddress));

		// The edit intent carries the row's values, so a form built from it shows the old name
		// "张三" already filled in.
		row.findViewById(R.id.btedit).performClick();
		Intent edit = nextStarted();
		assertEquals("张三", ((EditText) Robolectric.buildActivity(addmodifyaddressActivity.class, edit).setup().get()
				.findViewById(R.id.edit_linkname)).getText().toString());
		// Submitting through the edit intent changes the existing record instead of adding one, so
		// addresses().get(0) now holds the new phone.
		submitForm(edit, "李四", "13900000000", "黄兴路2000号");
		assertEquals("地址修改成功", ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		assertEquals("李四", text(rows(page).getChildAt(0), R.id.tvlinkpeople));
		assertEquals("13900000000", addresses().get(0).m_LinkPhone);

		// The delete button asks first; only the positive answer removes both the row and the
		// stored record.
		rows(page).getChildAt(0).findViewById(R.id.btdelete).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, rows(page).getChildCount());
		assertEquals(0, db.QueryFavorAddressCount());
	}

	@Test
	public void addressFormChecksNamePhoneAndAddress() {
		db.AddFavorAddress("张三", "13800000000", "控江路1500号", "", "");
		// A modify intent built by hand with the extras keys the form reads; the id is taken from
		// the single stored record.
		Intent modify = new Intent().putExtra("name", "张三").putExtra("address", "控江路1500号").putExtra("phone", "13800000000")
				.putExtra("type", "modify").putExtra("id", (int) addresses().get(0).m_id);
		// The add intent has empty fields and id -1.
		Intent add = new Intent().putExtra("name", "").putExtra("address", "").putExtra("phone", "").putExtra("type", "add")
				.putExtra("id", -1);
		// Each row is name, phone, address and the expected toast. Exactly one field is bad in
		// each row, so the toast names that field; "12345" is a phone number in the wrong format.
		String[][] bad = { { "", "13900000000", "黄兴路2000号", "请填写联系人" }, { "李四", "", "黄兴路2000号", "请填写联系电话" },
				{ "李四", "12345", "黄兴路2000号", "电话号码格式不正确" }, { "李四", "13900000000", "", "请填写送餐地址" } };
		for (Intent form : new Intent[] { add, modify }) {
			for (String[] input : bad) {
				// A refused form must stay open; the expected toast doubles as the assertion
				// message.
				assertFalse(input[3], submitForm(form, input[0], input[1], input[2]).isFinishing());
				assertEquals(input[3], ShadowToast.getTextOfLatestToast());
			}
		}
		// After all eight refused submits, both add and modify, only the seeded record remains and
		// it is unchanged.
		assertEquals(1, addresses().size());
		assertEquals("张三", addresses().get(0).m_LinkPerson);
	}

	/**
	 * Builds a fresh form from the intent on every call, fills the three fields and presses
	 * confirm. It returns the activity so callers can check isFinishing; it does not idle the
	 * looper.
	 */
	private static addmodifyaddressActivity submitForm(Intent intent, String name, String phone, String address) {
		addmodifyaddressActivity form = Robolectric.buildActivity(addmodifyaddressActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.edit_linkname)).setText(name);
		((EditText) form.findViewById(R.id.edit_linkphone)).setText(phone);
		((EditText) form.findViewById(R.id.edit_linkaddress)).setText(address);
		form.findViewById(R.id.bt_confirm).performClick();
		return form;
	}

	/**
	 * Only the id and the name vary between shops; the location, start sum, scope and send fee are
	 * fixed values that the shop record needs.
	 */
	private void favouriteShop(long id, String name) {
		ShopVO shop = new ShopVO();
		shop.setId(id);
		shop.setName(name);
		shop.setLatitude(31.28f);
		shop.setLongtitude(121.52f);
		shop.setStartSum(20);
		shop.setScope(2);
		shop.setSendFee("5");
		db.AddFavorShop(shop);
	}

	/**
	 * QueryFavorShop fills the list it is given rather than returning one.
	 */
	private List<ShopVO> shops() {
		List<ShopVO> shops = new ArrayList<ShopVO>();
		db.QueryFavorShop(shops);
		return shops;
	}

	private List<Address> addresses() {
		List<Address> addresses = new ArrayList<Address>();
		db.QueryFavorAddress(addresses);
		return addresses;
	}

	/** Presses a button of the confirm dialog; its listener runs from the main looper. */
	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Both favourites pages use the listShopView id for their list.
	 */
	private static ListView rows(Activity page) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) page.findViewById(R.id.listShopView);
	}

	/**
	 * Each call removes the intent it returns, and returns null once no started intent is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Searches from the decor view so both overloads share the same lookup.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		// The cast assumes the id belongs to a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
