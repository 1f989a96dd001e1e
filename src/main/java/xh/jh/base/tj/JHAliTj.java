/*
 * Sends analytics events to an Alibaba Cloud Log Service project through one lazily created
 * instance. init must run first: it fills the shared XHBean device and app fields and builds the
 * LogProducerClient that every report method later uses. Each report method builds a Log from an
 * event name plus the same XHBean fields, stores a JSON copy of those fields under params, and
 * hands the log to the client. A Handler runnable can repeat the heart event with a growing gap,
 * and heartReport keeps a flag so the heart is marked as started only once.
 */
package xh.jh.base.tj;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import org.json.JSONObject;

import xh.jh.base.bean.XHBean;
import xh.jh.base.info.XHPayInfo;
import xh.jh.base.utils.XHDebugUtils;
import xh.jh.base.utils.XHUtil;

public class JHAliTj {

    /**
     * Made on the first getInstance call; the constructor is private, so other classes cannot make
     * another one.
     */
    private static JHAliTj mInstance;
    /**
     * Set as soon as init starts, so repeated init calls do nothing.
     */
    private boolean isInit = false;

    /**
     * Built by init and stays null until init has run and its config was built without a
     * LogProducerException; every report method calls addLog on it.
     */
    private LogProducerClient client;
    /**
     * Set by heartReport; once it is true, later heartReport calls only log a message and return.
     */
    private boolean isHeart = false;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that first builds
     * the instance; that thread must have one or construction throws.
     */
    private Handler handler = new Handler();
    /**
     * Each run sends one heart event and posts itself again with a gap 5 s longer than the last.
     * Since delay starts at 15 000 ms and grows before each post, the reposts wait 20 000, then 25
     * 000, then 30 000 ms, growing without limit.
     */
    private Runnable heartRunnable = new Runnable() {
        int delay = 15 * 1000;//起始间隔
        @Override
        public void run() {
            eventReport();
            delay += 5 * 1000;//间隔5s递增
            handler.postDelayed(this, delay);
        }
    };

    private JHAliTj() {

    }

    /**
     * Lazy creation: the first call makes the instance and later calls return that same one.
     */
    public static JHAliTj getInstance() {
        if (mInstance == null) {
            mInstance = new JHAliTj();
        }
        return mInstance;
    }

