/*
 * Endpoint addresses built once by concatenating base with a path when the class loads. The fields
 * are not final, but reassigning base later leaves the already built addresses unchanged, so
 * api.base must be set before API is first used.
 */
package com.sysaro.customer;

/**
 * The backend's addresses. Every call is a POST (network.ReqEncyptInternet).
 */
public class API {

    /**
     * The backend's address, from the system property "api.base"; by default the backend
     * stand-in started on this machine as the README shows (port 8080).
     */
    public static String base = System.getProperty("api.base", "http://127.0.0.1:8080");

    /** Splash ad: width, high → img, url */
    public static String firstScreenImageUrl = base + "/ad/splash";
    /** Online config: → update, diversion, goodComment, shopList, homeTopAct, interceptRule, AndJs, autoTabbar */
    public static String onlineConfigUrl = base + "/config/online";

    /** phone, phoneZone → registered ("2" yes) */
    public static String CHECK_PHONE = base + "/user/checkPhone";
    /** phone, phoneZone: the server sends an SMS code */
    public static String sendSmsUrl = base + "/sms/send";
    /** phone, phoneZone, pass, verCode → user */
    public static String REGISTER = base + "/user/register";
    /** phone, phoneZone, type ("1" pass, "2" verCode) → user */
    public static String loginUrl = base + "/user/login";
    /** phone, phoneZone, pass, verCode → user */
    public static String RESET_PASSWORD = base + "/user/resetPassword";
    /** → user */
    public static String userInfoUrl = base + "/user/info";
    /** one of nickName, sex, imgUrl, birthType with birthday → user */
    public static String updateUserUrl = base + "/user/update";
    public static String logoutUrl = base + "/user/logout";

    /** token → unpayNum, unsendNum, ungetNum, uncomNum */
    public static String orderNumUrl = base + "/order/counts";
    /** status, lastId → lastId, list */
    public static String orderListUrl = base + "/order/list";
    /** token, orderSn */
    public static String orderCancelUrl = base + "/order/cancel";
    /** → couponNum */
    public static String couponNumUrl = base + "/coupon/count";
    /** token → cartNum */
    public static String cartNumUrl = base + "/cart/count";
    /** → yzInfo {access_token, cookie_key, cookie_value} */
    public static String youzanTokenUrl = base + "/shop/token";

    /** key → lastPart, url once complete */
    public static String uploadStatusUrl = base + "/upload/status";
    /** key, part, total, data (Base64), name → lastPart, url once complete */
    public static String uploadPartUrl = base + "/upload/part";
}
