/*
 * Retrofit declaration of a GET to /api/log/error that sends an event code and content text as
 * query parameters and emits the XHTjBean reply as an RxJava Observable.
 */
package xh.ad.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import xh.ad.bean.XHTjBean;

public interface XHTjErrorService {

    /**
     * 错误上报
     *
     * @param event
     * @param content
     * @return
     */
    @GET("/api/log/error")
    Observable<XHTjBean> errorReport(@Query("event") int event, @Query("content") String content);
}
