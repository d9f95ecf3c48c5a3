// Stand-in for the Facebook SDK's GraphRequest (com.facebook). There is no Graph server here, so a
// request is answered from what it is given: without an access token it fails; the friend list of
// the local account the login stand-in signs in is empty; any other path is unknown. The answer
// reaches the callback on the main thread, as the SDK's does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.NO_ACCESS_TOKEN, "An access token is required"));
        }
        if (!graphPath.equals("/me/friends")) {
            return new GraphResponse(null, new FacebookRequestError(FacebookRequestError.UNKNOWN_PATH, "Unknown path " + graphPath));
        }
        try {
            JSONObject friends = new JSONObject();
            friends.put("data", new JSONArray());
            friends.put("summary", new JSONObject().put("total_count", 0));
            return new GraphResponse(friends, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
