// Shared part of the channel-reader stand-ins com.bytedance.hume.readapk.HumeSDK and
// com.meituan.android.walle.WalleChannelReader (a stand-in helper, not a class of either SDK): reads one id-value pair
// of the APK Signing Block, the block just before the zip central directory of a package file.
package standin;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class ApkSigningBlock {

    private ApkSigningBlock() {
    }

    /**
     * The value stored under id in the APK Signing Block of the context's installed package file, or null when there is
     * no context, file or such entry, or the file cannot be read.
     */
    public static byte[] readEntry(Context context, int id) {
        String path = context == null ? null : context.getPackageCodePath();
        if (path == null) {
            return null;
        }
        try {
            return readEntry(new File(path), id);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readEntry(File apk, int id) throws IOException {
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
