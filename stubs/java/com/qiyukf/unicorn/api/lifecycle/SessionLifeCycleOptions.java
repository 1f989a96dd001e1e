// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.lifecycle.SessionLifeCycleOptions): what the user
// may do with a session; kept with the ConsultSource.
package com.qiyukf.unicorn.api.lifecycle;

public class SessionLifeCycleOptions {
    boolean canCloseSession;
    boolean canQuitQueue;
    String quitQueuePrompt;

    public SessionLifeCycleOptions setCanCloseSession(boolean canCloseSession) {
        this.canCloseSession = canCloseSession;
        return this;
    }

    public SessionLifeCycleOptions setCanQuitQueue(boolean canQuitQueue) {
        this.canQuitQueue = canQuitQueue;
        return this;
    }

    public SessionLifeCycleOptions setQuitQueuePrompt(String quitQueuePrompt) {
        this.quitQueuePrompt = quitQueuePrompt;
        return this;
    }
}
