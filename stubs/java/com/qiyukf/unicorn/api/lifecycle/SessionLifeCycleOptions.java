// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions): what the user
// may do with a session; kept with the ConsultSource. The setters accept their values and do not keep them.
package com.qiyukf.unicorn.api.lifecycle;

public class SessionLifeCycleOptions {
    public SessionLifeCycleOptions setCanCloseSession(boolean canCloseSession) {
        return this;
    }

    public SessionLifeCycleOptions setCanQuitQueue(boolean canQuitQueue) {
        return this;
    }

    public SessionLifeCycleOptions setQuitQueuePrompt(String quitQueuePrompt) {
        return this;
    }
}
