package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Api (outside SDK, not the real one): an API a stand-in
 * GoogleApiClient is built with. The stand-in client connects to nothing, so it carries nothing.
 */
public final class Api {
}
