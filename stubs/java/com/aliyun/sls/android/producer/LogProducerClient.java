// Stand-in for the Aliyun Log Service producer SDK client com.aliyun.sls.android.producer.LogProducerClient; written
// for the calls in xh.jh.base.tj.JHAliTj. Nothing is sent: addLog appends the log's contents as one JSON line to the
// config's persistent file and reports the result through the callback.
package com.aliyun.sls.android.producer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LogProducerClient {

    private final LogProducerConfig config;
    private final LogProducerCallback callback;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(Log log, int flush) {
        String text;
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String> e : log.getContent().entrySet()) {
                json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            text = json.toString() + "\n";
        } catch (JSONException e) {
            return report(LogProducerResult.LOG_PRODUCER_INVALID, e.toString(), "", 0, 0);
        }
        byte[] line = text.getBytes(StandardCharsets.UTF_8);
        if (config.persistent != 0) {
            File file = new File(config.persistentFilePath);
            synchronized (LogProducerClient.class) {
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write(line);
                    if (flush != 0 || config.persistentForceFlush != 0) {
                        out.flush();
                    }
                } catch (IOException e) {
                    return report(LogProducerResult.LOG_PRODUCER_WRITE_ERROR, e.toString(), text, 0, 0);
                }
            }
        }
        return report(LogProducerResult.LOG_PRODUCER_OK, "", text, line.length, 1);
    }

    private LogProducerResult report(LogProducerResult result, String message, String text, int bytes, int count) {
        if (callback != null) {
            callback.onCall(result.getCode(), message, text, bytes, count);
        }
        return result;
    }
}
