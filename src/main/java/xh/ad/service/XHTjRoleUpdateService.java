/*
 * Retrofit GET to /api/report/role_upgrade with the same parameters as the role-create service,
 * including an int role_level written as decimal text in the query. It emits the XHTjBean reply as
 * an Observable.
 */
package xh.ad.service;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

import xh.ad.bean.XHTjBean;

public interface XHTjRoleUpdateService {

    @GET("/api/report/role_upgrade")
    Observable<XHTjBean> updateReport(
            @Query("ad_data") String ad_data,
            @Query("user_id") String user_id,
            @Query("role_id") String role_id,
            @Query("role_name") String role_name,
            @Query("role_level") int role_level,
            @Query("server_id") String server_id,
            @Query("server_name") String server_name
    );
}
