// Stand-in for the Walle channel-package reader's result com.meituan.android.walle.ChannelInfo (see WalleChannelReader).
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {

    private final String channel;
    private final Map<String, String> extraInfo;

    public ChannelInfo(String channel, Map<String, String> extraInfo) {
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    /** Every key of the package's channel data except "channel". */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
