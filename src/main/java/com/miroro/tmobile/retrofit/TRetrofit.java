/*
 * Builds Retrofit proxies for the two API interfaces, each with Gson conversion.
 */
package com.miroro.tmobile.retrofit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TRetrofit {

    /**
     * Each call builds a new Retrofit and Gson instance, so callers should keep the returned
     * service. The base URL must end with "/", or the builder throws IllegalArgumentException.
     */
    public static ApiService createApiService(String baseUrl){
        return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService.class);
    }

    public static ApiServicePicture createApiServicePicture(String baseUrl){
        return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiServicePicture.class);
    }
}
