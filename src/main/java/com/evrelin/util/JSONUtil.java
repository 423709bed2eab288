/*
 * Turns the JSON text of server replies into typed Response objects for shop search, shop detail,
 * order submit, list, detail, complete and cancel, user register and info, service status and
 * nearby ads. Each converter reads the "code" string from the envelope and compares it with the
 * decimal text of ErrorCode.SUCCED's value. On a match it maps the "data" member into entity
 * objects; otherwise "data" is taken as the error message. Any JSONException is caught and becomes
 * a generic message, so callers always get a Response back. The methods are static and independent
 * and need no call order.
 */
package com.evrelin.util;

import com.evrelin.constants.ErrorCode;
import com.evrelin.entity.AdvsAround;
import com.evrelin.entity.CoProductVO;
import com.evrelin.entity.CustOrderVO;
import com.evrelin.entity.ProductVO;
import com.evrelin.entity.Response;
import com.evrelin.entity.ServiceInfo;
import com.evrelin.entity.ShopCateVO;
import com.evrelin.entity.ShopDetailVO;
import com.evrelin.entity.ShopNearByV0;
import com.evrelin.entity.ShopVO;
import com.evrelin.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	static int indextt = 0;
	
	/**
	 * Parses a nearby-shop search reply into a ShopNearByV0 holding paging counters and one ShopVO
	 * per element of data.rows. hasError and code are set to success before the body is read. If a
	 * required key is missing later, the JSONException leaves hasError false, sets errorMsg to the
	 * parse message and leaves data unset. On blank input only errorMsg is set; hasError keeps
	 * whatever value the new Response started with.
	 */
	public static Response<ShopNearByV0> convertStringForSearchShop(String jsonString) {
		var response = new Response<ShopNearByV0>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				// The code is compared as text, so a numeric JSON code is matched through the
				// string getString returns, not through an int comparison.
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					
					JSONObject data = obj.getJSONObject("data");
					ShopNearByV0 nearshop = new ShopNearByV0();
					if (data != null) {
						// These four paging values are required; any missing one throws and
						// discards the whole reply.
						nearshop.m_currentoffset = data.getInt("offset");
						nearshop.m_currentpage = data.getInt("page");
						nearshop.m_returncount = data.getInt("return_cnt");
						nearshop.m_totalcount = data.getInt("total_cnt");
						
						// Shops are appended straight into the result object's own list, so that
						// list must already exist when ShopNearByV0 is constructed.
						List<ShopVO> list = nearshop.m_shoplist;
						
						var shops = data.getJSONArray("rows");
						int size = shops.length();
						for (int i=0; i < size; i++){
							var shopObj = shops.getJSONObject(i);
							ShopVO shopVO = new ShopVO();
							// getString and getLong keys (address, area_id, id, lat, lng, name,
							// tel) are mandatory for every row, and one bad row aborts the entire
							// search. The opt* keys fall back to defaults.
							shopVO.setAddress(shopObj.getString("address"));
							shopVO.setArea(shopObj.optString("area"));
							shopVO.setAreaId(shopObj.getLong("area_id"));
							shopVO.setId(shopObj.getLong("id"));
							// Coordinates are narrowed from double to float, so precision beyond
							// about seven significant digits is dropped.
							shopVO.setLatitude((float)shopObj.getDouble("lat"));
							shopVO.setLongtitude((float)shopObj.getDouble("lng"));
							shopVO.setName(shopObj.getString("name"));
							shopVO.setStartTimeStr(shopObj.optString("start_time"));
							shopVO.setEndTimeStr(shopObj.optString("end_time"));
							// optDouble yields NaN when distance is absent, and that NaN is passed
							// on as is.
							shopVO.setDistanceDesc(shopObj.optDouble("distance"));
							// A missing scope gives NaN, and casting NaN to int gives 0. A value
							// such as 3.7 is truncated to 3.
							int scope = (int) shopObj.optDouble("scope");
							shopVO.setScope(scope);
							String pic = shopObj.optString("pic");
							shopVO.setPic(pic);
							shopVO.setStartSum(shopObj.optInt("start_sum"));
							shopVO.setTel(shopObj.getString("tel"));
							shopVO.setSendFee(shopObj.optString("send_fee"));
							shopVO.setStartAmout(shopObj.optString("start_amout"));
							shopVO.setDiscnt(shopObj.optInt("discnt"));
							shopVO.setMaxDiscnt(shopObj.optInt("max_discnt"));
							shopVO.setOrderType(shopObj.optString("order_type"));
							
							// showcase is optional, but inside each entry both name and pic are
							// read with getString, so an entry without a name throws even though
							// only the pic URL is kept.
							JSONArray showcases = shopObj.optJSONArray("showcase");
							if (showcases != null){
								int count = showcases.length();
								for (int c=0; c<count; c++){
									var onecase = showcases.getJSONObject(c);
									if (onecase != null){
										String picname = onecase.getString("name");
										String picurl = onecase.getString("pic");
										if (picurl != null && picname != null){
											shopVO.addWindowImageUrl(picurl);
										}
									}
								}
							}
							
							boolean ishot = false;
							boolean isdistcnt = false;
							boolean isclose = false;
							// A flag counts as set only when its text is exactly "true"; a JSON
							// boolean true becomes "true" through optString, while "TRUE" or "1"
							// leave it false. The default "false" covers an absent key.
							String tempstr = shopObj.optString("is_hot", "false");
							if (tempstr != null && tempstr.equals("true"))
								ishot = true;
							
							tempstr = shopObj.optString("has_discnt", "false");
							if (tempstr != null && tempstr.equals("true"))
								isdistcnt = true;
							
							tempstr = shopObj.optString("is_close", "false");
							if (tempstr != null && tempstr.equals("true"))
								isclose = true;
							
							int score = shopObj.optInt("score", 0);
							
							shopVO.setIshot(ishot);
							shopVO.setIsDistCount(isdistcnt);
							shopVO.setScore(score);
							shopVO.setIsClose(isclose);
							list.add(shopVO);
						}
					}
					
					response.data =nearshop;
				} else {
					// On a non-success code the data member must be present and is used as the
					// message; if it is absent, the catch below replaces it with the parse error
					// text.
					String msg = obj.getString("data");
					response.errorMsg =msg;
					response.hasError = true;
				}
			} else {
				response.errorMsg = "request error!";
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Parses a single shop's detail reply into a ShopDetailVO, including its category list and
	 * product list. It uses the same success and error handling as the search converter, with
	 * hasError cleared before the body is read.
	 */
	public static Response<ShopDetailVO> convertStringForGetShop(String jsonString) {
		var response = new Response<ShopDetailVO>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					JSONObject shop = obj.getJSONObject("data");
					var detail = new ShopDetailVO();
					detail.setAddress(shop.getString("address"));
					detail.setAreaId(shop.getLong("area_id"));
					detail.setEndTimeStr(shop.optString("end_time"));
					detail.setId(shop.getLong("id"));
					detail.setIntro(shop.optString("intro"));
					detail.setLatitude((float)shop.getDouble("lat"));
					detail.setLongtitude((float)shop.getDouble("lng"));
					// The mobile field is always filled with the fixed text "android", whatever
					// the reply holds.
					detail.setMobile("android");
					detail.setName(shop.getString("name"));
					// Unlike the search rows, pic, promise_time, scope and start_sum are required
					// here, and scope is read as an int rather than truncated from a double.
					detail.setPic(shop.getString("pic"));
					detail.setPromiseTime(shop.getInt("promise_time"));
					detail.setScope(shop.getInt("scope"));
					detail.setStartSum(shop.getInt("start_sum"));
					detail.setStartTimeStr(shop.optString("start_time"));
					detail.setTel(shop.getString("tel"));
					detail.setDiscnt(shop.optInt("discnt"));
					detail.setMaxDiscnt(shop.optInt("max_discnt"));
					detail.setOrderType(shop.optString("order_type"));
					
					JSONArray showcases = shop.optJSONArray("showcase");
					if (showcases != null){
						int count = showcases.length();
						for (int c=0; c<count; c++){
							var onecase = showcases.getJSONObject(c);
							if (onecase != null){
								String picname = onecase.getString("name");
								String picurl = onecase.getString("pic");
								if (picurl != null && picname != null){
									detail.addWindowImageUrl(picurl);
								}
							}
						}
					}
					
					// send_fee arrives as text and stays 0.0 unless it parses: "5.5" gives 5.5f,
					// while "abc" is swallowed by the inner catch and leaves 0.0. Blank text skips
					// parsing.
					Float sendFee = (float) 0.0;
					if (StringUtil.isNotBlank(shop.optString("send_fee"))){
						try {
							sendFee = Float.parseFloat(shop.optString("send_fee"));
						} catch (Exception e) {
						}
					}
					
					boolean isshophot = false;
					boolean isshopdistcnt = false;
					boolean isshopclose = false;
					String tstr = shop.optString("is_hot", "false");
					if (tstr != null && tstr.equals("true"))
						isshophot = true;
					
					tstr = shop.optString("has_discnt", "false");
					if (tstr != null && tstr.equals("true"))
						isshopdistcnt = true;
					
					tstr = shop.optString("is_close", "false");
					if (tstr != null && tstr.equals("true"))
						isshopclose = true;
					
					int score = shop.optInt("score", 0);
					
					detail.setSendFee(sendFee);
					detail.setStartAmout(shop.optString("start_amout"));
					detail.setIshot(isshophot);
					detail.setIsDistCount(isshopdistcnt);
					detail.setIsClose(isshopclose);
					detail.setScore(score);
					
					// cates and products are both required arrays; an empty array yields an empty
					// list, but a missing one aborts the whole detail.
					var cates = shop.getJSONArray("cates");
					int size = cates.length();
					// Lists are presized to the array length, since exactly one element is added
					// per JSON entry.
					var shopCates = new ArrayList<ShopCateVO>(size);
					for (int i=0; i < size; i++){
						var cate = cates.getJSONObject(i);
						var shopCate = new ShopCateVO();
						shopCate.setCateName(cate.getString("cate_name"));
						shopCate.setId(cate.getLong("cate_id"));
						shopCates.add(shopCate);						
					}
					detail.setCates(shopCates);
					
					var products = shop.getJSONArray("products");
					size = products.length();
					var shopProducts = new ArrayList<ProductVO>(size);
					for (int i=0; i < size; i++){
						var product = products.getJSONObject(i);
						var shopProduct = new ProductVO();
						shopProduct.setCateId(product.getLong("cate_id"));
						shopProduct.setCateName(product.getString("cate_name"));
						shopProduct.setIntro(product.optString("intro"));
						shopProduct.setPic(product.optString("pic"));
						// price is mandatory for each product, while name, intro and pic fall back
						// to empty strings.
						shopProduct.setPrice((float)product.getDouble("price"));
						shopProduct.setId(product.getLong("prod_id"));
						shopProduct.setName(product.optString("name"));
						
						boolean ishot = false;
						boolean isdistcnt = false;
						float rp = shopProduct.getPrice();
						String tempstr = product.optString("is_hot", "false");
						if (tempstr != null && tempstr.equals("true"))
							ishot = true;
						
						tempstr = product.optString("has_discnt", "false");
						if (tempstr != null && tempstr.equals("true"))
							isdistcnt = true;
						
						// When they are absent, the discounted price defaults to 0.00 and the
						// discount value to 10.00.
						float distprod = (float) product.optDouble("discnt_price", 0.00);
						
						shopProduct.setIshot(ishot);
						shopProduct.setIsDistCount(isdistcnt);
						shopProduct.setDistCntPrice(distprod);
						shopProduct.setDistCntValue((float) product.optDouble("discnt", 10.00));
						shopProducts.add(shopProduct);						
					}
					detail.setProducts(shopProducts);
					
					response.data =detail;
					
				} else {
					String msg = obj.getString("data");
					response.errorMsg =msg;
					response.hasError = true;
				}
			} else {
				response.errorMsg = "request error!";
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Parses an order submission reply whose data is a plain string. Unlike the others, it starts
	 * with hasError true and clears it as soon as the envelope's code has been read, even when the
	 * code is not success. A failure is then shown only by code FORBIDDEN_ERROR and errorMsg.
	 */
	public static Response<String> convertStringForSubmitOrder(String jsonString) {
		var response = new Response<String>();
		// Blank input returns right away with hasError still true and no message. A JSONException
		// while reading code also keeps it true.
		response.hasError = true;
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				
				// From here on, a JSONException while reading data leaves hasError false with
				// errorMsg set to the parse message.
				response.hasError = false;
				if (code.equals(succedCode)){					
					response.code = ErrorCode.SUCCED.value();
					response.data =obj.getString("data");
				} 
				else 
				{
					String msg = obj.getString("data");
					response.errorMsg = msg;					
					response.code = ErrorCode.FORBIDDEN_ERROR.value();		
				}
			} 
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Parses the customer's order list: data is an array of orders, each with a required products
	 * array mapped to CoProductVO entries. Most order fields use opt* readers, so missing ones
	 * become empty strings, 0 or NaN.
	 */
	public static Response<List<CustOrderVO>> convertForOrderList(String jsonString) {
		var response = new Response<List<CustOrderVO>>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					JSONArray custOrders = obj.getJSONArray("data");
					var list = new ArrayList<CustOrderVO>();
					int size = custOrders.length();
					for (int i=0; i < size; i++){
						var orderObj = custOrders.getJSONObject(i);
						var custOrder = new CustOrderVO();
						custOrder.setAddress(orderObj.optString("address"));
						custOrder.setCoNbr(orderObj.optString("co_nbr"));
						custOrder.setGmtComplete(orderObj.optString("gmtComplete"));
						custOrder.setGmtCreate(orderObj.optString("gmtCreate"));
						custOrder.setGmtExpire(orderObj.optString("gmtExpire"));
						// The id is read as text and converted with Long.parseLong, so a numeric
						// or quoted id is accepted alike; a missing id gives an empty string to
						// parse.
						custOrder.setId(Long.parseLong(orderObj.optString("id")));

						custOrder.setLinkMan(orderObj.optString("link_man"));
						custOrder.setLinkTel(orderObj.optString("link_tel"));
						custOrder.setMemberId(orderObj.optString("member_id"));
						// A missing price gives NaN from optDouble, and the float cast keeps it
						// NaN.
						custOrder.setPrice((float)orderObj.optDouble("price"));
						custOrder.setSendTime(orderObj.optString("sendTime"));
						custOrder.setSourceType(orderObj.optString("source_type"));
						custOrder.setStatus(orderObj.optString("status"));
						custOrder.setRemark(orderObj.optString("remark"));
						custOrder.setShopName(orderObj.optString("shop_name"));
						custOrder.setCancelReason(orderObj.optString("cancel_reason"));
						custOrder.setDinnerNum(orderObj.optLong("dinner_num"));
						custOrder.setGmtModify(orderObj.optString("gmtModify"));
						custOrder.setShopId(orderObj.optLong("shop_id"));
						custOrder.setShopPic(orderObj.optString("pic"));;
						// products is read with getJSONArray, so a single order without it throws
						// and the whole list is lost, not just that order.
						var products = orderObj.getJSONArray("products");
						var productList = new ArrayList<CoProductVO>();
						var prodSize = products.length();
						for (int j=0;j<prodSize;j++){
							var productObj = products.getJSONObject(j);
							var productVO = new CoProductVO();
							productVO.setAmount(productObj.optInt("amount"));
							productVO.setName(productObj.optString("name"));
							productVO.setPrice((float)productObj.optDouble("price"));
							productVO.setProductId(productObj.optLong("prod_id"));
							// Each line keeps both price and real_price as separate floats;
							// neither is derived from the other here.
							productVO.setRealPrice((float)productObj.optDouble("real_price"));
							productList.add(productVO);
						}
						custOrder.setProducts(productList);					
						list.add(custOrder);
					}
					response.data =list;
				} else {
					// The error branch uses optString, so a reply without data gives an empty
					// message instead of falling into the parse-error catch.
					String msg = obj.optString("data");
					response.errorMsg = msg;
					response.hasError = true;
				}
			} else {
				response.errorMsg = "request error!";
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Parses one order's detail, with the same field mapping as a list entry plus the optional
	 * reminds, each holding its reply messages. The success flags are set before the body is read,
	 * so a later JSONException leaves hasError false and data unset.
	 */
	public static Response<CustOrderVO> convertForOrderDetail(String jsonString) {
		var response = new Response<CustOrderVO>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){

					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();

					JSONObject orderObj = obj.getJSONObject("data");

					CustOrderVO custOrder = new CustOrderVO();
					custOrder.setAddress(orderObj.optString("address"));
					custOrder.setCoNbr(orderObj.optString("co_nbr"));
					custOrder.setGmtComplete(orderObj.optString("gmtComplete"));
					custOrder.setGmtCreate(orderObj.optString("gmtCreate"));
					custOrder.setGmtExpire(orderObj.optString("gmtExpire"));
					custOrder.setId(Long.parseLong(orderObj.optString("id")));
					custOrder.setLinkMan(orderObj.optString("link_man"));
					custOrder.setLinkTel(orderObj.optString("link_tel"));
					custOrder.setMemberId(orderObj.optString("member_id"));
					custOrder.setPrice((float)orderObj.optDouble("price"));
					custOrder.setSendTime(orderObj.optString("sendTime"));
					custOrder.setSourceType(orderObj.optString("source_type"));
					custOrder.setStatus(orderObj.optString("status"));
					custOrder.setRemark(orderObj.optString("remark"));
					custOrder.setShopName(orderObj.optString("shop_name"));
					custOrder.setCancelReason(orderObj.optString("cancel_reason"));
					custOrder.setDinnerNum(orderObj.optLong("dinner_num"));
					custOrder.setGmtModify(orderObj.optString("gmtModify"));
					custOrder.setShopId(orderObj.optLong("shop_id"));

					JSONArray products = orderObj.getJSONArray("products");
					List<CoProductVO> productList = new ArrayList<CoProductVO>();
					int prodSize = products.length();
					for (int j=0;j<prodSize;j++){
						JSONObject productObj = products.getJSONObject(j);
						CoProductVO productVO = new CoProductVO();
						productVO.setAmount(productObj.optInt("amount"));
						productVO.setName(productObj.optString("name"));
						productVO.setPrice((float)productObj.optDouble("price"));
						productVO.setProductId(productObj.optLong("prod_id"));
						productVO.setRealPrice((float)productObj.optDouble("real_price"));
						productList.add(productVO);
					}

					//处理reminds
					JSONArray reminds = orderObj.optJSONArray("reminds");
					// reminds may be absent, but each present remind must carry a reply array;
					// getJSONArray throws otherwise and the whole detail is discarded.
					if (reminds != null){
						int r = reminds.length();
						for (int c=0;c<r;c++){
							JSONObject remindObj = reminds.getJSONObject(c);
							if (remindObj != null){
								String title = remindObj.optString("title");
								JSONArray replys = remindObj.getJSONArray("reply");
								if (title != null && replys != null) {
									// A RemindRecord is created from the title before its replies
									// are read, so a remind with an empty reply array is still
									// recorded with no responses.
									CustOrderVO.RemindRecord oneremind = custOrder.AddOneRemind(title);
									for (int t=0;t<replys.length();t++){
										JSONObject responseObj = replys.getJSONObject(t);
										if (responseObj != null){
											String msg = responseObj.optString("msg");
											String time = responseObj.optString("time");
											if (msg != null && time != null){
												// Replies are added in array order, with missing msg
												// or time stored as empty strings because optString
												// never returns null.
												oneremind.AddOneResponse(msg, time);
											}
										}
									}
								}
							}
						}
					}

					// Products are attached only after reminds parse, so they too are lost when a
					// remind entry throws.
					custOrder.setProducts(productList);
					response.data = custOrder;

				} else {
					String msg = obj.optString("data");
					response.errorMsg = msg;
					response.hasError = true;
				}
			} else {
				response.errorMsg = "request error!";
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Parses an order-completion reply whose data is a plain string. On blank input the Response
	 * is returned untouched, with no errorMsg set.
	 */
	public static Response<String> convertStringForCompleteOrder(String jsonString) {
		
		var response = new Response<String>();
		try {
			
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					response.data =obj.getString("data");
				} else {
					String msg = obj.getString("data");					
					response.errorMsg =msg;
					response.hasError = true;
				}
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}


	/**
	 * Parses an order-cancel reply and behaves exactly like the completion converter: string data
	 * on success, data as message otherwise, and no message on blank input.
	 */
	public static Response<String> convertStringForCancelOrder(String jsonString) {
		
		var response = new Response<String>();
		try {
			
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					response.data =obj.getString("data");
				} else {
					String msg = obj.getString("data");					
					response.errorMsg =msg;
					response.hasError = true;
				}
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * Parses a registration reply and keeps only the new user's numeric id and uid. A missing id
	 * becomes 0 and a missing uid an empty string.
	 */
	public static Response<UserProfile> convertForUserRegister(String jsonString) {
		var response = new Response<UserProfile>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					var user = new UserProfile();
					JSONObject userrObj = obj.getJSONObject("data");
					user.id = userrObj.optLong("id");
					user.uid = userrObj.optString("uid");
					response.data =user;
				} else {
					String msg = obj.getString("data");
					response.errorMsg =msg;
					response.hasError = true;
				}
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Reads pending counts for the user and stores only their sum. For example, wait_check 2 and
	 * wait_info 3 give unprocessedcount 5, and a missing count adds 0.
	 */
	public static Response<UserProfile> convertForUserInformation(String jsonString) {
		var response = new Response<UserProfile>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					var user = new UserProfile();
					JSONObject userrObj = obj.getJSONObject("data");
					int waitcheck = userrObj.optInt("wait_check");
					int waitinfo= userrObj.optInt("wait_info");
					user.unprocessedcount = waitcheck + waitinfo;
					response.data =user;
				} else {
					String msg = obj.getString("data");
					response.errorMsg =msg;
					response.hasError = true;
				}
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Parses the service status. is_open is kept as raw text, not turned into a boolean, so
	 * callers compare the string themselves.
	 */
	public static Response<ServiceInfo> convertForCheckService(String jsonString) {
		var response = new Response<ServiceInfo>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					var serviceInfo = new ServiceInfo();
					JSONObject serviceObj = obj.getJSONObject("data");
					serviceInfo.isOpen = serviceObj.optString("is_open");
					serviceInfo.closeMsg = serviceObj.optString("close_msg");
					serviceInfo.notice = serviceObj.optString("notice");
					response.data = serviceInfo;
				} else {
					String msg = obj.getString("data");
					response.errorMsg = msg;
					response.hasError = true;
				}
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;		
	}
	
	/**
	 * Collects nearby ads from the data array into one AdvsAround, adding one advertisement per
	 * object in array order.
	 */
	public static Response<AdvsAround> convertForSearchAdvsService(String jsonString) {
		var response = new Response<AdvsAround>();
		try {
			if (!StringUtil.isBlank(jsonString)) {
				var obj = new JSONObject(jsonString);
				var code = obj.getString("code");
				var succedCode = String.valueOf(ErrorCode.SUCCED.value());
				if (code.equals(succedCode)){
					response.hasError = false;
					response.code = ErrorCode.SUCCED.value();
					var advs = new AdvsAround();
					// data must be an array; getJSONArray throws otherwise, so an object or a
					// missing key ends in the parse-error catch.
					JSONArray advArray = obj.getJSONArray("data");
					if (advArray != null) {
						for (int c=0; c<advArray.length(); c++){
							var advObj = advArray.getJSONObject(c);
							if (advObj != null){
								// A missing shop_id becomes 0 and missing texts become empty
								// strings, so every array entry adds an advertisement.
								long sid = advObj.optLong("shop_id");
								String sname = advObj.optString("shop_name");
								String spicurl = advObj.optString("ads_pic");
								if (sname != null && spicurl != null){
									advs.AddOneAdvertise(sid, sname, spicurl);
								}
							}
						}
					}
					response.data = advs;
				} else {
					String msg = obj.getString("data");
					response.errorMsg = msg;
					response.hasError = true;
				}
			}
		} catch (JSONException e) {
			response.errorMsg = "parse json error";
			e.printStackTrace();
		}
		return response;	
	}
}
