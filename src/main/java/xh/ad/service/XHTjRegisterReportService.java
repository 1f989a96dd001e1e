/*
 * Retrofit GET to /api/report/reg sending ad_data and user_id as query parameters and emitting the
 * XHTjBean reply.
 */
package xh.ad.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import xh.ad.bean.XHTjBean;

public interface XHTjRegisterReportService {

    @GET("/api/report/reg")
    Observable<XHTjBean> registerReport(
            @Query("ad_data") String ad_data,
            @Query("user_id") String user_id
    );
}
