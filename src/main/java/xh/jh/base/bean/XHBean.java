package xh.jh.base.bean;

/**
 * Shared device, app and report state of the SDK; every String starts as "".
 */
public class XHBean {
    public static String sdk_version = "1.0.0";
    //签名密钥，服务端持有相同的值
    public static String appKey = "xh_ad_sdk_app_key";

    public static String oaid = "";
    public static String imei = "";
    public static String imei2 = "";
    public static String meid = "";
    public static String package_name = "";
    public static String android_id = "";
    public static String device_os = "";
    public static String device_system = "";
    public static String device_factory = "";
    public static String device_screen = "";
    public static String app_version_code = "";
    public static String app_version_name = "";
    public static String net_work = "";
    public static String sign_md5 = "";
    public static String game_id = "";
    public static String package_id = "";
    public static String userId = "";
    public static String plan_data = "";
    public static String ad_data = "";
    public static String channel_package = "";
    public static String channel_version = "";
    public static boolean isLandscape = false;
}
