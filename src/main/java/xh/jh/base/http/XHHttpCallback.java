/*
 * Receives a request's outcome: parsed data, or an error code and message.
 */
package xh.jh.base.http;

public interface XHHttpCallback<T> {

    void success(T data);

    void error(int errorCode, String errorMsg);
}
