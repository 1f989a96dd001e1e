// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC service keeper: gives the handler for a message type.
package com.qiyukf.android.extension.servicekeeper.service.ipc.a;

public interface c {
    d b(String type);
}
