// Stand-in for the Walle channel-package reader com.meituan.android.walle.WalleChannelReader; written for the call in
// xh.ad.XHADBaseMethod. Reads the package's extra data from the installed package file: UTF-8 lines "key=value" stored
// under this stand-in's id 0x77616c6c ("wall") in the APK Signing Block (the block just before the zip central
// directory; read by standin.ApkSigningBlock). Returns null when the file is missing or has no such entry, as under
// Robolectric.
package com.meituan.android.walle;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.ApkSigningBlock;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x77616c6c;

    public static ChannelInfo getChannelInfo(Context context) {
        byte[] value = ApkSigningBlock.readEntry(context, CHANNEL_BLOCK_ID);
        if (value == null) {
            return null;
        }
        Map<String, String> extra = new HashMap<>();
        for (String line : new String(value, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                extra.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return new ChannelInfo(extra);
    }
}
