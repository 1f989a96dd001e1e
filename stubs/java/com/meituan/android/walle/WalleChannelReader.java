// Stand-in for the Walle channel-package reader com.meituan.android.walle.WalleChannelReader; written for the call in
// xh.ad.XHADBaseMethod. Reads the channel data from the installed package file: a JSON object stored under id
// 0x71777777 in the APK Signing Block (the block just before the zip central directory). Returns null when the
// file is missing or has no such entry, as under Robolectric.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static ChannelInfo getChannelInfo(Context context) {
        String path = context == null ? null : context.getPackageCodePath();
        if (path == null) {
            return null;
        }
        try {
            byte[] value = readSigningBlockEntry(new File(path), CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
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
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The value stored under id in the APK Signing Block of apk, or null when there is none. */
    private static byte[] readSigningBlockEntry(File apk, int id) throws IOException {
        if (!apk.isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            long len = f.length();
            // End of central directory: 22 bytes plus a comment of up to 65535 bytes.
            int tailLen = (int) Math.min(len, 22 + 0xFFFF);
            byte[] tail = new byte[tailLen];
            f.seek(len - tailLen);
            f.readFully(tail);
            ByteBuffer t = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            int eocd = -1;
            for (int i = tailLen - 22; i >= 0; i--) {
                if (t.getInt(i) == 0x06054b50 && (t.getShort(i + 20) & 0xFFFF) == tailLen - 22 - i) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long cdOffset = t.getInt(eocd + 16) & 0xFFFFFFFFL;
            if (cdOffset < 32) {
                return null;
            }
            // Block footer: size (8 bytes) then the magic "APK Sig Block 42" (16 bytes).
            byte[] footer = new byte[24];
            f.seek(cdOffset - 24);
            f.readFully(footer);
            if (!"APK Sig Block 42".equals(new String(footer, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = ByteBuffer.wrap(footer, 0, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            long pairsStart = cdOffset - blockSize;
            long pairsEnd = cdOffset - 24;
            if (blockSize < 24 || pairsStart < 0 || pairsEnd - pairsStart > Integer.MAX_VALUE) {
                return null;
            }
            byte[] pairs = new byte[(int) (pairsEnd - pairsStart)];
            f.seek(pairsStart);
            f.readFully(pairs);
            ByteBuffer p = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
            while (p.remaining() >= 12) {
                long pairLen = p.getLong();
                if (pairLen < 4 || pairLen > p.remaining()) {
                    return null;
                }
                int pairId = p.getInt();
                byte[] value = new byte[(int) pairLen - 4];
                p.get(value);
                if (pairId == id) {
                    return value;
                }
            }
            return null;
        }
    }
}
