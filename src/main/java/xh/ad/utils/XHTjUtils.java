/*
 * Sends the ad reports for activation, login, register, pay, role creation, role upgrade and ad
 * revenue as POSTs through XHHttpClient. Each method reads ad_data.xh into a string and adds the
 * shared XHBean.plan_data before its own fields. Login, register and pay parse the reply as an
 * XHControlBean and use its flags to decide whether to run the caller's control callback, while
 * the others only log the outcome. Activation is sent at most once per install, guarded by a
 * SharedPreferences flag.
 */
package xh.ad.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import xh.ad.bean.XHControlBean;
import xh.ad.callback.XHControlCallBack;
import xh.ad.callback.XHPayControlCallBack;
import xh.jh.base.bean.XHBean;
import xh.jh.base.http.XHHttpCallback;
import xh.jh.base.http.XHHttpClient;
import xh.jh.base.info.XHPayInfo;
import xh.jh.base.info.XHRoleData;
import xh.jh.base.tj.JHAliTj;
import xh.jh.base.utils.XHDebugUtils;
import xh.jh.base.utils.XHFileUtils;

/**
 * @SdkFunction : Tj
 */
public class XHTjUtils {

    /**
     * 激活上报
     */
    public static void activeReport(final Context context) {
        XHDebugUtils.i("activeReport()");
        // The flag lives in XHSaveDataUtils' data preferences and defaults to false, so only the
        // first call after install gets past this check.
        if (XHSaveDataUtils.getBoolean(context, "isFirstAppActive")) {
            XHDebugUtils.i("已经被激活过");
            return;
        }
        XHDebugUtils.i("没有被激活过");
        // The flag is set before the request is made, so it records that activation was attempted;
        // a failed post is not sent again by later calls.
        XHSaveDataUtils.setBoolean(context, "isFirstAppActive", true);

        // Also records the activation with JHAliTj under the event name handle_report_act.
        JHAliTj.getInstance().eventReport("handle_report_act");

        // ad_data.xh is read again on every report, so each post carries the file's current
        // content.
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));
        HashMap<String, Object> map = new HashMap<>();
        map.put("ad_data", ad_data);
        map.put("plan_data", XHBean.plan_data);
        // The reply is not used; both outcomes only write a log line.
        XHHttpCallback activeCallback = new XHHttpCallback<List<String>>() {
            @Override
            public void success(List<String> bean) {
                XHDebugUtils.i("投放上报:激活上报成功");
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.e("投放上报:激活上报失败");
            }
        };
        // Register, pay and role creation share setCount(2) and local submit on. Role upgrade and
        // ad revenue turn local submit off and set no count, and login sets neither.
        new XHHttpClient<String>()
                .setTag("激活接口")
                .setUrl("https://ad-server.example/api/report/act")
                .setCount(2)
                .setLocalSubmit(true)
                .setCallback(activeCallback)
                .post(map, String.class);
    }

    /**
     * 登录
     *
     * @param context
     * @param user_id
     */
    public static void loginReport(final Context context, String user_id, final XHControlCallBack controlCallBack) {
        XHDebugUtils.i("loginReport()");
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));
        // Declared final so the TimerTask below can capture it.
        final HashMap<String, Object> postData = new HashMap<>();
        postData.put("ad_data", ad_data);
        postData.put("plan_data", XHBean.plan_data);
        postData.put("user_id", user_id);

        XHHttpCallback callback = new XHHttpCallback<XHControlBean>() {
            @Override
            public void success(XHControlBean bean) {
                XHDebugUtils.i("投放上报:登录上报成功");
                // A null reply counts as a request to report. Otherwise sfsb_reg decides: a reply
                // with sfsb_reg=1 runs controlCallBack.report(), and sfsb_reg=0 only logs.
                if (bean == null) {
                    controlCallBack.report();
                } else if (bean.getSfsb_reg() != 0) {
                    controlCallBack.report();
                } else {
                    XHDebugUtils.i("投放上报:登录不需要上报注册");
                }
            }

            @Override
            public void error(int code, String msg) {
                // On failure the control callback is not run.
                XHDebugUtils.e("投放上报:登录上报失败");
            }
        };

        // A new Timer, and its thread, is created on every login and ends after its one run.
        Timer timer = new Timer();
        // The login post runs 1500 ms after this call, on the Timer's own thread, and this method
        // returns at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new XHHttpClient<XHControlBean>()
                        .setTag("登录接口")
                        .setUrl("https://ad-server.example/api/report/login")
                        .setCallback(callback)
                        .post(postData, XHControlBean.class);
                // Calling cancel from inside run lets the current post finish and stops the
                // Timer's thread from waiting for further tasks.
                timer.cancel();
            }
        }, 1500);
    }

    /**
     * 注册上报
     *
     * @param context
     * @param user_id
     * @param controlCallBack
     */
    public static void registerReport(final Context context, String user_id, final XHControlCallBack controlCallBack) {
        XHDebugUtils.i("registerReport()");
        // Stores the user id in the shared XHBean.userId before posting, as payReport does.
        XHBean.userId = user_id;
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));

        final HashMap<String, Object> map = new HashMap<>();
        map.put("ad_data", ad_data);
        map.put("plan_data", XHBean.plan_data);
        map.put("user_id", user_id);

        XHHttpCallback registerCallback = new XHHttpCallback<XHControlBean>() {
            @Override
            public void success(XHControlBean bean) {
                // Same rule as login but keyed on sfsb: a null reply or a nonzero sfsb runs
                // report(), and sfsb=0 does nothing, not even a log line.
                if (bean == null) {
                    controlCallBack.report();
                } else if (bean.getSfsb() != 0) {
                    controlCallBack.report();
                }
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.e("投放上报:注册上报失败");
            }
        };

        new XHHttpClient<XHControlBean>()
                .setTag("注册接口")
                .setCount(2)
                .setLocalSubmit(true)
                .setUrl("https://ad-server.example/api/report/reg")
                .setCallback(registerCallback)
                .post(map, XHControlBean.class);
    }

    /**
     * 支付上报
     *
     * @param context
     * @param info
     * @param controlCallBack
     */
    public static void payReport(final Context context, XHPayInfo info, final XHPayControlCallBack controlCallBack) {
        // info is dereferenced here first, so it must be non-null.
        XHDebugUtils.i("payReport:" + info.toString());
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));
        String user_id = info.getUserId();
        final String trade_no = info.getTradeNo();
        // Kept as the original string so the callback can parse it if the reply is null.
        final String amount = info.getAmount();
        String goods_name = info.getGoodsName();
        String goods_id = info.getGoodsId();
        String server_id = info.getServerId();
        String server_name = info.getServerName();
        String role_id = info.getRoleId();
        String role_name = info.getRoleName();
        String role_level = info.getRoleLevel();

        // Updates the shared XHBean.userId with the paying user.
        XHBean.userId = info.getUserId();

        final HashMap<String, Object> map = new HashMap<>();
        map.put("ad_data", ad_data);
        map.put("plan_data", XHBean.plan_data);
        map.put("user_id", user_id);
        map.put("trade_no", trade_no);
        map.put("amount", amount);
        map.put("goods_id", goods_id);
        map.put("goods_name", goods_name);
        map.put("role_id", role_id);
        map.put("role_name", role_name);
        map.put("role_level", role_level);
        map.put("server_id", server_id);
        map.put("server_name", server_name);

        XHHttpCallback payCallback = new XHHttpCallback<XHControlBean>() {
            @Override
            public void success(XHControlBean bean) {
                // With no reply, the order's own amount is parsed and reported, for example "6"
                // gives report(6.0), and non-numeric text throws NumberFormatException here. With
                // a reply whose sfsb is nonzero, the server's amount is reported instead: an order
                // of 6 with a reply amount of 3.0 gives report(3.0). A reply with sfsb=0 reports
                // nothing.
                if (bean == null) {
                    controlCallBack.report(Double.parseDouble(amount));
                } else if (bean.getSfsb() != 0) {
                    controlCallBack.report(bean.getAmount());
                }
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.e("投放上报:支付上报失败");
            }
        };

        new XHHttpClient<XHControlBean>()
                .setTag("支付接口")
                .setCount(2)
                .setLocalSubmit(true)
                .setUrl("https://ad-server.example/api/report/pay")
                .setCallback(payCallback)
                .post(map, XHControlBean.class);
    }

    /**
     * 创角上报
     *
     * @param context
     * @param data
     */
    public static void roleCreateReport(final Context context, XHRoleData data) {
        XHDebugUtils.i("投放 创角上报");
        // The user id comes from the role data here, not from XHBean.userId.
        String user_id = data.getUserId();
        String role_id = data.getRoleId();
        String role_name = data.getRoleName();
        // The role level is not read, so unlike the upgrade report this post carries no role_level
        // key.
        String server_id = data.getServerId();
        String server_name = data.getServerName();
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));

        HashMap<String, Object> map = new HashMap<>();
        map.put("ad_data", ad_data);
        map.put("plan_data", XHBean.plan_data);
        map.put("user_id", user_id);
        map.put("role_id", role_id);
        map.put("role_name", role_name);
        map.put("server_id", server_id);
        map.put("server_name", server_name);

        XHHttpCallback roleCreateCallback = new XHHttpCallback<List<String>>() {
            @Override
            public void success(List<String> bean) {
                XHDebugUtils.i("投放上报:创角上报成功");
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.e("投放上报:创角上报失败");
            }
        };

        new XHHttpClient<String>()
                .setTag("创角接口")
                .setLocalSubmit(true)
                .setCount(2)
                .setUrl("https://ad-server.example/api/report/role_create")
                .setCallback(roleCreateCallback)
                .post(map, String.class);
    }


    /**
     * 角色升级上报
     *
     * @param context
     * @param data
     */
    public static void roleUpdateReport(final Context context, XHRoleData data) {
        XHDebugUtils.i("投放 角色升级上报");
        String user_id = data.getUserId();
        String role_id = data.getRoleId();
        String role_name = data.getRoleName();
        // Kept as an int and boxed into the map as an Integer.
        int role_level = data.getRoleLevel();
        String server_id = data.getServerId();
        String server_name = data.getServerName();
        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));

        HashMap<String, Object> map = new HashMap<>();
        map.put("ad_data", ad_data);
        map.put("plan_data", XHBean.plan_data);
        map.put("user_id", user_id);
        map.put("role_id", role_id);
        map.put("role_name", role_name);
        map.put("role_level", role_level);
        map.put("server_id", server_id);
        map.put("server_name", server_name);

        XHHttpCallback roleUpdateCallback = new XHHttpCallback<List<String>>() {
            @Override
            public void success(List<String> bean) {
                XHDebugUtils.i("投放上报:升级上报成功");
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.e("投放上报:升级上报失败");
            }
        };

        // The body has the same fields as the role-creation post plus role_level.
        new XHHttpClient<String>()
                .setTag("升级接口")
                .setLocalSubmit(false)
                .setUrl("https://ad-server.example/api/report/role_upgrade")
                .setCallback(roleUpdateCallback)
                .post(map, String.class);
    }

    /**
     * 广告变现上报
     *
     * @param context
     * @param ad_info
     */
    public static void gameAdMaster(final Context context, Map<String, String> tagMap, String ad_info) {
        // Posts ad revenue data, merging the caller's tagMap entries with the fixed fields.
        XHDebugUtils.i("投放 广告变现数据上报");

        String ad_data = new String(XHFileUtils.readFile(context, "ad_data.xh"));

        // Copying tagMap first means ad_data, ad_info and plan_data override any matching keys
        // in it; a null tagMap throws.
        HashMap<String, Object> postData = new HashMap<>(tagMap);
        // ad_data, ad_info and plan_data are put after the copy of tagMap, so they win over any
        // matching keys the caller passed.
        postData.put("ad_data", ad_data);
        postData.put("ad_info", ad_info);
        postData.put("plan_data", XHBean.plan_data);
        XHHttpCallback adMasterCallback = new XHHttpCallback<List<String>>() {
            @Override
            public void success(List<String> bean) {
                XHDebugUtils.i("投放上报:升级上报成功");
            }

            @Override
            public void error(int code, String msg) {
                XHDebugUtils.e("投放上报:升级上报失败");
            }
        };

        // Sent with local submit off, like the upgrade report; the reply is only logged.
        new XHHttpClient<String>()
                .setTag("广告变现数据上报")
                .setLocalSubmit(false)
                .setUrl("https://ad-server.example/api/report/ad_master")
                .setCallback(adMasterCallback)
                .post(postData, String.class);
    }

    /**
     * 获取时间戳
     *
     * @return
     */
    public static String getTimeStamp() {

        // Seconds since the Unix epoch as decimal text; integer division drops the milliseconds,
        // so 12345678 ms gives "12345".
        return Long.toString(System.currentTimeMillis() / 1000);
    }
}
