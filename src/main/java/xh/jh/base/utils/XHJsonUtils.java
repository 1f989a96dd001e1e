/*
 * Converts any object to an org.json JSONObject by serializing it with Gson and parsing that text
 * back.
 */
package xh.jh.base.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class XHJsonUtils {

    public static JSONObject beanToJSONObject(Object bean) {
        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            String json = gson.toJson(bean);
            // Returns null when the Gson output is not a JSON object: a List, for example,
            // serializes to an array, and this constructor then throws.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            XHDebugUtils.e("json解析错误:" + e.toString());
            e.printStackTrace();
        }
        return jsonObject;
    }
}
