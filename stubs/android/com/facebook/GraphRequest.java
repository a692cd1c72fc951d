package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest (outside SDK, not the real one). Only the "me"
 * request exists: executeAsync answers on the main thread with a JSONObject of the fields asked
 * for in the "fields" parameter (id, name, email; id and name if none) of the current profile,
 * when the request's token is the current token. Otherwise (signed out meanwhile) the object is
 * null, as the real SDK answers a failed request.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        Profile profile = Profile.getCurrentProfile();
        if (profile == null || accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                switch (field.trim()) {
                    case "id":
                        object.put("id", profile.getId());
                        break;
                    case "name":
                        object.put("name", profile.getName());
                        break;
                    case "email":
                        object.put("email", profile.getEmail());
                        break;
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return object;
    }
}
