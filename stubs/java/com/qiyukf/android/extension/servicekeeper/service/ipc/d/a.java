// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC connection listener.
package com.qiyukf.android.extension.servicekeeper.service.ipc.d;

public interface a {
    /** the client is attached to the server */
    void c();
}
