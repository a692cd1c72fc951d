package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play Services' LocationServices (outside SDK, not the real one): the
 * location API and the stand-in SettingsApi, which answers from the device's own
 * location setting.
 */
public final class LocationServices {

    public static final Api API = new Api();

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
