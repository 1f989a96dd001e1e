// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC IPC message payload.
package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

public class e {
    private final String content;

    public e(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
