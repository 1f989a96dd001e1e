// Stand-in for the channel reader com.bytedance.hume.readapk.HumeSDK; written for the calls in
// com.galrodex.dodsdk.DodSDKApi and com.galrodex.dodsdk.util.DodSdkUtils. Reads the channel name (UTF-8 text) stored
// under this stand-in's id 0x68756d65 ("hume") in the APK Signing Block of the installed package file (the block just
// before the zip central directory). Returns "" when the file is missing or has no such entry, as under Robolectric.
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class HumeSDK {

    private static final int CHANNEL_BLOCK_ID = 0x68756d65;

    public static String getChannel(Context context) {
        String path = context == null ? null : context.getPackageCodePath();
        if (path == null) {
            return "";
        }
        try {
            byte[] value = readSigningBlockEntry(new File(path), CHANNEL_BLOCK_ID);
            return value == null ? "" : new String(value, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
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
