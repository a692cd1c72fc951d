/*
 * Builds Retrofit service proxies from one shared RestAdapter.Builder, so every service uses the
 * same endpoint, logging level, error handler and OkHttp client.
 */
package com.elvato.teplo.API;

import android.content.SharedPreferences;

import com.elvato.teplo.errorhandler.RetrofitErrorHandler;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceGenerator {

    static SharedPreferences preferences;

    /**
     * Read once when the class loads: the system property teplo.api.url, or a built-in default
     * when it is unset.
     */
    public static final String API_BASE_URL = System.getProperty("teplo.api.url", "https://api.example");

    private static RestAdapter.Builder builder = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.BASIC)
            .setErrorHandler(new RetrofitErrorHandler())
            .setEndpoint(API_BASE_URL)
            .setClient(new OkClient(new OkHttpClient()));

    static RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {

        }
    };
 /**
  * Builds a fresh RestAdapter from the shared builder on each call, exactly as createService does.
  */
 public  static <S> S createServiceForLogin(Class<S> serviceClass) {
        return builder.build().create(serviceClass);
    }

    public  static <S> S createService(Class<S> serviceClass) {
        return builder.build().create(serviceClass);
    }

}