    /**
     * Reads the device and app details once into XHBean, where every report method later takes
     * them from, then builds the client. isInit is set before the client is built, so if a config
     * throws LogProducerException the client stays null and a later init call does not try again.
     */
    public void init(Context context) {
        if (!isInit) {
            isInit = true;
            //initParams
            XHBean.package_name = context.getPackageName();
            XHBean.device_os = XHUtil.getSystemModel();
            XHBean.device_system = XHUtil.getSystemVersion();
            XHBean.device_factory = XHUtil.getDeviceBrand();
            XHBean.device_screen = XHUtil.getScreenSize(context);
            XHBean.app_version_code = XHUtil.getVersionCode(context);
            XHBean.app_version_name = XHUtil.getVerName(context);
            XHBean.net_work = XHUtil.isWifiOrMobile(context);
            try {
                /**
                 * ERROR_STATUS
                 */
                LogProducerConfig errorConfig = new LogProducerConfig(
                        "https://cn-shenzhen.log.aliyuncs.com",
                        "YOUR_SLS_PROJECT",
                        "android_error",
                        "YOUR_ACCESS_KEY_ID",
                        "YOUR_ACCESS_KEY_SECRET"
                );
                errorConfig.setTopic("");
                errorConfig.addTag("", "");
                // Both configs use the same packet limits of 1024 × 1024 = 1 048 576 bytes, 1024
                // logs or 3000 ms, a buffer cap of 64 × 1024 × 1024 = 67 108 864 bytes and one
                // send thread.
                errorConfig.setPacketLogBytes(1024 * 1024);
                errorConfig.setPacketLogCount(1024);
                errorConfig.setPacketTimeout(3000);
                errorConfig.setMaxBufferLimit(64 * 1024 * 1024);
                errorConfig.setSendThreadCount(1);
                // Persistence is switched on with the value 1 and writes to a file in the app's
                // files dir, capped at 10 files of 1 048 576 bytes and 1024 × 64 = 65 536 logs.
                errorConfig.setPersistent(1);
                errorConfig.setPersistentFilePath(context.getFilesDir() + "/errorlog.dat");
                errorConfig.setPersistentForceFlush(1);
                errorConfig.setPersistentMaxFileCount(10);
                errorConfig.setPersistentMaxFileSize(1024 * 1024);
                errorConfig.setPersistentMaxLogCount(1024 * 64);
                LogProducerConfig config = new LogProducerConfig(
                        "https://cn-shenzhen.log.aliyuncs.com",
                        "YOUR_SLS_PROJECT",
                        "android_event",
                        "YOUR_ACCESS_KEY_ID",
                        "YOUR_ACCESS_KEY_SECRET"
                );
                config.setTopic("");
                config.addTag("", "");
                config.setPacketLogBytes(1024 * 1024);
                config.setPacketLogCount(1024);
                config.setPacketTimeout(3000);
                config.setMaxBufferLimit(64 * 1024 * 1024);
                config.setSendThreadCount(1);
                config.setPersistent(1);
                config.setPersistentFilePath(context.getFilesDir() + "/log.dat");
                config.setPersistentForceFlush(1);
                config.setPersistentMaxFileCount(10);
                config.setPersistentMaxFileSize(1024 * 1024);
                config.setPersistentMaxLogCount(1024 * 64);
                // The callback only writes the send result to the debug log: the result code
                // turned into its LogProducerResult name, then the error message, the log bytes,
                // the compressed size and the count.
                client = new LogProducerClient(config, new LogProducerCallback() {
                    @Override
                    public void onCall(int resultCode, String errorMessage, String logBytes, int compressedBytes, int nbCount) {
                        XHDebugUtils.i("阿里云日志:" + String.format("%s %s %s %s %s", LogProducerResult.fromInt(resultCode), errorMessage, logBytes, compressedBytes, nbCount));
                    }
                });
            } catch (LogProducerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pay report
     */
    public void eventPayReport(XHPayInfo payInfo) {
        // Sends a pay event with the XHPayInfo fields first, then the same shared XHBean fields as
        // the other report methods. payInfo must not be null, since each getter is called on it.
        XHDebugUtils.i("阿里云上报事件:" + "handle_report_pay");
        // screen_type is 1 when XHBean.isLandscape is set and 0 otherwise.
        String screenType = "0";
        if (XHBean.isLandscape) {
            screenType = "1";
        }
        Log log = new Log();
        log.putContent("event", "handle_report_pay");
        String reportTime = String.valueOf(System.currentTimeMillis());
        // Turns milliseconds into seconds with three decimals by putting a dot before the last
        // three digits: 123456 becomes 123.456.
        reportTime = reportTime.substring(0, reportTime.length() - 3) + "." + reportTime.substring(reportTime.length() - 3, reportTime.length());
        //PayInfo
        log.putContent("trade_no", payInfo.getTradeNo());
        log.putContent("user_id", payInfo.getUserId());
        log.putContent("amount", payInfo.getAmount());
        log.putContent("goods_id", payInfo.getGoodsId());
        log.putContent("goods_name", payInfo.getGoodsName());
        log.putContent("role_id", payInfo.getRoleId());
        log.putContent("role_name", payInfo.getRoleName());
        log.putContent("role_level", payInfo.getRoleLevel());
        log.putContent("server_id", payInfo.getServerId());
        log.putContent("server_name", payInfo.getServerName());
        ///\PayInfo
        log.putContent("report_time", reportTime);
        log.putContent("game_id", XHBean.game_id);
        log.putContent("package_id", XHBean.package_id);
        log.putContent("imei", XHBean.imei);
        log.putContent("oaid", XHBean.oaid);
        log.putContent("android_id", XHBean.android_id);
        log.putContent("user_id", XHBean.userId);
        log.putContent("sdk_version", XHBean.sdk_version);
        // create_time keeps the plain millisecond value, while report_time has the dotted form;
        // they come from two separate currentTimeMillis calls, so they can differ by a few
        // milliseconds.
        log.putContent("create_time", Long.toString(System.currentTimeMillis()));
        log.putContent("device_factory", XHBean.device_factory);
        log.putContent("device_screen", XHBean.device_screen);
        log.putContent("net_work", XHBean.net_work);
        log.putContent("app_version_name", XHBean.app_version_name);
        log.putContent("app_version_code", XHBean.app_version_code);
        log.putContent("package_name", XHBean.package_name);
        log.putContent("screen_type", screenType);
        log.putContent("plan_data", XHBean.plan_data);
        log.putContent("ad_data", XHBean.ad_data);
        // The JSON string is made from the content before the params key itself is added, so
        // params holds every earlier key as one JSON object.
        log.putContent("params", new JSONObject(log.getContent()).toString());
        // Hands the log to the client built in init; with no client built, this call throws a
        // NullPointerException.
        client.addLog(log, 1);
    }

    /**
     * report
     */
    public void eventReport() {
        // Sends the heart event that heartRunnable repeats. It carries the same fields as
        // eventReport(String), except that the device id goes under xh_and_id instead of
        // android_id.
        XHDebugUtils.i("阿里云上报事件:" + "heart");
        String screenType = "0";
        if (XHBean.isLandscape) {
            screenType = "1";
        }
        Log log = new Log();
        log.putContent("event", "heart");
        String reportTime = String.valueOf(System.currentTimeMillis());
        reportTime = reportTime.substring(0, reportTime.length() - 3) + "." + reportTime.substring(reportTime.length() - 3, reportTime.length());
        log.putContent("report_time", reportTime);
        log.putContent("game_id", XHBean.game_id);
        log.putContent("package_id", XHBean.package_id);
        log.putContent("imei", XHBean.imei);
        log.putContent("oaid", XHBean.oaid);
        log.putContent("xh_and_id", XHBean.android_id);
        log.putContent("user_id", XHBean.userId);
        log.putContent("sdk_version", XHBean.sdk_version);
        log.putContent("create_time", Long.toString(System.currentTimeMillis()));
        log.putContent("device_factory", XHBean.device_factory);
        log.putContent("device_screen", XHBean.device_screen);
        log.putContent("net_work", XHBean.net_work);
        log.putContent("app_version_name", XHBean.app_version_name);
        log.putContent("app_version_code", XHBean.app_version_code);
        log.putContent("package_name", XHBean.package_name);
        log.putContent("screen_type", screenType);
        log.putContent("plan_data", XHBean.plan_data);
        log.putContent("ad_data", XHBean.ad_data);
        log.putContent("params", new JSONObject(log.getContent()).toString());
        client.addLog(log, 1);
    }

    /**
     * event report
     */
    public void eventReport(String event) {
        // Sends any named event with the shared XHBean fields; the event name is stored exactly as
        // given.
        XHDebugUtils.i("阿里云上报事件:" + event);
        String screenType = "0";
        if (XHBean.isLandscape) {
            screenType = "1";
        }
        Log log = new Log();
        log.putContent("event", event);
        String reportTime = String.valueOf(System.currentTimeMillis());
        reportTime = reportTime.substring(0, reportTime.length() - 3) + "." + reportTime.substring(reportTime.length() - 3, reportTime.length());
        log.putContent("report_time", reportTime);
        log.putContent("game_id", XHBean.game_id);
        log.putContent("package_id", XHBean.package_id);
        log.putContent("imei", XHBean.imei);
        log.putContent("oaid", XHBean.oaid);
        log.putContent("android_id", XHBean.android_id);
        log.putContent("user_id", XHBean.userId);
        log.putContent("sdk_version", XHBean.sdk_version);
        log.putContent("create_time", Long.toString(System.currentTimeMillis()));
        log.putContent("device_factory", XHBean.device_factory);
        log.putContent("device_screen", XHBean.device_screen);
        log.putContent("net_work", XHBean.net_work);
        log.putContent("app_version_name", XHBean.app_version_name);
        log.putContent("app_version_code", XHBean.app_version_code);
        log.putContent("package_name", XHBean.package_name);
        log.putContent("screen_type", screenType);
        log.putContent("plan_data", XHBean.plan_data);
        log.putContent("ad_data", XHBean.ad_data);
        log.putContent("params", new JSONObject(log.getContent()).toString());
        client.addLog(log, 1);
    }

    /**
     * event report with sdk params
     */
    public void eventReport(String event, String params) {
        // Same fields as eventReport(String), plus sdk_params.
        XHDebugUtils.i("阿里云上报事件:" + event);
        String screenType = "0";
        if (XHBean.isLandscape) {
            screenType = "1";
        }
        Log log = new Log();
        log.putContent("event", event);
        String reportTime = String.valueOf(System.currentTimeMillis());
        reportTime = reportTime.substring(0, reportTime.length() - 3) + "." + reportTime.substring(reportTime.length() - 3, reportTime.length());
        log.putContent("report_time", reportTime);
        log.putContent("game_id", XHBean.game_id);
        log.putContent("package_id", XHBean.package_id);
        log.putContent("imei", XHBean.imei);
        log.putContent("oaid", XHBean.oaid);
        log.putContent("android_id", XHBean.android_id);
        log.putContent("user_id", XHBean.userId);
        log.putContent("sdk_version", XHBean.sdk_version);
        log.putContent("create_time", Long.toString(System.currentTimeMillis()));
        log.putContent("device_factory", XHBean.device_factory);
        log.putContent("device_screen", XHBean.device_screen);
        log.putContent("net_work", XHBean.net_work);
        log.putContent("app_version_name", XHBean.app_version_name);
        log.putContent("app_version_code", XHBean.app_version_code);
        log.putContent("package_name", XHBean.package_name);
        log.putContent("screen_type", screenType);
        log.putContent("plan_data", XHBean.plan_data);
        log.putContent("ad_data", XHBean.ad_data);
        log.putContent("params", new JSONObject(log.getContent()).toString());
        // sdk_params is added after the params snapshot, so it is not inside the params JSON; a
        // null or empty argument is stored as an empty string.
        log.putContent("sdk_params", (TextUtils.isEmpty(params) ? "" : params));
        client.addLog(log, 1);
    }

    /**
     * heart
     */
    public void heartReport() {
        // A second call finds isHeart already set, logs a warning and returns without changing
        // anything.
        if (isHeart) {
            XHDebugUtils.i("心跳事件已开启，不要重复启动");
            return;
        }
        isHeart = true;
    }

    public void startReport() {
    }
}
