// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.YSFUserInfo): the user kept by Unicorn.setUserInfo
// and shown on the service screen.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;
}
