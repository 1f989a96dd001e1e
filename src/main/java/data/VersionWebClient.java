/*
 * Serves WebView GET requests from game resources in place of the network, choosing between a
 * local copy and a fetched copy by a version lookup. shouldInterceptRequest acts only while
 * Global.main.isIntercept is set and the method is not POST. interceptRequest strips the request
 * path to a relative resource name and skips some paths. It then asks VersionCompare for the
 * version and loads bytes through ResManager. A null result hands the request back to the default
 * WebView handling.
 */
package data;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import data.version.Global;
import data.version.ResManager;
import data.version.VersionCompare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Web网络拦截
 *
 */
public class VersionWebClient extends WebViewClient {
    /**
     * Sent with every substituted response so that pages from any origin may read it.
     */
    private Map<String, String> responseHeaders;//定义响应头

    public VersionWebClient() {
        super();
        this.responseHeaders = new HashMap<>();
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        responseHeaders.put("Access-Control-Allow-Headers", "Content-Type");
    }

    private WebResourceResponse interceptRequest(WebResourceRequest request) {
        Uri uri = request.getUrl();
        WebResourceResponse response = null;
        String scheme = uri.getScheme();
        if (scheme.equals("http") || scheme.equals("https")) {
            String path = Global.getPath(uri.toString());//加载的资源路径
            if (path.contains("http")) {
                return response;
            }
            // Drops everything up to the first slash, then the query below: "game/res/a.png?v=2"
            // becomes "res/a.png?v=2", then "res/a.png".
            String url = path.substring(path.indexOf("/") + 1);
            Log.d("Test", "url---------------->" + url);
            url = url.split("\\?")[0];
            Log.d("Test", "url---------------->" + url);
            // Script files and skill animation resources are never substituted.
            if (url.contains(".js")) {
                return response;
            } else if (url.contains("res/spine/skill")) {
                return response;
            }

            if (url.isEmpty()) {
                return response;
            }

            // "pass" means do not intercept; an empty string means read the local copy; any other
            // value is passed to the network fetch.
            String updateVersion = VersionCompare.getVersion(url);
            if (updateVersion.equals("pass")) {
                return response;
            }

            byte[] data = null;
            byte[] netData = null;

            if (updateVersion.equals("")) {//从本地取资源
                data = ResManager.getRes("/" + url);//读取本地文件
                Log.d("ResManager", "updateVersion.equals(\"\") : data length " + data.length);
            }

            // The network is tried whenever the local read gave nothing, including when a version
            // was returned and no local read was made.
            if (data == null || data.length == 0) {//本地资源为空时从网络获取
                netData = ResManager.getWebRes(uri.toString(), url, updateVersion);
            }

            if ((data == null || data.length == 0 ) && (netData == null || netData.length == 0)) {//读取本地空并且网络也空
                Log.d("ResManager", "------------>到底什么情况");
                return response;
            }
            Log.d("network", "加载本地资源------->" + url);
            // Network bytes are preferred when present, which only happens when the local data was
            // empty.
            InputStream body = netData != null ? new ByteArrayInputStream(netData) : new ByteArrayInputStream(data);
            // Every substituted resource is labelled text/html with status 200, whatever its real
            // type.
            response = new WebResourceResponse("text/html", "UTF-8", HttpURLConnection.HTTP_OK, "ok", responseHeaders, body);
        }
        return response;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (Global.main.isIntercept && !request.getMethod().equals("POST")) {
            WebResourceResponse response = interceptRequest(request);
            if (response != null) {
                Log.d("MyTest", "22222222----------------->拦截" + Global.main.isIntercept);
                return response;
            }
            Log.d("MyTest", "333333333----------------->2不拦截" + Global.main.isIntercept);
            return super.shouldInterceptRequest(view, request);
        }
        Log.d("MyTest", "111111111----------------->1不拦截" + Global.main.isIntercept);
        return super.shouldInterceptRequest(view, request);
    }

}
