package com.pribevan.mars.view.frame.web.client;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A WebViewClient that hands links to listeners instead of loading them itself. A handler is
 * added under a key with the scheme it takes ("http" also takes "https"); a link with a matching
 * scheme goes to the first such handler as its query parameters plus "url", the whole link. Other
 * links load as usual.
 */
public class UJWebViewClient extends WebViewClient {
    public interface Listener_urlLoading {
        void onUrlLoading(Map<String, String> urlParams);
    }

    private static class UrlHandler {
        final String scheme;
        final Listener_urlLoading listener;

        UrlHandler(String scheme, Listener_urlLoading listener) {
            this.scheme = scheme;
            this.listener = listener;
        }
    }

    private final Map<String, UrlHandler> handlers = new LinkedHashMap<String, UrlHandler>();

    /** A handler added under a key already used replaces the one before. */
    public void addUrlHandler(String key, String scheme, Listener_urlLoading listener) {
        handlers.put(key, new UrlHandler(scheme, listener));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || uri.isOpaque()) {
            return false;
        }
        for (UrlHandler handler : handlers.values()) {
            if (scheme.toLowerCase().startsWith(handler.scheme.toLowerCase())) {
                Map<String, String> urlParams = new HashMap<String, String>();
                for (String name : uri.getQueryParameterNames()) {
                    urlParams.put(name, uri.getQueryParameter(name));
                }
                urlParams.put("url", url);
                handler.listener.onUrlLoading(urlParams);
                return true;
            }
        }
        return false;
    }
}
