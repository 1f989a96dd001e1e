/*
 * Base implementation of the ad-reporting hooks. It gathers device and app identifiers into the
 * static XHBean fields and forwards login, register, payment and role events to XHTjUtils and
 * JHAliTj. applicationInit must run first, because it stores the Context that pay, submitRole and
 * getAssetsFileContent use and starts the log reporters. Most report methods fetch the OAID if
 * XHBean has none. User id is written to XHBean by login and pay, and cleared by logout and exit.
 */
package xh.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xh.ad.bean.XHRegisterInfo;
import xh.ad.callback.XHControlCallBack;
import xh.ad.callback.XHPayControlCallBack;
import xh.ad.utils.XHTjUtils;
import xh.jh.base.bean.XHBean;
import xh.jh.base.http.XHHttpError;
import xh.jh.base.info.XHPayInfo;
import xh.jh.base.info.XHRoleData;
import xh.jh.base.tj.JHAliErrorTj;
import xh.jh.base.tj.JHAliTj;
import xh.jh.base.utils.XHConfigUtils;
import xh.jh.base.utils.XHDebugUtils;
import xh.jh.base.utils.XHFileUtils;
import xh.jh.base.utils.XHImeiUtil;
import xh.jh.base.utils.XHUtil;
import xh.jh.oaid.OaidUtils;

public class XHADBaseMethod implements XHADLifeCycle {
    //记录上报注册调用时间，避免同一时间重复上报注册
    private String registerTime = "";
    //applicationInit传入
    private Context mContext;

