// Stand-in for the Aliyun Log Service producer SDK settings com.aliyun.sls.android.producer.LogProducerConfig;
// written for the calls in xh.jh.base.tj.JHAliTj. Keeps only the persistent-file settings, which LogProducerClient
// uses; the other settings are accepted and not kept.
package com.aliyun.sls.android.producer;

public class LogProducerConfig {

    int persistent;
    String persistentFilePath;
    int persistentForceFlush;

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
                             String accessKeySecret) throws LogProducerException {
    }

    public void setTopic(String topic) {
    }

    public void addTag(String key, String value) {
    }

    public void setPacketLogBytes(int bytes) {
    }

    public void setPacketLogCount(int count) {
    }

    public void setPacketTimeout(int millis) {
    }

    public void setMaxBufferLimit(int bytes) {
    }

    public void setSendThreadCount(int count) {
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public void setPersistentFilePath(String path) {
        this.persistentFilePath = path;
    }

    public void setPersistentForceFlush(int forceFlush) {
        this.persistentForceFlush = forceFlush;
    }

    public void setPersistentMaxFileCount(int count) {
    }

    public void setPersistentMaxFileSize(int bytes) {
    }

    public void setPersistentMaxLogCount(int count) {
    }
}
