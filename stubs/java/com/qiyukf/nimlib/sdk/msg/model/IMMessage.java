// Stand-in for the Qiyu customer-service SDK (com.qiyukf.nimlib.sdk.msg.model.IMMessage): a message handed to an
// OnPushMessageListener. The stand-in receives no pushes, so nothing of it is read.
package com.qiyukf.nimlib.sdk.msg.model;

public interface IMMessage {
}