    /**
     * sdk激活上报
     * @param context
     */
    public void activeTj(Context context) {
        if (TextUtils.isEmpty(XHBean.oaid)) {
            getOaid(context);
        }
        XHDebugUtils.i("oaid:" + XHBean.oaid);
        // The device and app fields are filled before the delayed activation report is posted.
        XHBean.imei = XHImeiUtil.getImei1(context);
        XHBean.imei2 =  XHImeiUtil.getImei2(context);
        XHBean.meid = XHImeiUtil.getMeid(context);
        XHBean.package_name = context.getPackageName();
        XHBean.android_id = XHUtil.getAndroidID(context);
        XHBean.device_os = XHUtil.getSystemModel();
        XHBean.device_system = XHUtil.getSystemVersion();
        XHBean.device_factory = XHUtil.getDeviceBrand();
        XHBean.device_screen = XHUtil.getScreenSize(context);
        XHBean.app_version_code = XHUtil.getVersionCode(context);
        XHBean.app_version_name = XHUtil.getVerName(context);
        XHBean.net_work = XHUtil.isWifiOrMobile(context);
        XHBean.sign_md5 = XHUtil.getSignMd5Str(context);
        XHDebugUtils.i("纯投放SDK激活上报");
        //投放延迟3秒上报激活接口
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                XHTjUtils.activeReport(context);
            }
        }, 3000);
    }

    /**
     * @param context
     */
    @Override
    public void applicationInit(Context context) {
        XHDebugUtils.i("投放SDKsuper applicationInit");
        // Stored for the methods that take no Context, so calling them before applicationInit
        // leaves them without one.
        mContext = context;
        XHConfigUtils.getConfig(context);
        //阿里日志分析上报系统初始化
        JHAliTj.getInstance().init(context);
        //异常投放日志
        JHAliErrorTj.getInstance().init(context);
        //心跳上报
        JHAliTj.getInstance().heartReport();
        //上报init事件
        JHAliTj.getInstance().eventReport("init");
        //http错误上报初始化
        XHHttpError.getInstance().init(context);
    }

    /**
     * onCreate生命周期调用
     * @param activity
     */
    @Override
    public void oncreateInit(Activity activity) {
        if(TextUtils.isEmpty(XHBean.oaid)){
            OaidUtils.getOaid(activity);
        }
    }

    /**
     * 获取游戏ID
     * @return
     */
    public String getGameId() {
        return XHBean.game_id;
    }

    /**
     * 投放SDK login
     * @param userId
     */
    public void login(Context context, String userId, XHControlCallBack callBack) {
        XHDebugUtils.i("投放SDKlogin()");
        if (TextUtils.isEmpty(XHBean.oaid)) {
            getOaid(context);
        }
        XHBean.userId = userId;
        JHAliTj.getInstance().eventReport("handle_report_login");
        XHTjUtils.loginReport(context, userId, callBack);
    }

    /**
     * 上报注册
     *
     * @param info
     */
    public void register(Context context, XHRegisterInfo info, XHControlCallBack callBack) {
        XHDebugUtils.i("投放SDKregister()");
        // A second call whose timestamp string equals the previous call's returns without
        // reporting.
        if (registerTime.equals(XHUtil.getTimeStamp())) {
            return;
        }
        // Recorded before the report is sent, so a failed report still blocks another call with
        // the same timestamp.
        registerTime = XHUtil.getTimeStamp();
        if (TextUtils.isEmpty(XHBean.oaid)) {
            getOaid(context);
        }
        XHDebugUtils.i("投放SDK注册上报");
        JHAliTj.getInstance().eventReport("handle_report_reg");
        // 上报注册
        XHTjUtils.registerReport(context, info.getUserId(), callBack);
    }

    /**
     * 支付上报
     *
     * @param xhPayInfo
     * @param xhPayControlCallBack
     */
    public void pay(XHPayInfo xhPayInfo, String orderNo, XHPayControlCallBack xhPayControlCallBack) {
        XHDebugUtils.i("投放SDK支付上报");
        if (TextUtils.isEmpty(XHBean.oaid)) {
            getOaid(mContext);
        }
        // The payer becomes the current user, which submitRole later copies into role data.
        XHBean.userId = xhPayInfo.getUserId();
        JHAliTj.getInstance().eventPayReport(xhPayInfo);
        XHTjUtils.payReport(mContext, xhPayInfo, xhPayControlCallBack);
    }

    @Override
    public void exit() {
        XHBean.userId = "";
        XHDebugUtils.i("投放SDKexit()");
    }

    @Override
    public void submitRole(XHRoleData xhRoleData) {
        XHDebugUtils.i("投放SDKsubmitRole():" + xhRoleData.getUserId());
        // Data type 1 sends a role-create report; type 3 a level-up report.
        if (xhRoleData.getDataType() == 1) {
            // The role's own user id is replaced by XHBean.userId, which is empty after logout or
            // exit; data types other than 1 and 3 send nothing.
            xhRoleData.setUserId(XHBean.userId);
            XHTjUtils.roleCreateReport(mContext, xhRoleData);
            JHAliTj.getInstance().eventReport("handle_report_create_role");
        } else if (xhRoleData.getDataType() == 3) {
            xhRoleData.setUserId(XHBean.userId);
            XHTjUtils.roleUpdateReport(mContext, xhRoleData);
        }
    }



    @Override
    public void logout(Activity activity) {
        XHDebugUtils.i("投放SDKlogout()");
        JHAliTj.getInstance().eventReport("handle_report_logout");
        XHBean.userId = "";
    }

    @Override
    public void onStart(Activity activity) {
        XHDebugUtils.i("投放SDKonStart()");

    }

    @Override
    public void onRestart(Activity activity) {
        XHDebugUtils.i("投放SDKonRestart()");
    }

    @Override
    public void onResume(Activity activity) {
        XHDebugUtils.i("投放SDKonResume()");
    }

    @Override
    public void onPause(Activity activity) {
        XHDebugUtils.i("投放SDKonPause()");
    }

    @Override
    public void onStop(Activity activity) {
        XHDebugUtils.i("投放SDKonStop()");
    }

    @Override
    public void onDestroy(Activity activity) {
        XHDebugUtils.i("投放SDKonDestroy()");
    }

    @Override
    public void onNewIntent(Intent intent) {
        XHDebugUtils.i("投放SDKonNewIntent");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XHDebugUtils.i("投放SDKonActivityResult()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        XHDebugUtils.i("投放SDKonConfigurationChanged()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XHDebugUtils.i("投放SDKonRequestPermissionsResult()");
    }

    /**
     * 初始化oaid
     *
     * @param context
     */
    private void getOaid(Context context) {
        XHDebugUtils.i("投放SDKgetOaid()");
        OaidUtils.getOaid(context);
    }

    @Override
    public String getPackageId(Context context) {

        // Always null here; XHADMethod overrides it to read the plan data.
        return null;
    }

    /**
     * Example: extras {"package_id":"7"} set plan_data to that JSON and return "7". Without
     * channel info, plan_data is left untouched and the config package id is returned. Extras
     * without package_id return whatever XHBean.package_id already held.
     */
    public String initPlanData(Context context) {
        XHDebugUtils.i("initPlanData");
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(context.getApplicationContext());
        if (channelInfo == null) {
            XHDebugUtils.i("拿不到中央数据区数据，获取ad_data包号");
            return XHConfigUtils.getPackageId(context);
        } else {
            XHDebugUtils.i("channelInfo:不为空");
            Map<String, String> extraInfo = channelInfo.getExtraInfo();
            // Empty extras clear plan_data and fall back to the package id from config.
            if (extraInfo.size() == 0) {
                XHDebugUtils.i("plan_data:为空");
                XHBean.plan_data = "";
                return XHConfigUtils.getPackageId(context);
            }
            XHBean.plan_data = new Gson().toJson(extraInfo);
            XHDebugUtils.i("plan_data:" + XHBean.plan_data);
            if (!TextUtils.isEmpty(extraInfo.get("package_id"))) {
                XHBean.package_id = extraInfo.get("package_id");
                XHDebugUtils.i("plan_data:获取包ID成功:" + XHBean.package_id);
            }
        }
        return XHBean.package_id;
    }
    public String getSdkCfgFormKey(String key){
        XHDebugUtils.i("getSdkCfgFormKey:"+key);
        // The SdkCfg.bytes asset is read as one JSON object.
        String jsonStr = getAssetsFileContent("SdkCfg.bytes");
        if(!TextUtils.isEmpty(jsonStr)){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // optString yields "" for a missing key, as do an empty file and invalid JSON
                // below.
                return jsonObject.optString(key);
            } catch (JSONException e) {
                XHDebugUtils.e(e.getMessage());
            }
        }
        return "";
    }

    public String getAssetsFileContent(String fileName){
        String content = "";
        XHDebugUtils.i("getAssetsFileContent:"+fileName);
        // Without the stored Context the result is "" rather than an exception.
        if(mContext == null){
            XHDebugUtils.e("注意: 未调用applicationInit");
            return content;
        }
        byte[] bytes = XHFileUtils.readFile(mContext, fileName);
        // Decoded with the platform default charset.
        content = new String(bytes);
        return content;
    }
}
