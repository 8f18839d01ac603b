/*
 * Multipart POST that uploads one file part together with named text parts to a separate upload
 * host.
 */
package com.miroro.tmobile.retrofit;

import com.miroro.tmobile.Messages.WorkingStartPictureResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiServicePicture {

    String BASE_URL = "https://api.upload.example/";

    /**
     * The leading slash makes Retrofit resolve the path from the host root and ignore any path in
     * the base URL.
     */
    @Multipart
    @POST("/upload/driverdress")
    Call<WorkingStartPictureResponse> workingStartPicture(@Part MultipartBody.Part file,
                                                          @PartMap HashMap<String, RequestBody> map);
}
