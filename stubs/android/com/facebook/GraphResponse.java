package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (outside SDK, not the real one). The stand-in
 * GraphRequest hands its answer over as the JSONObject; this response carries nothing more.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
