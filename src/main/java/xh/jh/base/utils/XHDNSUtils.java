/*
 * Resolves host names to an IP through the DNSResolver library, which init sets up once, and
 * caches the first address found for each host in a static map.
 */
package xh.jh.base.utils;

import android.content.Context;

import com.alibaba.pdns.DNSResolver;

import java.util.HashMap;
import java.util.Map;

public class XHDNSUtils {

    private static boolean isInit = false;//标识是否已经初始化
    private static final Map<String, String> mHostsMap = new HashMap<>();

    /*accountId accessKeyId secretKey*/
    public static void init(Context context) {
        if (!isInit) {
            DNSResolver.Init(context, "YOUR_ACCOUNT_ID", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            isInit = true;
        }
    }

    /**
     * getRealIpFromHost
     *
     * @param host host name
     * @return String
     */
    public static String getRealIPFromHost(String host) {
        // Only a host with at least one address is cached; a host with none is looked up again on
        // every call and returns null. A cached host keeps its first address for the life of the
        // process.
        if (!mHostsMap.containsKey(host)) {
            String[] ipAddressArray = DNSResolver.getInstance().getIpsByHost(host);
            if (ipAddressArray != null && ipAddressArray.length > 0) {
                mHostsMap.put(host, ipAddressArray[0]);
            }
        }
        return mHostsMap.get(host);
    }
}
