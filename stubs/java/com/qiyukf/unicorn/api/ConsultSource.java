// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.ConsultSource): where a consultation comes from and
// which group takes it; read by Unicorn.openServiceActivity.
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions;

public class ConsultSource {
    public String uri;
    public boolean robotFirst;
    public long groupId;
    public int vipLevel;
    public SessionLifeCycleOptions sessionLifeCycleOptions;
    final String sourceTitle;

    public ConsultSource(String uri, String sourceTitle, String custom) {
        this.uri = uri;
        this.sourceTitle = sourceTitle;
    }
}
