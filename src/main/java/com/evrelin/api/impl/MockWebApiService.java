package com.evrelin.api.impl;

import com.evrelin.api.IWebApiService;
import com.evrelin.entity.AdvsAround;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.Response;
import com.evrelin.entity.ServiceInfo;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopNearByV0;
import com.evrelin.entity.ShoppingCart;
import com.evrelin.entity.UserProfile;

import java.util.List;

public class MockWebApiService implements IWebApiService {

	@Override
	public Response<ShopNearByV0> searchShop(String cityCode, int page,
			int offset, String address) {
		return null;
	}

	@Override
	public Response<ShopDetailVO> getShop(String cityCode,String sid) {
		return null;
	}
	
	@Override
	public Response<List<CustOrderVO>> orderList(String uid, int page, int offset) {
		return null;
	}

	@Override
	public Response<CustOrderVO> orderDetail(String coNbr) {
		return null;
	}

	@Override
	public Response<String> completeOrder(String coId) {
		return null;
	}
	
	@Override
	public Response<String> cancelOrder(String coId,String reason) {
		return null;
	}
	
	@Override
	public Response<UserProfile> registerUser(String devId, String mobile) {
		return null;
	}

	@Override
	public Response<UserProfile> QueryUserInformation(String member_id) {
		return null;
	}

	@Override
	public Response<ShopNearByV0> searchShop(String cityCode, int page,
			int offset, Double lat, Double lng, String ordertype,
			String shoptype, String keyword, Double range) {
		return null;
	}

	/**
	 * Even when the write flag is true, GlobalStatus.m_isinservicetime is left as it is, unlike in
	 * DefaultWebApiService.
	 */
	@Override
	public Response<ServiceInfo> checkService(boolean write) {
		return null;
	}

	@Override
	public Response<String> remindOrder(String coId, String reason) {
		return null;
	}

	/**
	 * A caller that reads an order id from the result gets a NullPointerException when it
	 * dereferences the null return.
	 */
	@Override
	public Response<String> submitOrder(String cityCode,
			ShoppingCart shoppingCart, double lat, double lnt) {
		return null;
	}

	@Override
	public Response<AdvsAround> checkAdvsAround(float lat, float lng) {
		return null;
	}

	/**
	 * Unlike DefaultWebApiService, this never returns a Response with null data; the result itself
	 * is null.
	 */
	@Override
	public Response<String> AssociateSNSMebership(String hwmuid, String snsuid,
			String platform) {
		return null;
	}

	@Override
	public Response<String> logClick(String memberId, String type,
			String content) {
		return null;
	}

	
}
