package xh.jh.base.tj;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerResult;

import org.json.JSONObject;

import xh.jh.base.bean.XHBean;
import xh.jh.base.utils.XHDebugUtils;

/**
 * JHAliTj's twin for the error logstore android_error: one log per failed ad-server request.
 */
public class JHAliErrorTj {

    private static JHAliErrorTj mInstance;
    private LogProducerClient client;

    private JHAliErrorTj() {
    }

    public static JHAliErrorTj getInstance() {
        if (mInstance == null) {
            mInstance = new JHAliErrorTj();
        }
        return mInstance;
    }

    public void init(Context context) {
        if (client != null) {
            return;
        }
        try {
            LogProducerConfig errorConfig = new LogProducerConfig(
                    "https://cn-shenzhen.log.aliyuncs.com",
                    "YOUR_SLS_PROJECT",
                    "android_error",
                    "YOUR_ACCESS_KEY_ID",
                    "YOUR_ACCESS_KEY_SECRET"
            );
            errorConfig.setPersistent(1);
            errorConfig.setPersistentFilePath(context.getFilesDir() + "/errorlog.dat");
            client = new LogProducerClient(errorConfig, new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String errorMessage, String logBytes, int compressedBytes, int nbCount) {
                    XHDebugUtils.i("阿里云错误日志:" + LogProducerResult.fromInt(resultCode) + " " + errorMessage);
                }
            });
        } catch (Throwable e) {
            XHDebugUtils.e("阿里云错误日志初始化失败:" + e);
        }
    }

    public void errorReport(String url, String msg) {
        XHDebugUtils.i("阿里云错误日志:" + url);
        if (client == null) {
            return;
        }
        Log log = new Log();
        log.putContent("event", "http_error");
        log.putContent("url", url);
        log.putContent("content", msg);
        log.putContent("game_id", XHBean.game_id);
        log.putContent("package_id", XHBean.package_id);
        log.putContent("oaid", XHBean.oaid);
        log.putContent("android_id", XHBean.android_id);
        log.putContent("user_id", XHBean.userId);
        log.putContent("sdk_version", XHBean.sdk_version);
        log.putContent("create_time", Long.toString(System.currentTimeMillis()));
        log.putContent("package_name", XHBean.package_name);
        log.putContent("app_version_name", XHBean.app_version_name);
        log.putContent("params", new JSONObject(log.getContent()).toString());
        client.addLog(log, 1);
    }
}
