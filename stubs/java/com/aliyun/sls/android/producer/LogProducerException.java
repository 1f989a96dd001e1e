// Stand-in for the Aliyun Log Service producer SDK error com.aliyun.sls.android.producer.LogProducerException
// (see LogProducerClient).
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
}
