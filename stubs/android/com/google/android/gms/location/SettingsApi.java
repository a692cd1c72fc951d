package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play Services' SettingsApi (outside SDK, not the real one): the check
 * answers from the device's real location setting. GPS or network location on gives SUCCESS;
 * both off give RESOLUTION_REQUIRED, resolved by the system's location settings screen
 * (Settings.ACTION_LOCATION_SOURCE_SETTINGS).
 */
public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Status status;
        // This stub never consults the request and never answers SETTINGS_CHANGE_UNAVAILABLE. The
        // real check weighs the requested priority and can report that.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS, null);
        } else {
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
    }
}
