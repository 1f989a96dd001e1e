// Stand-in for the WindMill ad SDK start options com.windmill.sdk.WMAdConfig and its Builder (see WindMillAd); the
// options are accepted and not kept.
package com.windmill.sdk;

public class WMAdConfig {

    private WMAdConfig() {
    }

    public static class Builder {
        public Builder customController(WMCustomController controller) {
            return this;
        }

        public WMAdConfig build() {
            return new WMAdConfig();
        }
    }
}
