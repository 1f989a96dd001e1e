/*
 * Starts one Loader per URL and keeps a static map of loads in progress, keyed by URL, so the same
 * URL cannot be loaded twice at once. When a chain finishes, onLoadComplete removes the entry and
 * passes the result to the caller's callback according to type. JSON gets the bytes decoded as a
 * String, and BYTEARRAY gets the LoaderInfo itself.
 */
package data.version.loader;

import android.util.Log;

import java.util.HashMap;

/**
 * MassLoader 大量的 loader
 */

public class MassLoader {

    private final static String TAG = "MassLoader";

    private static Loader currentLoader;

    public final static int JSON = 1;
    public final static int BYTEARRAY = 2;

    private static HashMap<String, LoaderInfo> infos = new HashMap<>();

    public static LoaderInfo load(int type, String url, MassLoaderCallback callback) {
        // A URL that is still in progress is rejected with null, so callers must check the return
        // value.
        if (infos.containsKey(url)) {
            Log.e(TAG, "load: 资源包出错，重复url = " + url);
            return null;
        }
        LoaderInfo info = new LoaderInfo();
        info.callback = callback;
        info.type = type;
        info.url = url;
        infos.put(url, info);
        Log.e("ResManager", "MassLoader.start");
        start(info);


        return info;
    }


    private static void start(LoaderInfo info) {
        // load() has just added an entry, so this early return is never taken from there.
        if (infos.isEmpty()) {
            return;
        }
        Loader loader = new Loader();
        Log.e("ResManager", "MassLoader.start() info url : " + info.url);
        loader.load(info);
        currentLoader = loader;
    }

    /**
     * JSON decodes buf with the platform charset; a JSON load that failed reaches no callback.
     */
    public static void onLoadComplete(Loader loader, LoaderInfo info) {
        // The entry is removed before the callback runs, so the callback may load the same URL
        // again.
        infos.remove(info.url);
        if (info.type == JSON && info.buf != null) {
            String content = new String(info.buf);
            info.callback.onLoaded(content);
        } else if (info.type == BYTEARRAY) {
            // Called even after a failed download, so the callback must check info.error and
            // info.buf.
            info.callback.onLoaded(info);
        }


    }

}
