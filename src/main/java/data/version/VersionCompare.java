package data.version;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import data.version.loader.MassLoader;
import data.version.loader.MassLoaderCallback;

/**
 * The version list: which resources under the game root are kept locally, at which version.
 * It is read from the asset versions.json on first use:
 * {"root": "https://h5sdk.example/", "list": "", "files": {"res/a.png": "3"}}
 * A non-empty "list" is the url of a newer list, downloaded once with MassLoader; it replaces this one.
 */
public class VersionCompare {

    private static final String TAG = "VersionCompare";
    private static final String ASSET = "versions.json";

    private static volatile String root;
    private static volatile Map<String, String> files;
    private static String listUrl;

    /**
     * "pass" for a resource the list does not manage, "" when the local copy is current, else the
     * version to fetch.
     */
    public static String getVersion(String path) {
        String version = list().get(path);
        if (version == null) {
            return "pass";
        }
        return version.equals(ResManager.getLocalVersion(path)) ? "" : version;
    }

    static String root() {
        list();
        return root;
    }

    private static Map<String, String> list() {
        if (files == null) {
            synchronized (VersionCompare.class) {
                if (files == null) {
                    load(readAsset());
                }
            }
        }
        return files;
    }

    /**
     * Takes a version list's text (the asset's or a downloaded one).
     */
    public static synchronized void load(String json) {
        String list = "";
        try {
            JSONObject o = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            JSONObject f = o.optJSONObject("files");
            if (f != null) {
                for (Iterator<String> it = f.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, f.getString(key));
                }
            }
            root = o.optString("root", "");
            files = map;
            list = o.optString("list", "");
        } catch (JSONException e) {
            // a bad list is ignored; with no list yet nothing is managed
            Log.e(TAG, "bad version list", e);
            if (files == null) {
                root = "";
                files = Collections.emptyMap();
            }
        }
        if (!list.isEmpty() && !list.equals(listUrl)) {
            listUrl = list;
            final String url = list;
            // MassLoader keeps its state on the main thread
            new Handler(Looper.getMainLooper()).post(() -> MassLoader.load(MassLoader.JSON, url,
                    new MassLoaderCallback<String, Integer>() {
                        @Override
                        public void onLoaded(String text) {
                            load(text);
                        }

                        @Override
                        public void onProgressUpdate(Integer progress) {
                        }
                    }));
        }
    }

    private static String readAsset() {
        try (InputStream in = Global.main.getAssets().open(ASSET)) {
            return new String(ResManager.readAll(in), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "no " + ASSET, e);
            return "{}";
        }
    }
}
