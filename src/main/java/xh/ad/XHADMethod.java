/*
 * Singleton concrete SDK. At application start it sets channel fields and the package id from the
 * plan data. At activity creation it reads ad_data.xh and triggers the activation report. Login,
 * register and pay are wrapped with empty callbacks, so report results are ignored. Activity
 * lifecycle methods only log. Unlike the base class, exit does not clear the user id.
 */
package xh.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import xh.ad.bean.XHRegisterInfo;
import xh.ad.callback.XHControlCallBack;
import xh.ad.callback.XHPayControlCallBack;
import xh.jh.base.bean.XHBean;
import xh.jh.base.info.XHPayInfo;
import xh.jh.base.info.XHRoleData;
import xh.jh.base.utils.XHDebugUtils;
import xh.jh.base.utils.XHFileUtils;
import xh.jh.oaid.OaidUtils;

public class XHADMethod extends XHADBaseMethod implements XHADLifeCycle {

    private static XHADMethod mInstance;

    private XHADMethod() {
    }

    public static XHADMethod getInstance() {
        // Created on the first call; later calls return the same instance.
        if (mInstance == null) {
            mInstance = new XHADMethod();
        }
        return mInstance;
    }

    @Override
    public String getPackageId(Context context) {
        XHDebugUtils.i("getPackageId");
        return initPlanData(context);
    }

    @Override
    public void applicationInit(Context context) {
        // Runs first so mContext is set and XHConfigUtils.getConfig has run before the package id
        // falls back to config.
        super.applicationInit(context);
        XHBean.channel_package = "xh";
        // Resolved through initPlanData, which also sets XHBean.plan_data.
        XHBean.package_id = getPackageId(context);
        XHBean.channel_version = "1.0.0";
        OaidUtils.initOaid();
    }


    @Override
    public void oncreateInit(Activity activity) {
        XHDebugUtils.i("投放 oncreateInit");
        XHDebugUtils.i("SDK初始化");
        // The ad parameters are read from the file and decoded with the platform default charset.
        String adData = new String(XHFileUtils.readFile(activity, "ad_data.xh"));
        XHDebugUtils.i("投放参数:" + adData);
        XHBean.ad_data = adData;
        OaidUtils.getOaid(activity);
        // activeTj fetches the OAID again only if XHBean.oaid is still empty after the call above.
        activeTj(activity);
    }

    /**
     * 登录上报
     *
     * @param context
     * @param userId
     */
    public void login(Context context, String userId) {
        XHDebugUtils.i("投放 login被调用");
        super.login(context, userId, new XHControlCallBack() {
            @Override
            public void report() {

            }
        });
    }

    /**
     * 注册上报
     *
     * @param context
     * @param info
     */
    public void register(Context context, XHRegisterInfo info) {
        XHDebugUtils.i("投放 register:" + info.toString());
        super.register(context, info, new XHControlCallBack() {
            @Override
            public void report() {

            }
        });
    }

    /**
     * 支付上报
     *
     * @param xhPayInfo
     */
    public void pay(XHPayInfo xhPayInfo, String orderNo) {
        XHDebugUtils.i("投放 pay");
        // A null pay info is logged and dropped with no report.
        if (xhPayInfo == null) {
            XHDebugUtils.i("错误:xhPayInfo为null");
            return;
        }
        XHDebugUtils.i("支付上报成功:" + xhPayInfo.toString());
        super.pay(xhPayInfo, orderNo, new XHPayControlCallBack() {
            @Override
            public void report(double moneyYuan) {

            }
        });
    }

    @Override
    public void exit() {
        // Does not call super, so XHBean.userId keeps its value after exit.
        XHDebugUtils.i("投放 exit");
    }

    @Override
    public void submitRole(XHRoleData xhRoleData) {
        XHDebugUtils.i("投放 submitRole");
        super.submitRole(xhRoleData);
    }


    @Override
    public void logout(Activity activity) {
        // The base logout reports the logout event and clears XHBean.userId.
        super.logout(activity);
        XHDebugUtils.i("投放 logout");
    }

    @Override
    public void onStart(Activity activity) {
        XHDebugUtils.i("投放 onStart");
    }

    @Override
    public void onRestart(Activity activity) {
        XHDebugUtils.i("投放 onRestart");
    }

    @Override
    public void onResume(Activity activity) {
        XHDebugUtils.i("投放 onResume:" + activity.getLocalClassName());
    }

    @Override
    public void onPause(Activity activity) {
        XHDebugUtils.i("投放 onPause:" + activity.getLocalClassName());
    }

    @Override
    public void onStop(Activity activity) {
        XHDebugUtils.i("投放 onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        XHDebugUtils.i("投放 onDestroy");
    }

    @Override
    public void onNewIntent(Intent intent) {
        XHDebugUtils.i("投放 onNewIntent");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XHDebugUtils.i("投放 onActivityResult");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        XHDebugUtils.i("投放 onConfigurationChanged");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XHDebugUtils.i("投放 onRequestPermissionsResult");
    }
}
