// Stand-in for the Facebook SDK (com.facebook.GraphRequest): the player's friends who play the game
// (/me/friends). There is no Graph API here: the friends of each Facebook user are what a test's
// own call (setFriends) says, none by default. Without an access token the answer is the Graph
// API's error 2500. Callbacks run on the main thread, as in the SDK.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final Map<String, JSONArray> FRIENDS = new HashMap<String, JSONArray>();

    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /** The stand-in's state: the friends (objects with id and name) of a Facebook user. */
    public static void setFriends(String userId, JSONArray friends) {
        synchronized (FRIENDS) {
            FRIENDS.put(userId, friends);
        }
    }

    /**
     * Facebook's executeAsync returns a GraphRequestAsyncTask; this one returns nothing.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(2500,
                            "An active access token must be used to query information about the current user.")));
                    return;
                }
                JSONArray friends;
                synchronized (FRIENDS) {
                    friends = FRIENDS.containsKey(accessToken.getUserId()) ? FRIENDS.get(accessToken.getUserId()) : new JSONArray();
                }
                try {
                    JSONObject json = new JSONObject().put("data", friends)
                            .put("summary", new JSONObject().put("total_count", friends.length()));
                    callback.onCompleted(friends, new GraphResponse(json, null));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
