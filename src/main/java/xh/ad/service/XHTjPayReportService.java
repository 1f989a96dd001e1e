/*
 * Retrofit GET to /api/report/pay that sends the order as query parameters: ad data, user, trade
 * number, amount, goods, server and role. Every value, including the amount and the role level, is
 * a String, the same types as the XHPayInfo getters that XHTjUtils.payReport reads.
 */
package xh.ad.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import xh.ad.bean.XHTjBean;

public interface XHTjPayReportService {

    @GET("/api/report/pay")
    Observable<XHTjBean> payReport(
            @Query("ad_data") String ad_data,
            @Query("user_id") String user_id,
            @Query("trade_no") String trade_no,
            @Query("amount") String amount,
            @Query("goods_name") String goods_name,
            @Query("goods_id") String goods_id,
            @Query("server_id") String server_id,
            @Query("server_name") String server_name,
            @Query("role_id") String role_id,
            @Query("role_name") String role_name,
            @Query("role_level") String role_level
    );

}
