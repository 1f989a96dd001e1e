// Stand-in for the Walle channel-package reader com.meituan.android.walle.WalleChannelReader; written for the call in
// xh.ad.XHADBaseMethod. Reads the channel data from the installed package file: a JSON object stored under id
// 0x71777777 in the APK Signing Block (the block just before the zip central directory; read by
// standin.ApkSigningBlock). Returns null when the file is missing or has no such entry, as under Robolectric.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import standin.ApkSigningBlock;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo getChannelInfo(Context context) {
        byte[] value = ApkSigningBlock.readEntry(context, CHANNEL_BLOCK_ID);
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(new String(value, StandardCharsets.UTF_8));
            Map<String, String> extra = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"channel".equals(key)) {
                    extra.put(key, json.optString(key));
                }
            }
            return new ChannelInfo(json.optString("channel", null), extra);
        } catch (JSONException e) {
            return null;
        }
    }
}
