/*
 * The contract for every call the app makes to the web services: shop search and detail, the order
 * lifecycle, member registration and lookup, service status, nearby ads, SNS linking and click
 * logging. Every method returns a Response wrapper rather than a bare value, so callers check
 * hasError or errorMsg before using data. DefaultWebApiService sends these calls over the network,
 * while MockWebApiService returns null from every method.
 */
package com.evrelin.api;

import com.evrelin.entity.AdvsAround;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.Response;
import com.evrelin.entity.ServiceInfo;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopNearByV0;
import com.evrelin.entity.ShoppingCart;
import com.evrelin.entity.UserProfile;

import java.util.List;

public interface IWebApiService {

	/**
	 * searchShop
	 * 
	 * @param cityCode 城市编号
	 * @param page 页数
	 * @param offset  每页数量
	 * @param address 地址
	 *
	 * return ShopNearByVO
	 */
	Response<ShopNearByV0> searchShop(String cityCode,int page,
				int offset, String address);

	/**
	 * DefaultWebApiService sends sid and cityCode with a GET request and parses the reply into a
	 * ShopDetailVO.
	 */
	Response<ShopDetailVO> getShop(String cityCode,String sid);
	
	/**
	 * page and offset are sent as given, and uid is sent as member_id.
	 */
	Response<List<CustOrderVO>> orderList(String uid, int page, int offset);
	
	/**
	 * coNbr is sent to the server as co_id.
	 */
	Response<CustOrderVO> orderDetail(String coNbr);
	
	/**
	 * complete, cancel and remind all send the order id as co_id and return the parsed server
	 * reply as a string.
	 */
	Response<String> completeOrder(String coId);
	
	Response<String> cancelOrder(String coId, String reason);
	
	/**
	 * reason is sent as given, in the same way as for cancelOrder.
	 */
	Response<String> remindOrder(String coId, String reason);

	/**
	 * registerUser
	 * 
	 * @param devId String 
	 * @param mobile String
	 *
	 * return UserProfile
	 */
	 Response<UserProfile> registerUser(String devId,String mobile);
	
	/**
	 * query user information
	 * 
	 * @param memberid String member id
	 * @return UserProfile
	 */
	 Response<UserProfile> QueryUserInformation(String memberid);

	/**
	 * searchShop v0
	 * 
	 * @param cityCode String 城市code
	 * @param offset int 每页条数
	 * @param lat Double 纬度
	 * @param lng  Double 经度
	 * @param page int 页数
	 * @param ordertype String 排序类型
	 * @param shoptype String 商家类型 店铺种类 dinner 简易正餐  tea 休闲茶点    com 综合商城
	 * @param keyword String 查询关键字
	 * @param range Double 查询范围
	 * return ShopNearByVO
	 */
	Response<ShopNearByV0> searchShop(String cityCode,int page,
			int offset, Double lat, Double lng, String ordertype,
			String shoptype, String keyword, Double range);

	

	/**
	 * checkService
	 * 
	 * return ServiceInfo
	 */
	Response<ServiceInfo> checkService(boolean writetovar);

	/**
	 * submitOrder
	 * 
	 * @param shoppingCart ShoppingCart
	 */
	Response<String> submitOrder(String cityCode,ShoppingCart shoppingCart, double lat, double lnt);
	
	/**
	 * check Advs Around
	 * return Advs Around
	 */
	Response<AdvsAround> checkAdvsAround(float lat, float lng);

	/**
	 * associate sns membership to the app's membership
	 * @param hwmuid String , the member id of the app
	 * @param snsuid String, the id of the user at the SNS platform
	 * @param platform  String ,the type of SNS
	 * @return  Response<String>, the raw server response
	 */
	Response<String> AssociateSNSMebership(String hwmuid, String snsuid,String platform);

	/**
	 * log click 
	 * @param memberId
	 * @param type
	 * @param content
	 */
	Response<String> logClick(String memberId, String type, String content);
}
