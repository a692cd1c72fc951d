package com.google.android.gms.location;

/**
 * Stand-in for Google Play Services' LocationSettingsRequest (outside SDK, not the real one):
 * the location requests to check the settings for. The stand-in check does not weigh them, so
 * they are not kept.
 */
public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
