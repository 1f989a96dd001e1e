/*
 * Loads the channel config from the ad_data.xh asset into XHBean, then starts the DNS resolver.
 * getConfig parses the asset as JSON, copies package_id and game_id along with the package name
 * and version details, and calls XHDNSUtils.init even when parsing failed; getPackageId reads only
 * package_id from the same asset.
 */
package xh.jh.base.utils;

import android.content.Context;

import org.json.JSONObject;

import xh.jh.base.bean.XHBean;

public class XHConfigUtils {

    /**
     * getConfig
     */
    public static void getConfig(Context context) {
        XHDebugUtils.i("getConfig()");
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));
        try {
            JSONObject object = new JSONObject(ad_data);
            // getString throws on a missing key, so if game_id is absent, package_id is already
            // set while the later fields keep their old values.
            XHBean.package_id = object.getString("package_id");
            XHBean.game_id = object.getString("game_id");
            XHBean.package_name = context.getPackageName();
            XHBean.app_version_code = XHUtil.getVersionCode(context);
            XHBean.app_version_name = XHUtil.getVerName(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //阿里云
        XHDNSUtils.init(context);
    }

    /**
     * getPackageId
     */
    public static String getPackageId(Context context) {
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));
        String package_id = "";
        try {
            JSONObject object = new JSONObject(ad_data);
            package_id = object.getString("package_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when the asset cannot be parsed or has no package_id.
        return package_id;
    }
}
