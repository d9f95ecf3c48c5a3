/*
 * Page 4: the web service's page (store, news, customer service, FAQ) that GetTokenRequest opens
 * with the tokened url. params are {url, redirectNo, setId, characterId, nickname}; the page to
 * show and the character go along as the query fields the token request sent them under. The
 * navigation exit closes the page, as WebViewFrame's does.
 */
package com.pribevan.mars.view.frame.login;

import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.frame.base.WebViewBaseFrame;

public class WebBillingFrame extends WebViewBaseFrame {
    private static final String[] QUERY_NAMES = { "redirectno", "setid", "characterID", "nickname" };

    public WebBillingFrame(Object[] params) {
        super("view_webview_fullscreen", params);
        Uri.Builder page = Uri.parse((String) params[0]).buildUpon();
        for (int i = 0; i < QUERY_NAMES.length; i++) {
            if (!params[i + 1].toString().equals("")) {
                page.appendQueryParameter(QUERY_NAMES[i], params[i + 1].toString());
            }
        }
        url = page.build().toString();
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The page's links stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.loadUrl(url);

        setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
            @Override
            public void onClick() {
                UiManager.getInstance().closeAllPages();
            }
        });
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
