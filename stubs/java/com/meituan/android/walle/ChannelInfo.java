// Stand-in for the Walle channel-package reader's result com.meituan.android.walle.ChannelInfo (see WalleChannelReader).
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {

    private final Map<String, String> extraInfo;

    public ChannelInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** The "key=value" lines of the package's channel data. */
    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
