// Stand-in for the Facebook SDK's GraphRequest (com.facebook). There is no Graph server here, so a
// request is answered from what it is given: without an access token it fails; /me/friends lists
// the token's user's friends who use this app, with only the fields asked for (Graph's default id
// and name), and the count of all their friends; any other path is unknown. Nobody has friends
// until some are added to `friends` (Facebook's side of the account). The answer reaches the
// callback on the main thread, as the SDK's does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Each user id's friends: {id, name, "1" when the friend uses this app}. */
    public static final Map<String, List<String[]>> friends = new HashMap<String, List<String[]>>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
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
            List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
            List<String[]> all = friends.containsKey(accessToken.getUserId()) ? friends.get(accessToken.getUserId()) : new ArrayList<String[]>();
            JSONArray data = new JSONArray();
            for (String[] friend : all) {
                if (friend[2].equals("1")) {
                    JSONObject item = new JSONObject();
                    if (fields.contains("id")) item.put("id", friend[0]);
                    if (fields.contains("name")) item.put("name", friend[1]);
                    data.put(item);
                }
            }
            JSONObject answer = new JSONObject();
            answer.put("data", data);
            answer.put("summary", new JSONObject().put("total_count", all.size()));
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
