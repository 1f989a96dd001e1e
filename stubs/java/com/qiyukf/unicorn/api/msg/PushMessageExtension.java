// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.msg.PushMessageExtension): extra data of a pushed
// message. The stand-in receives no pushes, so nothing of it is read.
package com.qiyukf.unicorn.api.msg;

public class PushMessageExtension {
}
