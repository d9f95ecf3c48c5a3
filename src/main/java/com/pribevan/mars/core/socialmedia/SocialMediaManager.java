/*
 * Keeps the links as LinkItem objects. loadLinks replaces them from a server JSON object and saves
 * them to SettingsPrefs as Gson JSON, and restoreLinks reads that JSON back. findLink and
 * getFanPageList read the in-memory list, and openLink starts a view intent, preferring the link's
 * app url.
 */
package com.pribevan.mars.core.socialmedia;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.prefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The social media links (fan pages) from the settings, kept in SettingsPrefs so they outlive the
 * process; the first getInstance restores the saved ones.
 */
public class SocialMediaManager {
    private ArrayList<LinkItem> links = new ArrayList<LinkItem>() {};
    private static SocialMediaManager instance = null;

    public static SocialMediaManager getInstance(){
        if(instance == null){
            instance = new SocialMediaManager();
            // Restoring here lets getInstance callers see saved links before any loadLinks.
            instance.restoreLinks();
        }

        return instance;
    }

    public void loadLinks(JSONObject linkJO){
        try {
            // A fresh list, so a reload drops links the new JSON lacks; missing Name, ID or URL
            // become "" through optString.
            links = new ArrayList<LinkItem>();

            for (Iterator<String> iterator = linkJO.keys(); iterator.hasNext();) {
                String key = iterator.next();
                LinkItem item = new LinkItem(linkJO.getJSONObject(key).optString("Name"), linkJO.getJSONObject(key).optString("ID"),
                        linkJO.getJSONObject(key).optString("URL"));
                links.add(item);
            }

            String json = new Gson().toJson(links);
            SettingsPrefs.getInstance().setSocialMedia(json);
        } catch (JSONException e) {
            // sneakyThrow throws by itself; the throw keyword only lets the method end without a
            // return.
            throw sneakyThrow(e);
        }
    }

    public ArrayList<LinkItem> restoreLinks(){
        String linksJson = SettingsPrefs.getInstance().getSocialMedia();
        links = new ArrayList<LinkItem>();

        // Replaces the list with whatever loadLinks last saved; with nothing saved it stays empty.
        if(!linksJson.equals("")){
            links = new Gson().fromJson(linksJson,new TypeToken<ArrayList<LinkItem>>(){}.getType());
        }
        return links;
    }

    public ArrayList<LinkItem> getLinks(){
        return this.links;
    }

    /** The fan pages, or null when the settings gave none. */
    public List<LinkItem> getFanPageList() {
        // An empty list becomes null, so check before iterating.
        return links.isEmpty() ? null : links;
    }

    public LinkItem findLink(String id){
        for (LinkItem link: links){
            if(link.id.equals(id)){
                return link;
            }
        }
        return null;
    }

    public static void openLink(LinkItem link){
        try {
            String openLink = link.getAppUrl();
            Uri uri = Uri.parse(openLink.equals("")?link.url:openLink);
            Intent browser = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(browser);
        }catch (Exception e){
            Uri uri = Uri.parse(link.url);
            Intent browser = new Intent(Intent.ACTION_VIEW, uri);
            MarsMain.Instance().GetActivity().startActivity(browser);
        }
    }

    // 不宣告 checked exception 直接往外拋
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call, so the checked JSONException passes
        // unchanged.
        throw (T) throwable;
    }
}
