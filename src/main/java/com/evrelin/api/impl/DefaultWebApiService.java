/*
 * Client for the shop, order and member web services. Each method puts a "service" name and its
 * arguments into a string map (or, for a few calls, straight into the URL), sends it through
 * NetworkUtil as a GET or POST to WebApiUrlConfig.API_URL plus a path, and hands the JSON text to
 * a matching JSONUtil converter that builds the Response. Every method catches
 * HttpServerStatusException and returns a fresh Response whose errorMsg is "network error!"
 * instead of throwing. submitOrder reads the shared device id and user profile from
 * WhaleApplication, and checkService can write GlobalStatus.m_isinservicetime.
 */
package com.evrelin.api.impl;

import com.evrelin.GlobalStatus;
import com.evrelin.WhaleApplication;
import com.evrelin.api.IWebApiService;
import com.evrelin.api.WebApiUrlConfig;
import com.evrelin.constants.WhaleConstants;
import com.evrelin.entity.AdvsAround;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.Response;
import com.evrelin.entity.ServiceInfo;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopNearByV0;
import com.evrelin.entity.ShoppingCart;
import com.evrelin.entity.UserProfile;
import com.evrelin.util.HttpServerStatusException;
import com.evrelin.util.JSONUtil;
import com.evrelin.util.NetworkUtil;
import com.evrelin.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DefaultWebApiService implements IWebApiService {

	@Override
	public Response<ShopNearByV0> searchShop(String cityCode,int page, int offset, Double lat, Double lng,
			String ordertype, String shoptype, String keyword,Double range) {
		// Coordinates are turned into text with String.valueOf, so lat and lng are sent exactly as
		// the Double prints.
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_SEARCH_SHOP);
		paramMap.put("page", String.valueOf(page));
		paramMap.put("offset", String.valueOf(offset));
		paramMap.put("lat", String.valueOf(lat));
		paramMap.put("lng", String.valueOf(lng));
		paramMap.put("citycode", cityCode);

		// "dinner" maps to mtype "0", "tea" to "1" and "com" to "2", each with otype "o". Any
		// other value sends neither parameter, and a null shoptype throws NullPointerException at
		// the first equals call.
		String mtype =null;
		String otype =null;
		if (shoptype.equals("dinner")){
			mtype="0";
			otype="o";
		}else if (shoptype.equals("tea")){
			mtype="1";
			otype="o";
		}else if (shoptype.equals("com")){
			mtype="2";
			otype="o";			
		}
		
		if (mtype != null){
			paramMap.put("mtype", mtype);			
		}
		
		if (otype != null){
			paramMap.put("otype", otype);			
		}			
		
		// The keyword is sent only if StringUtil.isNotEmpty accepts it, and the range only if it
		// is non-null, so leaving either out drops that filter from the request.
		if (StringUtil.isNotEmpty(keyword)){
			paramMap.put("keyword", keyword);
		}
		
		if (range != null){
			paramMap.put("range", String.valueOf(range));
		}
		
		try {
			// This search uses a GET to the v2 shop path, while the address search below uses a
			// POST to the v1 path.
			String jsonString=NetworkUtil.get(WebApiUrlConfig.API_URL+WebApiUrlConfig.SHOP_SERVICEV2, paramMap);
			Response<ShopNearByV0> result =JSONUtil.convertStringForSearchShop(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {		
			// Only errorMsg is filled in here, and hasError keeps its default value from Response.
			e.printStackTrace();
			Response<ShopNearByV0> result=new Response<ShopNearByV0>();
			result.errorMsg="network error!";
			return result;
		}
		
	}

	@Override
	public Response<ShopNearByV0> searchShop(String cityCode, int page,
			int offset, String address) {
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_SEARCH_SHOP);
		paramMap.put("page", String.valueOf(page));
		paramMap.put("offset", String.valueOf(offset));
		paramMap.put("address", address);
		paramMap.put("citycode", cityCode);
		try {
			// The address is sent as a plain parameter, and the server does the matching.
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.SHOP_SERVICE, paramMap);
			Response<ShopNearByV0> result=JSONUtil.convertStringForSearchShop(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {		
			e.printStackTrace();
			Response<ShopNearByV0> result=new Response<ShopNearByV0>();
			result.errorMsg="network error!";
			return result;
		}
		
	}
	
	@Override
	public Response<ShopDetailVO> getShop(String cityCode,String sid) {	
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_GET_SHOP);
		paramMap.put("citycode", cityCode);
		paramMap.put("sid", sid);
		try {
			// Shop detail is fetched with a GET request, so all of its parameters go into the
			// query.
			String jsonString=NetworkUtil.get(WebApiUrlConfig.API_URL+WebApiUrlConfig.SHOP_SERVICE, paramMap);
			Response<ShopDetailVO> result=JSONUtil.convertStringForGetShop(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {		
			e.printStackTrace();
			Response<ShopDetailVO> result=new Response<ShopDetailVO>();
			result.errorMsg="network error!";
			return result;
		}
	}

	@Override
	public Response<String> submitOrder(String cityCode,ShoppingCart shoppingCart, double lat, double lng) {
		// Preconditions: shoppingCart.mShopDetail must be non-null, and
		// WhaleApplication.mGloableData and mUserProfile must be set before this call; otherwise a
		// NullPointerException is thrown while the map is being built, before any request goes
		// out.
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_SUBMIT_ORDER);
		paramMap.put("shop_id", String.valueOf(shoppingCart.mShopDetail.id));		
		paramMap.put("link_name", shoppingCart.orderLinkMan);
		paramMap.put("link_tel", shoppingCart.orderLinkTel);
		paramMap.put("address", shoppingCart.orderSendAddr);
		paramMap.put("send_time", shoppingCart.orderSendTime);
		paramMap.put("devid", WhaleApplication.mGloableData.devId);
		paramMap.put("price",  String.valueOf(shoppingCart.getSum()));
		paramMap.put("source_type",WhaleConstants.SOURCE_TYPE);
		paramMap.put("price", String.valueOf(shoppingCart.getSum()));
		paramMap.put("member_id", WhaleApplication.mUserProfile.uid);
		paramMap.put("citycode", cityCode);
		paramMap.put("dinner_num", String.valueOf(shoppingCart.dinnerNum));
		paramMap.put("remark", StringUtil.defaultIfBlank(shoppingCart.remark));
		paramMap.put("lat", String.valueOf(lat));		
		paramMap.put("lng", String.valueOf(lng));
		
		// The whole product selection goes in one field, as the text built by the cart's
		// getProductStr.
		paramMap.put("products", shoppingCart.getProductStr());
		try {
			// The order is posted to the v2 order path together with the coordinates passed in,
			// not ones read from global state.
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE2, paramMap);
			Response<String> result=JSONUtil.convertStringForSubmitOrder(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<String> result=new Response<String>();
			result.errorMsg="network error!";
			return result;
		}
	}
	

	@Override
	public Response<List<CustOrderVO>> orderList(String uid, int page, int offset) {
		// The converter's return value replaces this initial object on success, and the error path
		// builds its own, so this instance is never returned.
		Response<List<CustOrderVO>> result=new Response<List<CustOrderVO>>();
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_ORDER_LIST);
		paramMap.put("page", String.valueOf(page));
		paramMap.put("offset", String.valueOf(offset));
		paramMap.put("member_id", uid);
		
		try {
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE, paramMap);
			result=JSONUtil.convertForOrderList(jsonString);
			
			if(result.hasError){
				
			}

			return result;
			
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<List<CustOrderVO>> result1=new Response<List<CustOrderVO>>();
			result1.errorMsg="network error!";
			return result1;
		}		
	}

	@Override
	public Response<CustOrderVO> orderDetail(String coNbr) {
		
		Response<CustOrderVO> result=new Response<CustOrderVO>();
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service",WebApiUrlConfig.SERVICE_ORDER_DETAIL);
		// The order is looked up by the number passed in, which is sent as co_id.
		paramMap.put("co_id", coNbr);
		
		try {
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE, paramMap);
			result=JSONUtil.convertForOrderDetail(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<CustOrderVO> result1=new Response<CustOrderVO>();
			result1.errorMsg="network error!";
			return result1;
		}
	
	}

	@Override
	public Response<String> completeOrder(String coId) {
		
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_COMPLETE_ORDER);
		paramMap.put("co_id", coId);
		try {
			// Completion and cancellation differ only in the service value and in whether a reason
			// is sent.
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE, paramMap);
			Response<String> result=JSONUtil.convertStringForCompleteOrder(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<String> result=new Response<String>();
			result.errorMsg="network error!";
			return result;
		}		
	}

	@Override
	public Response<String> cancelOrder(String coId,String reason) {
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_CANCEL_ORDER);
		paramMap.put("co_id", coId);
		paramMap.put("reason", reason);
		try {
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE, paramMap);
			Response<String> result=JSONUtil.convertStringForCancelOrder(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<String> result=new Response<String>();
			result.errorMsg="network error!";
			return result;
		}		
	}

	@Override
	public Response<String> remindOrder(String coId, String reason) {
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_REMIND_ORDER);
		paramMap.put("co_id", coId);
		// reason is put into the map as given.
		paramMap.put("reason", reason);
		try {
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE, paramMap);
			Response<String> result=JSONUtil.convertStringForCancelOrder(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<String> result=new Response<String>();
			result.errorMsg="network error!";
			return result;
		}	
	}

	@Override
	public Response<UserProfile> registerUser(String devId, String mobile) {
		Response<UserProfile> result;
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_USER_REGISTER);
		paramMap.put("devid", devId);
		paramMap.put("mobile", mobile);
		
		try {
			// Registration goes to the order endpoint, not the member endpoint.
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.ORDER_SERVICE, paramMap);
			result=JSONUtil.convertForUserRegister(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<UserProfile> result1=new Response<UserProfile>();
			result1.errorMsg="network error!";
			return result1;
		}
	}

	@Override
	public Response<UserProfile> QueryUserInformation(String member_id) {
		try {
			// The query string is built into the URL by plain concatenation and the parameter map
			// is null, so member_id reaches the server exactly as given.
			String jsonString=NetworkUtil.get(WebApiUrlConfig.API_URL+WebApiUrlConfig.SHOP_SERVICE+"?service="+WebApiUrlConfig.ORDER_STATE+"&member_id="+member_id, null);
			Response<UserProfile> result=JSONUtil.convertForUserInformation(jsonString);
	
			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<UserProfile> result=new Response<UserProfile>();
			result.errorMsg="network error!";
			return result;
		}
	}

	@Override
	public Response<ServiceInfo> checkService(boolean writetovar) {
		Map<String,String> paramMap=new HashMap<String, String>();
		paramMap.put("service", WebApiUrlConfig.SERVICE_CHECK);
		try {
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.SHOP_SERVICE, paramMap);
			Response<ServiceInfo> result=JSONUtil.convertForCheckService(jsonString);

			// The global flag is touched only when the parsed reply reports no error.
			if(!result.hasError){
				ServiceInfo serveinfo = result.data;
				// The flag is written only if writetovar is true and both data and isOpen are
				// non-null. "off" sets it to false and any other value sets it to true; for
				// example, "on" gives true.
				if (writetovar && serveinfo != null && serveinfo.isOpen != null){
					if (serveinfo.isOpen.equals("off"))
						GlobalStatus.m_isinservicetime = false;				
					else
						GlobalStatus.m_isinservicetime = true;
				}
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<ServiceInfo> result=new Response<ServiceInfo>();
			result.errorMsg="network error!";
			return result;
		}
	}
	
	@Override
	public Response<AdvsAround> checkAdvsAround(float lat, float lng){
		try {
			// Locale.US keeps '.' as the decimal separator whatever the device locale, and "%.5f"
			// fixes five decimals, so 31.2304f is sent as "31.23040".
			String strlat=String.format(Locale.US, "%.5f", lat);
			String strlng=String.format(Locale.US, "%.5f", lng);
			// The city code is fixed in the URL and is not taken from a parameter.
			String jsonString=NetworkUtil.get(WebApiUrlConfig.API_URL+WebApiUrlConfig.SEARCH_ADVSERVICE+"&citycode=021&lat="+strlat+"&lng="+strlng, null);
			Response<AdvsAround> result=JSONUtil.convertForSearchAdvsService(jsonString);

			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<AdvsAround> result=new Response<AdvsAround>();
			result.errorMsg="network error!";
			// Of all the methods here, only this error path also sets hasError to true.
			result.hasError = true;
			return result;
		}
	}

	@Override
	public Response<String> AssociateSNSMebership(String hwmuid, String snsuid,
			String platform) {
		// The reply is not parsed: data holds the raw response text, or stays null if the request
		// fails.
		Response<String> result=new Response<String>();
		String jsonString=null;
		result.data = null;

		String query =  WebApiUrlConfig.API_URL+WebApiUrlConfig.MEMBER_SERVICE
						+"?service=association&member_id="+hwmuid
						+"&pid="+snsuid+"&provider="+platform;
		try {
			jsonString=NetworkUtil.get(query , null);
			result.data = jsonString;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			
			// On failure neither errorMsg nor hasError is set, so a null data field is the only
			// sign that the call failed.
			return result;
		}
		
		return result;
	}

	@Override
	public Response<String> logClick(String memberId, String type, String content) {
		Map<String,String> paramMap=new HashMap<String, String>();
		// The click is posted to the v1 shop path, and its reply is parsed with
		// convertStringForCancelOrder into a Response<String>.
		paramMap.put("service", WebApiUrlConfig.SERVICE_CLICK);
		paramMap.put("member_id", memberId);
		paramMap.put("type", type);
		paramMap.put("content", content);
		try {
			String jsonString=NetworkUtil.post(WebApiUrlConfig.API_URL+WebApiUrlConfig.SHOP_SERVICE, paramMap);
			Response<String> result=JSONUtil.convertStringForCancelOrder(jsonString);

			if(result.hasError){
				
			}
			return result;
		} catch (HttpServerStatusException e) {			
			e.printStackTrace();
			Response<String> result=new Response<String>();
			result.errorMsg="network error!";
			return result;
		}
	}
	
}
