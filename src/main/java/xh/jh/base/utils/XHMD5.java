package xh.jh.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 helpers for the request sign and the signing certificate digest.
 */
public class XHMD5 {

    /**
     * Request sign: md5("k1=v1&k2=v2&...&key=" + key), keys in ascending order, "sign" and "opt" left out, values as String.valueOf.
     */
    public static String md5(Map<String, Object> map, String key) {
        TreeMap<String, Object> sorted = new TreeMap<>(map);
        sorted.remove("sign");
        sorted.remove("opt");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue())).append("&");
        }
        sb.append("key=").append(key);
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lowercase hex MD5 of bytes.
     */
    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
