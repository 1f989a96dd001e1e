// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC service info: names the client side of a link.
package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

public class h {
    private final String name;

    public h(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
