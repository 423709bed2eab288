/*
 * Runs the DataBaseService from DbServiceInstance inside a Robolectric application. Each test
 * writes rows, reads them back into lists it owns, and checks counts and fields. The favourite
 * shop and address tests also change and delete what they wrote. The cache test queries
 * QueryAroundShop around points near and far from the stored shops, and checks the distance text
 * and GpsUtility's raw distance.
 */
package com.evrelin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrelin.DbServiceInstance;
import com.evrelin.entity.Address;
import com.evrelin.entity.ShopVO;
import com.evrelin.util.GpsUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Favourite shops and addresses, and the offline shop cache. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseServiceTest {
	private DataBaseService db;

	@Before
	public void setUp() {
		db = DbServiceInstance.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void favouriteShopsAreKeptOnceAndDeleted() {
		ShopVO shop = new ShopVO();
		shop.setId(101L);
		shop.setName("老上海本帮菜");
		shop.setSendFee("5");
		shop.setStartSum(20);
		shop.setLatitude(31.2815f);
		shop.setLongtitude(121.5213f);
		shop.setScope(2);
		db.AddFavorShop(shop);
		// The same shop id is added twice, and the count must still be 1, so AddFavorShop must not
		// keep duplicates.
		db.AddFavorShop(shop);
		assertEquals(1, db.QueryFavorShopCount());
		List<ShopVO> shops = new ArrayList<ShopVO>();
		db.QueryFavorShop(shops);
		assertEquals("老上海本帮菜", shops.get(0).getName());
		assertTrue(db.deleteShopById(101));
		assertFalse(db.deleteShopById(101));
		assertEquals(0, db.QueryFavorShopCount());
	}

	@Test
	public void favouriteAddressesAreAddedModifiedAndDeleted() {
		assertTrue(db.AddFavorAddress("张三", "13800000000", "控江路1500号", "上海", "杨浦区"));
		List<Address> addresses = new ArrayList<Address>();
		db.QueryFavorAddress(addresses);
		Address added = addresses.get(0);
		assertTrue(db.ModifyFavorAddress((int) added.m_id, "李四", "13900000000", "黄兴路2000号", "上海", "杨浦区"));
		addresses.clear();
		db.QueryFavorAddress(addresses);
		assertEquals("李四", addresses.get(0).m_LinkPerson);
		assertEquals("黄兴路2000号", addresses.get(0).m_Address);
		assertTrue(db.DeleteAddressById((int) added.m_id));
		assertEquals(0, db.QueryFavorAddressCount());
	}

	@Test
	public void theOfflineCacheFindsOnlyShopsNearThePoint() {
		db.AddOffLineShop(103, "春风茶餐厅", "控江路", 31.2842f, 121.5165f, "", 0f, 15f, 2f, "", "09:00", "21:00");
		db.AddOffLineShop(101, "老上海本帮菜", "控江路", 31.2815f, 121.5213f, "", 5f, 20f, 2f, "", "09:00", "21:00");
		db.AddOffLineShop(201, "Harbour Fish", "George St", -33.8688f, 151.2093f, "", 0f, 10f, 2f, "", "09:00", "21:00");
		List<ShopVO> near = new ArrayList<ShopVO>();
		// Two of the three shops must come back. Shop 101 lies about 0.2 km and shop 103 about 0.6
		// km from 31.28,121.52, while the Sydney shop 201 is on the other side of the globe.
		db.QueryAroundShop(31.28, 121.52, near);
		assertEquals(2, near.size());
		assertEquals("春风茶餐厅", near.get(0).getName());
		List<ShopVO> south = new ArrayList<ShopVO>();
		db.QueryAroundShop(-33.87, 151.21, south);
		assertEquals("Harbour Fish", south.get(0).getName());
		List<ShopVO> far = new ArrayList<ShopVO>();
		// The point 31.21,121.70 is about 19 km from both Shanghai shops (7.8 km south and 17 km
		// east), so the expected result is empty.
		db.QueryAroundShop(31.21, 121.70, far);
		assertEquals(0, far.size());
		// across the equator and across the 180th meridian
		db.AddOffLineShop(104, "赤道小馆", "", -0.002f, 100f, "", 0f, 15f, 2f, "", "09:00", "21:00");
		List<ShopVO> equator = new ArrayList<ShopVO>();
		db.QueryAroundShop(0.002, 100, equator);
		assertEquals("442m", equator.get(0).getDistanceDesc());
		// Longitudes 179.999 and -179.999 are only 0.002 degrees apart across the meridian. At
		// latitude 10 that is 0.002 × 111.2 km × cos 10° ≈ 219 m, not almost a full circle. The
		// delta allows ±1 m.
		assertEquals(219, GpsUtility.DistBetweenGPS(10, 179.999, 10, -179.999), 1);
	}
}
