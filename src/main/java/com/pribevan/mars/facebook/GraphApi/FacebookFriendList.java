/*
 * Fetches the current user's Facebook friends through the Graph API and caches them in static,
 * process-wide state. RequestFriendList sends an asynchronous GET to /me/friends for id and name.
 * Its callback stores the summary total, merges each friend into the id list and name map without
 * duplicates, and then reports success or error to the engine through MarsMain. The getters read
 * that shared state, so they return empty or zero until a response has been handled.
 */
package com.pribevan.mars.facebook.GraphApi;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.FacebookPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookFriendList {
    /**
     * Replaced on each successful response and stays 0 until the first one.
     */
    private static int totalFriendCount = 0;
    /**
     * Entries are only ever added, so repeated requests build up across calls.
     */
    private static Map<String, String> friendNames = new HashMap<String, String>();
    private static List<String> friendIds = new ArrayList<String>();

    /**
     * Returns the live cached list rather than a copy, so a caller that changes it changes the
     * cache.
     */
    public static List<String> GetFriendList() {
        return friendIds;
    }

    public static String GetFriendName(String userId) {
        // Returns null for an id that no response has supplied.
        return friendNames.get(userId);
    }

    public static int InGameFriendCount(){
        return GetFriendList().size();
    }

    public static int NotInGameFriendsCount() {
        // This is the summary total minus the ids held. For example, a total of 10 with 3 ids
        // gives 7.
        return TotalFriends() - InGameFriendCount();
    }

    public static void RequestFriendList() {
        Bundle params = new Bundle();
        // Limits the returned fields to the two that the callback reads.
        params.putString("fields", "id,name");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        if(response.getError() == null){
                            try {
                                // A missing summary or total_count throws JSONException, which
                                // skips the loop below.
                                totalFriendCount = response.getJSONObject().getJSONObject("summary").getInt("total_count");
                                JSONArray jsonArray = response.getJSONObject().getJSONArray("data");

                                UjLog.LogInfo("[Total Friends : " + TotalFriends() + "]");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // The containsKey check keeps the first name seen for an id,
                                    // so later responses do not overwrite it.
                                    if (friendNames.containsKey(jsonArray.getJSONObject(i).getString("id")) != true)
                                        friendNames.put(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i).getString("name"));
                                    if (friendIds.contains(jsonArray.getJSONObject(i).getString("id")) != true)
                                        friendIds.add(jsonArray.getJSONObject(i).getString("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after a successful HTTP response whether or not parsing
                                // threw, and always reports code 0 to the engine.
                                MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONSUCCESS_MSG, new String[]{FacebookPlatform.FRIENDLIST_API, Integer.toString(0)});
                            }
                        }
                        else{
                            // Shows the localized failure text followed by the Graph error code,
                            // then reports the same code to the engine on the next line.
                            UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + Integer.toString(response.getError().getErrorCode()));
                            MarsMain.Instance().SendMessage("4", FacebookPlatform.FACEBOOK_PLATFORM_CALLBACK_ONERROR_MSG, new String[]{FacebookPlatform.FRIENDLIST_API, Integer.toString(response.getError().getErrorCode())});
                        }
                    }
        }).executeAsync();
    }

    public static int TotalFriends() {
        return totalFriendCount;
    }
}
