/*
 * Request interceptor that marks each outgoing request body as UTF-8 JSON.
 */
package com.elvato.teplo.API;

import retrofit.RequestInterceptor;

public class SessionRequestInterceptor implements RequestInterceptor {

    private final String TAG = SessionRequestInterceptor.class.getSimpleName();

    public SessionRequestInterceptor() {

    }
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("Content-Type", "application/json; charset=utf-8");
    }
}
