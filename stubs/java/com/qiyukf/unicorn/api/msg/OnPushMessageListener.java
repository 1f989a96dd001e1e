// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.msg.OnPushMessageListener): told of pushed messages.
package com.qiyukf.unicorn.api.msg;

import com.qiyukf.nimlib.sdk.msg.model.IMMessage;

public interface OnPushMessageListener {
    void onReceive(IMMessage message, PushMessageExtension extension);
}
