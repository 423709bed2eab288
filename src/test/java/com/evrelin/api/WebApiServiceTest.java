package com.evrelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evrelin.InitRunnable;
import com.evrelin.WhaleApplication;
import com.evrelin.api.impl.DefaultWebApiService;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.ProductVO;
import com.evrelin.entity.Response;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopNearByV0;
import com.evrelin.entity.UserProfile;
import com.evrelin.host.Host;
import com.evrelin.util.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The API client and its parser against the take-out stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebApiServiceTest {
	private final IWebApiService api = new DefaultWebApiService();

	@Before
	public void setUp() {
		Host.server();
	}

	@Test
	public void oneOrderLivesThroughTheClient() {
		Response<UserProfile> user = api.registerUser("api-test-device", "");
		assertFalse(user.hasError);
		// The profile goes into the app-wide field because the later client calls run as the app
		// would, after registration.
		WhaleApplication.mUserProfile = user.data;

		ShopDetailVO shop = api.getShop("021", "101").data;
		WhaleApplication.shoppingCart.setShop(shop);
		ProductVO product = shop.getProducts().get(0);
		// The amount set here is what the detail must report back below.
		product.amount = 2;
		WhaleApplication.shoppingCart.selectProd(product);
		WhaleApplication.shoppingCart.orderLinkMan = "张三";
		WhaleApplication.shoppingCart.orderLinkTel = "13800000000";
		WhaleApplication.shoppingCart.orderSendAddr = "控江路1500号";
		Response<String> submitted = api.submitOrder("021", WhaleApplication.shoppingCart, 31.28, 121.52);
		// The submit checks the Long code rather than hasError.
		assertEquals(Long.valueOf(200), submitted.code);

		// A newly registered user has only the order just submitted, so page 1 of size 10 holds
		// exactly one.
		List<CustOrderVO> orders = api.orderList(user.data.uid, 1, 10).data;
		assertEquals(1, orders.size());
		String id = String.valueOf(orders.get(0).getId());
		CustOrderVO detail = api.orderDetail(id).data;
		assertEquals("W", detail.getStatus());
		assertEquals(2, detail.getProducts().get(0).getAmount().intValue());

		assertFalse(api.cancelOrder(id, "不想要了").hasError);
		// A successful cancel moves the stored status from W to B.
		assertEquals("B", api.orderDetail(id).data.getStatus());
		// A cancelled order can't be cancelled again: the server's message comes back.
		Response<String> again = api.cancelOrder(id, "不想要了");
		assertTrue(again.hasError);
		assertEquals("当前订单状态不允许此操作", again.errorMsg);
	}

	@Test
	public void theInitThreadRegistersTheDeviceAndEnds() throws InterruptedException {
		// The profile is cleared, so the uid asserted below must have been set by the init thread.
		WhaleApplication.mUserProfile = null;
		Thread init = new Thread(new InitRunnable((WhaleApplication) RuntimeEnvironment.getApplication()));
		init.start();
		// The join waits at most 10 s; isAlive being false then shows the runnable ended on its
		// own.
		init.join(10000);
		assertFalse(init.isAlive());
		assertNotNull(WhaleApplication.mUserProfile.uid);
	}

	@Test
	public void anErrorCodeCarriesTheServersMessage() {
		Response<CustOrderVO> response = api.orderDetail("999999");
		assertTrue(response.hasError);
		assertEquals("订单不存在", response.errorMsg);
	}

	@Test
	public void aNetworkFailureIsReportedAsSuch() {
		// Port 1 makes the proxied connection fail; each setUp calls Host.server(), which calls
		// useAsProxy again.
		System.setProperty("http.proxyPort", "1");
		Response<ShopNearByV0> response = api.searchShop("021", 1, 10, 31.28, 121.52, "", "all", null, null);
		assertTrue(response.hasError);
		assertEquals("network error!", response.errorMsg);
	}

	@Test
	public void theParserRejectsARowWithoutItsRequiredKeys() {
		// The row has only id and name, so the parser gives up on the whole response and reports
		// parse json error.
		Response<ShopNearByV0> response = JSONUtil.convertStringForSearchShop(
				"{\"code\":\"200\",\"data\":{\"offset\":10,\"page\":1,\"return_cnt\":1,\"total_cnt\":1,"
						+ "\"rows\":[{\"id\":1,\"name\":\"x\"}]}}");
		assertEquals("parse json error", response.errorMsg);
	}

	@Test
	public void anOrderWithoutRemindsParses() {
		// The data has no reminds key, and the order still parses with its status.
		Response<CustOrderVO> response = JSONUtil.convertForOrderDetail(
				"{\"code\":\"200\",\"data\":{\"id\":7,\"status\":\"W\",\"products\":[]}}");
		assertEquals("W", response.data.getStatus());
	}
}
