// Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask), written from the project's calls. No payment is
// ever made: payV2 answers unpaid (resultStatus "6001", with a memo naming the order it was given). Only a test's
// own call to setNextAnswer may set another answer, used by the next payV2 call only.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;
    private static String nextMemo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the answer the next payV2 call gives (e.g. "9000"), instead of unpaid. */
    public static synchronized void setNextAnswer(String resultStatus, String memo) {
        nextStatus = resultStatus;
        nextMemo = memo;
    }

    /** Must run off the main thread. Returns resultStatus, memo and result (the order info, when a test set the answer). */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not run on the main thread");
        }
        Map<String, String> answer = new HashMap<>();
        synchronized (PayTask.class) {
            if (nextStatus != null) {
                answer.put("resultStatus", nextStatus);
                answer.put("memo", nextMemo != null ? nextMemo : "");
                answer.put("result", orderInfo != null ? orderInfo : "");
                nextStatus = null;
                nextMemo = null;
                return answer;
            }
        }
        answer.put("resultStatus", "6001");
        answer.put("memo", (orderInfo == null || orderInfo.isEmpty() ? "no order info" : "order not paid: " + orderInfo)
                + (activity == null ? "" : " (from " + activity.getClass().getSimpleName() + ")"));
        answer.put("result", "");
        return answer;
    }
}
