/*
 * Keeps failed requests in a JSON log file and resends them on a timer. init stores the context
 * and starts the timer, which runs checkLog at once and then every 3 minutes. saveData appends
 * records to the end of the file. checkLog resends the oldest record through XHHttpClient, marked
 * so that it is sent unchanged. The callback then removes that record on success, or raises its
 * failure count and drops it after too many failures. saveData and both callbacks lock this
 * instance, because each one rewrites the whole file.
 */
package xh.jh.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import xh.jh.base.bean.XHHttpLogBean;
import xh.jh.base.bean.XHHttpLogBean.PostData;
import xh.jh.base.tj.JHAliErrorTj;
import xh.jh.base.utils.XHDebugUtils;
import xh.jh.base.utils.XHFileUtils;

public class XHHttpError {

    /**
     * Created lazily on first use; init must run before any stored request can be read or written.
     */
    private static XHHttpError mInstance;
    private Context mContext;
    private Timer timer;
    private TimerTask timerTask;

    private XHHttpError() {
    }

    public static XHHttpError getInstance() {
        if (mInstance == null) {
            mInstance = new XHHttpError();
        }
        return mInstance;
    }

    /**
     * The period is 3 * 60 * 1000 = 180000 ms, and each call to init starts another timer.
     */
    public void init(Context context) {
        mContext = context;

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                checkLog();
            }
        };
        timer.schedule(timerTask, 0, 3 * 60 * 1000);
    }

    /**
     * Creates the log with a one-item list when the file is empty; otherwise parses it, appends
     * the record at the end and writes the whole log back.
     */
    public synchronized void saveData(PostData data) {
        XHDebugUtils.i("本地日志:存储日志");
        if (mContext == null) {
            XHDebugUtils.e("本地日志:错误日志未初始化");
        }
        String result = XHFileUtils.readData(mContext);
        if (TextUtils.isEmpty(result)) {
            XHDebugUtils.i("本地日志:没有任何错误数据");
            List<PostData> list = new ArrayList<>();
            list.add(data);
            XHHttpLogBean logBean = new XHHttpLogBean(list);
            String writeData = new Gson().toJson(logBean);
            XHFileUtils.writeData(mContext, writeData);
        } else {
            XHHttpLogBean logBean = new Gson().fromJson(result, XHHttpLogBean.class);
            List<PostData> list = logBean.getData();
            list.add(data);
            logBean.setData(list);
            String writeData = new Gson().toJson(logBean);
            XHFileUtils.writeData(mContext, writeData);
        }
    }

    /**
     * Only the head record is resent per tick; later records wait for following ticks.
     */
    private void checkLog() {
        XHDebugUtils.i("本地日志:每分钟一次的查询");

        if (mContext == null) {
            XHDebugUtils.e("本地日志:错误日志未初始化");
            return;
        }

        String result = XHFileUtils.readData(mContext);
        if (TextUtils.isEmpty(result)) {
            XHDebugUtils.i("本地日志:没有任何错误数据");
            return;
        } else {
            XHDebugUtils.i("本地日志:读取日志为" + result);
            final XHHttpLogBean logBean = new Gson().fromJson(result, XHHttpLogBean.class);
            final List<PostData> entries = logBean.getData();
            int size = entries.size();
            if (size <= 0) {
                XHDebugUtils.i("本地日志:日志数为0");
                return;
            } else {
                XHDebugUtils.i("本地日志:日志数为" + size);
                // Resend the oldest stored request first
                PostData data = entries.get(0);
                final String url = data.getUrl();
                HashMap<String, Object> postData = data.getPostData();
                // opt makes XHHttpClient send the stored, already signed parameters unchanged
                // instead of signing them again.
                postData.put("opt", "location");
                XHHttpCallback httpCallback = new XHHttpCallback<String>() {
                    @Override
                    public void success(String result) {
                        synchronized (XHHttpError.this) {
                            // The file is read again, so entries saved during the request stay.
                            XHHttpLogBean logBean = new Gson().fromJson(XHFileUtils.readData(mContext), XHHttpLogBean.class);
                            List<PostData> entries = logBean.getData();
                            // saveData only appends, so index 0 is still the record that was
                            // resent.
                            entries.remove(0);
                            logBean.setData(entries);
                            String data = new Gson().toJson(logBean);
                            XHFileUtils.writeData(mContext, data);
                        }
                        XHDebugUtils.i("本地日志:请求成功，去除该日志");
                    }

                    @Override
                    public void error(int errorCode, String errorMsg) {
                        synchronized (XHHttpError.this) {
                            XHHttpLogBean logBean = new Gson().fromJson(XHFileUtils.readData(mContext), XHHttpLogBean.class);
                            List<PostData> entries = logBean.getData();
                            int errorCount = entries.get(0).getCount();
                            XHDebugUtils.e("本地日志:第" + errorCount + "次" + errorMsg);
                            errorCount++;
                            // Stored counts start at 0, so a record is dropped on its fourth
                            // failed resend: counts 1, 2 and 3 are kept, and 4 exceeds 3.
                            if (errorCount > 3) {
                                entries.remove(0);
                                logBean.setData(entries);
                                String data = new Gson().toJson(logBean);
                                XHFileUtils.writeData(mContext, data);
                                XHDebugUtils.e("本地日志:超过3次失败，删除日志");
                            } else {
                                XHDebugUtils.i("本地日志:重写次数:" + errorCount);
                                entries.get(0).setCount(errorCount);
                                logBean.setData(entries);
                                String data = new Gson().toJson(logBean);
                                XHFileUtils.writeData(mContext, data);
                            }
                        }
                        JHAliErrorTj.getInstance().errorReport(url, "本地日志重连失败:" + errorMsg + "\n请求参数:");

                    }
                };
                // Local submit is off, so a failed resend is not stored as a new record. Local
                // request makes a code 0 reply call success with a String, matching this
                // callback's type. The default single attempt is used.
                XHHttpClient httpClient = new XHHttpClient();
                httpClient.setLocalSubmit(false)
                        .setLocalRequest(true)
                        .setOutTime(1000 * 30)
                        .setTag("本地日志上传")
                        .setCallback(httpCallback)
                        .setUrl(url)
                        .post(postData, String.class);
            }
        }
    }


}
