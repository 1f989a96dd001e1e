package com.galrodex.dodsdk.callback;

/**
 * Result of an asynchronous request. Both methods run on the DodSdkEngine worker thread; the
 * success value is the parsed JSONObject, the failure value an error code or text.
 */
public interface RequestCallback {
    void onSuccess(Object response);

    /**
     * The value may be an Integer or a String, so check its type.
     */
    void onFail(Object response);
}
