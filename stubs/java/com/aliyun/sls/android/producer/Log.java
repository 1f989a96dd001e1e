// Stand-in for the Aliyun Log Service producer SDK log record com.aliyun.sls.android.producer.Log; written for the
// calls in xh.jh.base.tj.JHAliTj. Keeps the key/value contents in the order they were put.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final Map<String, String> content = new LinkedHashMap<>();

    public Log() {
    }

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    public Map<String, String> getContent() {
        return content;
    }
}
