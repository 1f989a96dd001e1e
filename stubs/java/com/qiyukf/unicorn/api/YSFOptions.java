// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.YSFOptions): options kept by Unicorn.init.
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
