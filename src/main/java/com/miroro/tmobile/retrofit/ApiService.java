/*
 * Retrofit declaration of the GET endpoints on the help and car web services. Each method maps to
 * a path relative to BASE_URL, and each @Query parameter becomes a query-string value. The
 * response body is converted into the message type through the converter the builder installs,
 * which is Gson in TRetrofit. No request is sent until the returned Call is executed or enqueued.
 */
package com.miroro.tmobile.retrofit;

import com.miroro.tmobile.Messages.BasicMessage;
import com.miroro.tmobile.Messages.DriverGetOnOffResponse;
import com.miroro.tmobile.Messages.DriverScanResponse;
import com.miroro.tmobile.Messages.ReceiptScanResponse;
import com.miroro.tmobile.Messages.RouteInfo;
import com.miroro.tmobile.Messages.VehiclePathInfoResponse;
import com.miroro.tmobile.Messages.VehicleScanResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Ends with a slash, which Retrofit requires so that the relative paths below resolve under
     * this base.
     */
    String BASE_URL = "http://203.0.113.27:11100/";

    /**
     * Coordinates are written with String.valueOf, so 37.5 becomes "37.5". The radius is sent as a
     * plain integer.
     */
    @GET("HelpService.asmx/DriverScan")
    Call<DriverScanResponse> DriverScan(@Query("DriverCode") String DriverCode,
                                        @Query("Latitude") double Latitude,
                                        @Query("Longitude") double Longitude,
                                        @Query("Radius") int Radius);

    @GET("HelpService.asmx/VehiclePathInfo")
    Call<VehiclePathInfoResponse> VehiclePathInfo(@Query("CarCode") String CarCode);

    @GET("HelpService.asmx/ReceiptScan")
    Call<ReceiptScanResponse> ReceiptScan(@Query("DriverCode") String DriverCode,
                                          @Query("Latitude") double Latitude,
                                          @Query("Longitude") double Longitude);

    /**
     * Only the car code is sent, and the whole route is returned as one RouteInfo.
     */
    @GET("CarService.asmx/CarRouteInfo")
    Call<RouteInfo> RouteInfo(@Query("CarCode") String CarCode);

    /**
     * Exception name, message and stack trace travel as URL-encoded query values, so the URL grows
     * with the length of the trace.
     */
    @GET("CarService.asmx/ReportUncaughtException")
    Call<BasicMessage> ReportUncaughtException(@Query("Name") String name,
                                               @Query("Message") String message,
                                               @Query("StackTrace") String stackTrace,
                                               @Query("Code") String Code);

    @GET("HelpService.asmx/VehicleScan")
    Call<VehicleScanResponse> VehicleScan(@Query("DriverCode") String DriverCode);

    /**
     * Both codes are sent together, and the server's reply is returned as DriverGetOnOffResponse.
     */
    @GET("CarService.asmx/SetDriverGetOnOff")
    Call<DriverGetOnOffResponse> SetDriverGetOnOff(@Query("CarCode") String CarCode,
                                                   @Query("DriverCode") String DriverCode);
}
