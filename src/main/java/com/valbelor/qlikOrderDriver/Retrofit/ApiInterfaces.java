/*
 * Retrofit service for the driver backend: each method maps one relative webservice path, resolved
 * against the client's base URL, and returns a Call that is not yet run, whose response body is
 * converted into the model named in its type.
 */
package com.valbelor.qlikOrderDriver.Retrofit;

import com.valbelor.qlikOrderDriver.models.ApiResponse;
import com.valbelor.qlikOrderDriver.models.LoginResponse;
import com.valbelor.qlikOrderDriver.models.NotificationResponse;
import com.valbelor.qlikOrderDriver.models.TaskResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterfaces {

    @FormUrlEncoded
    @POST("webservice/driver_login.php")
    Call<LoginResponse> createLoginRequest(@Field("empid") String empid);
    
    @FormUrlEncoded
    @POST("webservice/get_driver_task.php")
    Call<TaskResponse> getDriverTasks(@Field("driver_id") String driver_id);

    @FormUrlEncoded
    @POST("webservice/get_driver_notifications.php")
    Call<NotificationResponse> get_driver_notifications(@Field("driver_id") String driver_id);

    @FormUrlEncoded
    @POST("webservice/change_duty_status.php")
    Call<ApiResponse> change_duty_status(@Field("driver_id") String driver_id, @Field("status") String status);

    @FormUrlEncoded
    @POST("webservice/update_notification.php")
    Call<ApiResponse> update_notification(@Field("driver_id") String driver_id);

    /**
     * accept_task sends order_id plus a separate id field, while reject_task sends order_id with a
     * free-text reason.
     */
    @FormUrlEncoded
    @POST("webservice/accept_task.php")
    Call<ApiResponse> accept_task(@Field("driver_id") String driver_id, @Field("order_id") String order_id, @Field("id") String id);

    @FormUrlEncoded
    @POST("webservice/reject_task.php")
    Call<ApiResponse> reject_task(@Field("driver_id") String driver_id, @Field("order_id") String order_id,
                                  @Field("reason") String reason);

    @FormUrlEncoded
    @POST("webservice/update_driver_order_status.php")
    Call<ApiResponse> update_driver_order_status(@Field("order_id") String order_id, @Field("status") String status);

    @GET("webservice/get_all_new_task.php")
    Call<TaskResponse> get_all_new_task();

    /**
     * Sends device, token, type and driver_id together as four form fields in one POST.
     */
    @FormUrlEncoded
    @POST("webservice/update_driver_device_token.php")
    Call<ApiResponse> update_token(@Field("device") String device,@Field("token") String token,
                                   @Field("type") String type,@Field("driver_id") String driver_id);
}
