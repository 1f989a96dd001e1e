// Stand-in for the channel reader com.bytedance.hume.readapk.HumeSDK; written for the calls in
// com.galrodex.dodsdk.DodSDKApi and com.galrodex.dodsdk.util.DodSdkUtils. Reads the channel name (UTF-8 text) stored
// under this stand-in's id 0x68756d65 ("hume") in the APK Signing Block of the installed package file (the block just
// before the zip central directory; read by standin.ApkSigningBlock). Returns "" when the file is missing or has no
// such entry, as under Robolectric.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import standin.ApkSigningBlock;

public class HumeSDK {

    private static final int CHANNEL_BLOCK_ID = 0x68756d65;

    public static String getChannel(Context context) {
        byte[] value = ApkSigningBlock.readEntry(context, CHANNEL_BLOCK_ID);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8).trim();
    }
}
