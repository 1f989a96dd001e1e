// Stand-in for the Aliyun Log Service producer SDK send callback com.aliyun.sls.android.producer.LogProducerCallback
// (see LogProducerClient); the parameters are those of the caller in xh.jh.base.tj.JHAliTj.
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {

    /**
     * @param resultCode      a LogProducerResult code (LogProducerResult.fromInt)
     * @param errorMessage    empty on success
     * @param logBytes        the text written
     * @param compressedBytes bytes written
     * @param nbCount         number of logs written
     */
    void onCall(int resultCode, String errorMessage, String logBytes, int compressedBytes, int nbCount);
}
