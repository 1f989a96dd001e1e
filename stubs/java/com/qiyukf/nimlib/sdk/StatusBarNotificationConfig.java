// Stand-in for the Qiyu customer-service SDK (com.qiyukf.nimlib.sdk.StatusBarNotificationConfig): notification settings,
// kept with the YSFOptions given to Unicorn.init.
package com.qiyukf.nimlib.sdk;

import com.qiyukf.nimlib.sdk.msg.constant.NotificationExtraTypeEnum;

public class StatusBarNotificationConfig {
    public NotificationExtraTypeEnum notificationExtraType;
}
