/*
 * Retrofit GET to /api/report/login sending ad_data and user_id as query parameters and emitting
 * the XHTjBean reply.
 */
package xh.ad.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import xh.ad.bean.XHTjBean;

public interface XHTjLoginReportService {

    @GET("/api/report/login")
    Observable<XHTjBean> loginReport(
            @Query("ad_data") String ad_data,
            @Query("user_id") String user_id
    );
}
