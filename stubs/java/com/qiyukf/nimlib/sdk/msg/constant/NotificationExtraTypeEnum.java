// Stand-in for the Qiyu customer-service SDK (com.qiyukf.nimlib.sdk.msg.constant.NotificationExtraTypeEnum): what a
// notification carries.
package com.qiyukf.nimlib.sdk.msg.constant;

public enum NotificationExtraTypeEnum {
    MESSAGE
}
