// Stand-in for the WindMill ad SDK start options com.windmill.sdk.WMAdConfig and its Builder (see WindMillAd).
package com.windmill.sdk;

public class WMAdConfig {

    private final WMCustomController customController;

    private WMAdConfig(Builder builder) {
        this.customController = builder.customController;
    }

    public static class Builder {
        private WMCustomController customController;

        public Builder customController(WMCustomController controller) {
            this.customController = controller;
            return this;
        }

        public WMAdConfig build() {
            return new WMAdConfig(this);
        }
    }
}
