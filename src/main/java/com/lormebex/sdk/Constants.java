/*
 * Holds the server base URIs, the request path fragments and the form field names used to build
 * SDK requests. getServerUri chooses the base URI from the SDK settings' debug flag each time it
 * is called.
 */
package com.lormebex.sdk;

public class Constants {
    /**
     * Reads GumpSDK.getSettings().isDebug on every call, so the result follows the current
     * setting: true gives BASE_DEV_SERVER_URI, false gives BASE_SERVER_URI.
     */
    public static String getServerUri(){
        if (GumpSDK.getSettings().isDebug)
            return BASE_DEV_SERVER_URI;
        return BASE_SERVER_URI;
    }

    /**
     * The base URIs have no trailing slash and every MODEL_ path starts with one, so a base
     * followed by a path has exactly one separator, e.g. BASE_SERVER_URI then MODEL_LOGIN.
     */
    public static final String BASE_SERVER_URI = "http://api.vendor.example";
    public static final String BASE_DEV_SERVER_URI = "http://devsdk.partner.example";
    public static final String PUSH_SERVER_URI = "http://ad.vendor.example";
    public static final String statisticsServerUrl = "http://pb.stats.partner.example";
    /**
     * Unlike statisticsActive, this value has no leading slash and already carries a query string.
     */
    public static final String statisticsModel = "ping?app=sdk&stream=sce";
    public static final String statisticsActive = "/v1/record_active.do";

    public static final int ACTION_BIND = 0;

    public static final String MODEL_QUICK_REG = "/quick/reg.do";
    public static final String MODEL_QUICK_LOGIN = "/quick/login.do";

    public static final String MODEL_REG = "/gump/reg.do";
    public static final String MODEL_LOGIN = "/gump/login.do";
    public static final String MODEL_FB_LOGIN = "/facebook/loginsdk.do";
    public static final String MODEL_VK_LOGIN = "/v1/sdk/vk_login.do";

    public static final String MODEL_FB_PARAM = "/v1/facebookparam.do";
    public static final String MODEL_MOD_PWD = "/v1/user/mod_passwd.do";
    public static final String MODEL_RESET_PWD = "/v1/user/reset_passwd.do";

    public static final String MODEL_FB_WEB = "/facebook2/login.do";
    public static final String MODEL_FB_TOKEN_LOGIN = "/facebook2/checklogin.do";

    public static final String MODEL_CHECK_RISK = "/content_display_switch.do";

    public static final String MODEL_GP_KEY = "/v1/init_google.do";
    public static final String MODEL_FETCH_ORDER = "/v1/order/generate.do";
    public static final String MODEL_BASE_DATA = "/v2/pay/baseData.do";
    public static final String MODEL_VERIFY_GP = "/v1/pay/gp.do";
    public static final String MODEL_EXCHANGE = "/v1/pay/appExchange.do";
    public static final String MODEL_PAY = "/p/pay.do";

    public static final String MODEL_MYCARD_BILLING = "/v1/pay/mycard_billing_info.do";

    /**
     * These field names are static but not final, so any code can reassign them at runtime, unlike
     * the outer constants.
     */
    public static class Keys {
        public static String ORDERID = "orderId";
        public static String CODE = "code";
        public static String MSG = "msg";
        public static String APPID = "appId";
        public static String APPKEY = "appKey";
        public static String FROM = "from";
        /**
         * The wire name is userId rather than uid, the same value as
         * ContainerActivity.INTENT_DATA_KEY_UID.
         */
        public static String UID = "userId";
        public static String SERIALNO = "serialNo";
        public static String PINNO = "pinNo";
        public static String CHANNELID = "channelId";
        public static String SUB_PAYGATE_ID = "subPayGateId";
        public static String OID="oid";
        public static String SERVICE_ID="serviceId";
        public static String SESSION_KEY="sessionKey";

        public static String PAYINFO ="payInfo";
        public static String PAYMENT = "payment";
        public static String AMOUNT = "amount";
        public static String PRODUCT = "product";
        public static String ROLEID = "roleId";
        public static String SERVERID = "serverId";
        public static String EXTRAINFO = "extraInfo";
        public static String URL = "url";
        public static String URL_QUERY = "url_query";
        public static String PACKAGE_NAME = "package_name";
        public static String GAME_VER = "game_ver";
        public static String OS = "os";
        public static String GP_KEY = "gp_key";
        public static String GP_SKU_ID ="gp_skuId";
        public static String EMAIL = "email";
        /**
         * The wire name is passwd, the same text as in the MODEL_MOD_PWD and MODEL_RESET_PWD
         * paths.
         */
        public static String PWD = "passwd";
        public static String DEVICE_ID = "deviceId";
        public static String OLD_PWD = "oldPwd";
        public static String NEW_PWD = "newPwd";
    }
}
