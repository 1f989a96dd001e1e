// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC handler marker type.
package com.qiyukf.android.extension.servicekeeper.service.ipc.a;

public interface d {
}
