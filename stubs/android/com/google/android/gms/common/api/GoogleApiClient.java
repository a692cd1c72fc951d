package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play Services' GoogleApiClient (outside SDK, not the real one): connects to
 * no service; it only carries the Context the stand-in APIs (LocationServices.SettingsApi) read
 * the device's settings through.
 */
public class GoogleApiClient {

    private final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Nothing to connect to. */
    public void connect() {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The API is ignored here. The real builder records each added API for the client to
         * connect to.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
