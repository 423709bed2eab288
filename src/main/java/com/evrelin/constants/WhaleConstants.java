/*
 * Holds shared constants: text encoding, request method names, image size suffixes, shop and order
 * type codes, and single-letter order status codes. The status letters in the comma lists are keys
 * of ORDER_STATUS_MAP, which pairs each letter with its display label.
 */
package com.evrelin.constants;

import java.util.HashMap;
import java.util.Map;

public class WhaleConstants {
    public static final String DEFAULT_ENCODING = "utf-8";
    public static final String CLICK_LOG_TOKEN = "#";
    public static final String CLICK_DIALORDER = "dialorder";
    public static final int ERROR = 1001;
    public static final int POISEARCH = 1000;
    /**
     * Commas on both sides of each code let a search for a comma-wrapped code match only a whole
     * entry, so ",W," is found here and ",WN," is not.
     */
    public static final String ENABLE_REMIND_STATUS = ",W,N,D,";
    public static final String ENABLE_CANCEL_STATUS = ",W,N,";
    /**
     * A single bare letter with no surrounding commas, unlike the two status lists above it.
     */
    public static final String ENABLE_COMPLETE_STATUS = "D";


    public static final String METHOD_GET = "get";
    public static final String METHOD_POST = "post";
    /**
     * A compile-time false constant, so code guarded by it is never run.
     */
    public static final boolean DEBUG = false;
    public static final String SOURCE_TYPE = "android";

    public static final String IMG_SIZE_32 = "!32.32";
    public static final String IMG_SIZE_48 = "!48.48";
    public static final String IMG_SIZE_64 = "!64.64";
    public static final String IMG_SIZE_72 = "!72.72";
    public static final String IMG_SIZE_128 = "!128.128";

    public static final String g_shoptypedinner_web = "0";
    public static final String g_shoptypetea_web = "1";
    public static final String g_shoptypecommercial_web = "2";
    public static final String g_shoptypeall_web = "";

    public static final String g_ordertypeonline_web = "o";
    public static final String g_ordertypeoffline_web = "t";


    /**
     * Filled once by the static block when the class loads, with nine single-letter status keys.
     */
    public static final Map<String, String> ORDER_STATUS_MAP = new HashMap<String, String>();

    static {
        ORDER_STATUS_MAP.put("W", "待受理");
        ORDER_STATUS_MAP.put("N", "待通知商家");
        ORDER_STATUS_MAP.put("D", "商家备餐中");
        ORDER_STATUS_MAP.put("C", "完成");
        ORDER_STATUS_MAP.put("V", "已失效");
        ORDER_STATUS_MAP.put("B", "已取消");
        ORDER_STATUS_MAP.put("F", "失败");
        ORDER_STATUS_MAP.put("S", "商家配送中");
        ORDER_STATUS_MAP.put("R", "已发起取消");

    }


}
