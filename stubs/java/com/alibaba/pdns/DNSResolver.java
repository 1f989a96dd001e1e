// Stand-in for the Alibaba public HTTP-DNS SDK client com.alibaba.pdns.DNSResolver; written for the calls in
// xh.jh.base.utils.XHDNSUtils. Init needs nothing; getIpsByHost resolves through the system resolver.
package com.alibaba.pdns;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSResolver {

    private static final DNSResolver INSTANCE = new DNSResolver();

    /** Nothing to set up: the system resolver needs no account. */
    public static void Init(Context context, String accountId, String accessKeyId, String accessKeySecret) {
    }

    public static DNSResolver getInstance() {
        return INSTANCE;
    }

    /** The host's addresses as text, or an empty array when it does not resolve. Blocks: call off the main thread. */
    public String[] getIpsByHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return new String[0];
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            return ips;
        } catch (UnknownHostException | SecurityException e) {
            return new String[0];
        }
    }
}
