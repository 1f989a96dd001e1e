/*
 * Sends form-encoded POST requests on a background thread and turns a JSON reply of code, msg and
 * data into callback calls. The setters configure attempts, timeout, URL, tag and local-log flags,
 * and post must come last. Parameters without "opt" are merged with common request fields,
 * stripped of empty values and signed; parameters with "opt" are sent as given. On an exception
 * the client calls post again on itself with fewer attempts left, switching to an IP-based URL
 * after a DNS failure. When attempts run out it reports error -1 and can hand the request to
 * XHHttpError for later resending.
 */
package xh.jh.base.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

import xh.jh.base.bean.XHBean;
import xh.jh.base.bean.XHHttpLogBean;
import xh.jh.base.info.XHRequestInfo;
import xh.jh.base.tj.JHAliErrorTj;
import xh.jh.base.tj.JHAliTj;
import xh.jh.base.utils.XHDNSUtils;
import xh.jh.base.utils.XHDebugUtils;
import xh.jh.base.utils.XHMD5;

public class XHHttpClient<T> {

    /**
     * Time of the last send per URL. It belongs to each client instance, so it spaces out that
     * client's own retries, and the request threads read and write it.
     */
    private final Map<String, Long> mLastPostTimes = new HashMap<>();
    /**
     * Minimum gap in milliseconds: a send within 1500 ms of the previous one to the same URL first
     * sleeps the full 1500 ms.
     */
    private final long BLOCK_TIME = 1500;
    /**
     * mHost is set on the first attempt and mIpUrl after an HTTP DNS lookup; from then on, later
     * attempts go to the IP address.
     */
    private String mUrl, mIpUrl, mHost, mIp;
    /**
     * Total attempts, not extra retries: with 3, a failing request is tried three times (3→2→1)
     * before the error callback fires.
     */
    private int mCount = 1;
    /**
     * Used as both the connect and the read timeout, in milliseconds.
     */
    private int mOutTime = 30 * 1000;
    /**
     * When set, a request that fails on its final attempt is stored through XHHttpError to be
     * resent later.
     */
    private boolean isLocalSubmit = false;
    /**
     * When set, a code 0 reply calls success with a fixed string instead of parsing data.
     */
    private boolean isLocalRequest = false;
    private XHHttpCallback xhHttpCallback;
    private String tag = "普通请求";

    public XHHttpClient() {
    }

    public XHHttpClient setCount(int count) {
        mCount = count;
        return this;
    }

    public XHHttpClient setOutTime(int outTime) {
        mOutTime = outTime;
        return this;
    }

    public XHHttpClient setLocalSubmit(boolean isLocalSubmit) {
        this.isLocalSubmit = isLocalSubmit;
        return this;
    }

    public XHHttpClient setLocalRequest(boolean isLocalRequest) {
        this.isLocalRequest = isLocalRequest;
        return this;
    }

    public XHHttpClient setUrl(String url) {
        mUrl = url;
        return this;
    }

    public XHHttpClient setCallback(XHHttpCallback xhHttpCallback) {
        this.xhHttpCallback = xhHttpCallback;
        return this;
    }

