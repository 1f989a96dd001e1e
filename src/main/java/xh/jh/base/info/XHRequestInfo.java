package xh.jh.base.info;

import java.util.HashMap;
import java.util.Map;

import xh.jh.base.bean.XHBean;

/**
 * The device and app fields sent with every report, keyed by their XHBean names.
 */
public class XHRequestInfo {

    /**
     * Merged over the caller's params, so it holds no key a report sets itself (user_id, ad_data,
     * plan_data, create_time); empty values are left out.
     */
    public static Map<String, Object> getCommonData() {
        Map<String, Object> map = new HashMap<>();
        put(map, "game_id", XHBean.game_id);
        put(map, "package_id", XHBean.package_id);
        put(map, "channel_package", XHBean.channel_package);
        put(map, "channel_version", XHBean.channel_version);
        put(map, "sdk_version", XHBean.sdk_version);
        put(map, "oaid", XHBean.oaid);
        put(map, "imei", XHBean.imei);
        put(map, "imei2", XHBean.imei2);
        put(map, "meid", XHBean.meid);
        put(map, "android_id", XHBean.android_id);
        put(map, "device_os", XHBean.device_os);
        put(map, "device_system", XHBean.device_system);
        put(map, "device_factory", XHBean.device_factory);
        put(map, "device_screen", XHBean.device_screen);
        put(map, "app_version_code", XHBean.app_version_code);
        put(map, "app_version_name", XHBean.app_version_name);
        put(map, "net_work", XHBean.net_work);
        put(map, "package_name", XHBean.package_name);
        put(map, "sign_md5", XHBean.sign_md5);
        return map;
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (value != null && value.length() > 0) {
            map.put(key, value);
        }
    }
}
