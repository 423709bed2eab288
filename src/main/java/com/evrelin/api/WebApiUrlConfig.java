/*
 * Holds the server base URLs, the endpoint paths and the values of the "service" request parameter
 * that DefaultWebApiService combines into each request.
 */
package com.evrelin.api;

public class WebApiUrlConfig {

	/**
	 * Every request URL begins with this value, and because it is not final it can be reassigned
	 * while the app runs.
	 */
	public static String API_URL="http://api.takeout.example";
	public static String RAW_API_URL="http://203.0.113.10";
	
	/**
	 * The v2 paths are used only by coordinate shop search and order submission.
	 */
	public static final String SHOP_SERVICE="/open/shop.do";
	public static final String SHOP_SERVICEV2="/open/v2/shop.do";
	public static final String ORDER_SERVICE="/open/order.do";
	public static final String ORDER_SERVICE2="/open/v2/order.do";
	public static final String MEMBER_SERVICE="/open/member.do";
	public static final String SEARCH_ADVSERVICE="/open/shop.do?service=searchads";
	/**
	 * These values go into the "service" parameter and pick the operation on an endpoint.
	 */
	public static final String SERVICE_USER_REGISTER="register";
	public static final String SERVICE_SUBMIT_ORDER="submitorder";
	public static final String SERVICE_CHECK="check";
	public static final String ORDER_STATE="orderstat";
	public static final String SERVICE_GET_SHOP="getshop";
	public static final String SERVICE_ORDER_LIST="orderlist";
	public static final String SERVICE_COMPLETE_ORDER="complete";
	public static final String SERVICE_CANCEL_ORDER="cancel";
	public static final String SERVICE_REMIND_ORDER="remind";
	public static final String SERVICE_ORDER_DETAIL="orderdetail";
	public static final String SERVICE_SEARCH_SHOP="searchshop"; 
	public static final String SERVICE_CLICK="click"; 
}
