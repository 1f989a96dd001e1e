// Stand-in for the Aliyun Log Service producer SDK send callback com.aliyun.sls.android.producer.LogProducerCallback
// (see LogProducerClient).
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {

    /**
     * @param resultCode a LogProducerResult code (LogProducerResult.fromInt)
     * @param requestId  id of this write
     * @param errorMessage empty on success
     * @param logBytes   bytes written
     * @param logCount   number of logs written
     */
    void onCall(int resultCode, String requestId, String errorMessage, int logBytes, int logCount);
}
