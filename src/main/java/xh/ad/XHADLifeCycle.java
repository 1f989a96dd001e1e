/*
 * Contract that the game calls into: application and activity lifecycle, account and role events,
 * and package id lookup. Two default methods give implementers behaviour for free: initMedial only
 * logs, and onGameAdMaster turns a JSON tag object into a string map and forwards it with the raw
 * data to XHTjUtils.
 */
package xh.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xh.ad.utils.XHTjUtils;
import xh.jh.base.info.XHRoleData;
import xh.jh.base.utils.XHDebugUtils;

public interface XHADLifeCycle {
    //投放sdk生命周期初始化
    public void applicationInit(Context context);

    //生命周期
    public void oncreateInit(Activity activity);

    //生命周期
    public void onStart(Activity activity);

    //生命周期
    public void onRestart(Activity activity);

    //生命周期
    public void onResume(Activity activity);

    //生命周期
    public void onPause(Activity activity);

    //生命周期
    public void onStop(Activity activity);

    //生命周期
    public void onDestroy(Activity activity);

    //生命周期
    public void onNewIntent(Intent intent);

    //生命周期
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    //生命周期
    public void onConfigurationChanged(Configuration newConfig);

    //生命周期
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    //游戏提交角色信息数据
    public void submitRole(XHRoleData xhRoleData);

    //退出
    public void exit();

    //注销切换账号
    public void logout(Activity activity);

    //回调获取包ID
    public String getPackageId(Context context);

    //游戏母包配置方法
    public default void initMedial(Context context){
        // Logs only unless an implementer overrides it.
        XHDebugUtils.i("initMedial is call");
    }

    //游戏其它数据上传
    default public void onGameAdMaster(Context context, String sdkTag, String jsonStr) {
        XHDebugUtils.i("onGameAdMaster is call");
        Map<String,String> map = new HashMap<>();
        try {
            // jsonStr is parsed only so invalid JSON skips the report; the original string is
            // forwarded.
            JSONObject jsonData = new JSONObject(jsonStr);
            // An empty sdkTag carries no tags.
            JSONObject jsonTags = new JSONObject(TextUtils.isEmpty(sdkTag) ? "{}" : sdkTag);
            Iterator keys = jsonTags.keys();
            while (keys.hasNext()){
                String key = keys.next().toString();
                // optString stringifies each value, so {"a":1} becomes the entry a -> "1".
                map.put(key,jsonTags.optString(key));
            }
            XHTjUtils.gameAdMaster(context,map,jsonStr);
        } catch (JSONException e) {
            // A parse error in either argument logs and sends nothing.
            XHDebugUtils.e(e.toString());
            XHDebugUtils.e("onGameAdMaster jsonStr 错误！！！请检查");
        }
    }
}
