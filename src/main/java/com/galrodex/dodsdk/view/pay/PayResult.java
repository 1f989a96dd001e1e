/*
 * Copies the two entries out of the pay result map once, at construction; a key absent from the
 * map leaves its field null.
 */
package com.galrodex.dodsdk.view.pay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns: resultStatus ("9000" means paid) and result.
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