    public XHHttpClient setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Returns at once; results arrive on a background thread through the callback, with data
     * mapped to beanClass. The caller's map gains create_time if it lacks it.
     */
    public XHHttpClient post(HashMap<String, Object> map, final Class beanClass) {
        XHDebugUtils.i("网络请求:" + tag + " post() 原始参数");

        // Added before signing, so it is covered by the sign, and reused later as the stored
        // record's time.
        if (!map.containsKey("create_time")) {
            map.put("create_time", String.valueOf(System.currentTimeMillis()));
        }

        // A no-op callback replaces a missing one, so the success and error calls below need no
        // null checks.
        if (xhHttpCallback == null) {
            XHDebugUtils.i("网络请求:" + tag + " callback为空");
            xhHttpCallback = new XHHttpCallback() {
                @Override
                public void success(Object data) {
                }

                @Override
                public void error(int errorCode, String errorMsg) {
                }
            };
        }

        // Data carrying "opt" has already been signed, so it is sent unchanged
        final HashMap<String, Object> finalData;
        if (map.containsKey("opt")) {
            finalData = map;
        } else {
            // Other data is copied, merged with common fields, cleaned and signed. On a retry the
            // signed map comes back here and goes through this again unless it carries opt.
            finalData = getParams(map);
        }
        // Each retry starts another thread by calling post again; this thread then ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Throttle repeated requests to the same url
                Long lastPostMillTime = mLastPostTimes.get(mUrl);
                if (lastPostMillTime == null) {
                    lastPostMillTime = 0L;
                }
                if (System.currentTimeMillis() - lastPostMillTime < BLOCK_TIME) {
                    try {
                        Thread.sleep(BLOCK_TIME);
                    } catch (InterruptedException e) {
                    }
                }
                // Recorded before sending, so a retry that starts within 1500 ms waits.
                mLastPostTimes.put(mUrl, System.currentTimeMillis());
                String requestUrl = mUrl;
                // After a DNS fallback, every later attempt from this client targets the IP-based
                // URL.
                if (!TextUtils.isEmpty(mIpUrl)) {
                    requestUrl = mIpUrl;
                }

                String paramString = "";
                try {
                    XHDebugUtils.i("post url:" + requestUrl);
                    URL url = new URL(requestUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    // On the first attempt the host name is remembered for a later DNS lookup.
                    // Once known, it is sent as the Host header, so a request to a bare IP still
                    // names the original host.
                    if (TextUtils.isEmpty(mHost)) {
                        mHost = url.getHost();
                    } else {
                        con.setRequestProperty("Host", mHost);
                        if (con instanceof HttpsURLConnection) {
                            // Certificates are checked against the original host name, because the
                            // URL's host may be an IP address.
                            final String verifyHost = mHost;
                            ((HttpsURLConnection) con).setHostnameVerifier(new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(verifyHost, session);
                                }
                            });
                        }
                    }

                    con.setRequestMethod("POST");
                    con.setConnectTimeout(mOutTime);
                    con.setReadTimeout(mOutTime);
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setUseCaches(false);
                    con.setInstanceFollowRedirects(true);
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    con.connect();
                    XHDebugUtils.i("网络请求:" + tag + "原始参数:" + finalData.toString());
                    // Keys come out in HashMap order and values are URL encoded, so the signature
                    // must not depend on wire order.
                    paramString = convertStringParameter(finalData);
                    XHDebugUtils.i("网络请求:" + tag + "请求参数:" + paramString);
                    OutputStream osw = con.getOutputStream();
                    osw.write(paramString.getBytes());
                    osw.flush();
                    osw.close();
                    String message = "";
                    String responseText = "";
                    int code = con.getResponseCode();
                    // Only a 200 body is read, each line rejoined with a trailing newline.
                    if (code == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null) {
                            responseText += inputLine + "\n";
                        }
                        message = responseText;
                        reader.close();
                    }
                    con.disconnect();
                    XHDebugUtils.i("网络请求:返回参数" + message);
                    // A non-200 status leaves message empty, so this throws and the request goes
                    // down the retry path below.
                    JSONObject json = new JSONObject(message);
                    // A reply without an int code throws here and is retried like a network error.
                    int resultCode = json.getInt("code");
                    if (resultCode == 0) {
                        if (isLocalRequest) {
                            xhHttpCallback.success("本地上报成功");
                            return;
                        }
                        // A missing data field becomes an empty string before parsing.
                        String data = json.optString("data", "");
                        // Parsing "data" decides whether the callback gets the raw message, one
                        // object, or a list of beanClass objects.
                        JsonElement dataElement = new JsonParser().parse(data);
                        // A JSON null data hands the whole reply text to success; a string or
                        // number in data matches no branch, so no callback is called.
                        if (dataElement.isJsonNull()) {
                            XHDebugUtils.i(tag + "json数据为空");
                            xhHttpCallback.success(message);
                        } else if (dataElement.isJsonObject()) {
                            XHDebugUtils.i(tag + "json数据为对象");
                            String dataObject = json.getString("data");
                            Gson gson = new Gson();
                            xhHttpCallback.success(gson.fromJson(dataObject, beanClass));
                        } else if (dataElement.isJsonArray()) {
                            XHDebugUtils.i(tag + "json数据为数组");
                            List<Object> list = new ArrayList<>();
                            Gson gson = new Gson();
                            JsonArray array = dataElement.getAsJsonArray();
                            Iterator<JsonElement> iterator = array.iterator();
                            while (iterator.hasNext()) {
                                JsonElement jsonElement = iterator.next();
                                // Each element is mapped to beanClass on its own, so the callback
                                // receives a List of beans.
                                list.add(gson.fromJson(jsonElement, beanClass));
                            }
                            xhHttpCallback.success(list);
                        }
                    } else {
                        XHDebugUtils.i(tag + "接口error code:" + code);
                        // A non-zero code is sent to the error tracker with the request parameters
                        // and passed to the callback with the server's code; it is not retried.
                        JHAliErrorTj.getInstance().errorReport(mUrl, json.getString("msg") + "\n请求参数:" + paramString);
                        xhHttpCallback.error(resultCode, "请求参数:" + paramString + "\n" + "报错内容:" + json.getString("msg"));
                    }
                } catch (Exception e) {
                    XHDebugUtils.e(tag + "接口请求错误:" + e.toString());
                    // A callback typed for a single object that is handed the list above fails
                    // with this cast inside its success method. That failure becomes success(null)
                    // and is not retried.
                    if (e.toString().contains("java.lang.ClassCastException: java.util.ArrayList cannot be cast to")) {
                        xhHttpCallback.success(null);
                        return;
                    }
                    // Last attempt: report -1 and, if local submission is on, store the signed
                    // parameters with a resend count of 0.
                    if (mCount <= 1) {
                        xhHttpCallback.error(-1, "请求参数:" + paramString + "\n" + "报错内容:" + e.toString());
                        if (isLocalSubmit) {
                            XHDebugUtils.i("网络请求:" + tag + "进行文件存储");
                            XHHttpLogBean.PostData data = new XHHttpLogBean.PostData(mUrl, finalData, finalData.get("create_time") + "", 0);
                            XHHttpError.getInstance().saveData(data);
                        }
                    } else {
                        // The decrement is made on this client, so the recursive post sees the
                        // lower count.
                        mCount--;
                        XHDebugUtils.i("网络请求:" + tag + "异常重连剩余:" + mCount + "遍，报错内容:" + e.toString());
                        // On DNS failure, resolve the host via HTTP DNS and retry on the IP
                        if (e.toString().contains("java.net.UnknownHostException")) {
                            // A non-empty IP replaces the host inside the current request URL. An
                            // empty result leaves mIpUrl as it was, so the retry uses the same
                            // URL.
                            String ip = XHDNSUtils.getRealIPFromHost(mHost);
                            if (!TextUtils.isEmpty(ip)) {
                                XHHttpClient.this.mIpUrl = requestUrl.replace(mHost, ip);
                                XHHttpClient.this.mIp = ip;
                                JHAliTj.getInstance().eventReport("ali_dns", String.format("url:%s,ipUrl:%s", mUrl, mIpUrl));
                            }
                            XHDebugUtils.i(String.format("使用阿里云url:%s,ipUrl:%s", mUrl, mIpUrl));
                        }
                        // Retries with the map already built, which goes through the throttle
                        // again.
                        post(finalData, beanClass);
                    }
                    e.printStackTrace();
                }
            }
        }).start();
        return this;
    }

    /**
     * Joins the pairs as key=value with &, in HashMap iteration order. Only values are URL-encoded
     * in UTF-8, so {a="1 2"} gives a=1+2, and a null value becomes the text null.
     */
    private static String convertStringParameter(HashMap<String, Object> map) {
        Set<String> keySet = map.keySet();
        StringBuilder sb = new StringBuilder();
        for (String key : keySet) {
            if (sb.length() != 0) {
                sb.append("&");
            }
            try {
                sb.append(key).append("=").append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Returns a new map holding the caller's params overlaid with the common request fields, which
     * win when a key clashes.
     */
    private static HashMap<String, Object> getParams(HashMap<String, Object> params) {
        XHDebugUtils.i("处理前的参数:" + params.toString());
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(params);

        XHDebugUtils.i("处理中的参数:" + map.toString());

        map.putAll(XHRequestInfo.getCommonData());
        XHDebugUtils.i("处理后的参数:" + map.toString());
        // Each remove drops only one matching value, hence the loops: every null, "" and "null"
        // value goes before signing.
        while (map.values().remove(null)) {
        }
        while (map.values().remove("")) {
        }
        while (map.values().remove("null")) {
        }
        // The sign covers every remaining pair plus the app key, so it must be added last.
        map.put("sign", XHMD5.md5(map, XHBean.appKey));
        return map;
    }

}
