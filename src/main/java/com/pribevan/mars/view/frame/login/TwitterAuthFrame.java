/*
 * Page 126: Twitter's authorization page, which TwitterManager opens with {authURL, title}. The
 * verifier reaches TwitterManager.verifyPin either from the callback url the page goes to after
 * the player allows the app (its oauth_verifier), or as the PIN the page shows, typed by the
 * player. The page then closes and TwitterManager goes on with the login or the tweet.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.twitter.TwitterManager;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.frame.base.WebViewBaseFrame;
import com.pribevan.mars.view.frame.web.client.UJWebViewClient;

import java.util.Map;

public class TwitterAuthFrame extends WebViewBaseFrame {

    public TwitterAuthFrame(Object[] params) {
        super("view_twitter_auth", params);
        url = (String) params[0];
        title = (String) params[1];
        initFrame();
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        setTitle(title);

        UJWebViewClient webViewClient = new UJWebViewClient();
        webViewClient.addUrlHandler("callback", "", new UJWebViewClient.Listener_urlLoading() {
            @Override
            public void onUrlLoading(Map<String, String> urlParams) {
                String callbackUrl = TwitterManager.getInstance().getCallbackUrl();
                if (!callbackUrl.equals("") && urlParams.get("url").startsWith(callbackUrl)) {
                    verify(urlParams.get("oauth_verifier"));
                } else {
                    webView.loadUrl(urlParams.get("url"));
                }
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        final TextInputLayout pinLayout = (TextInputLayout) findView("inputFieldLayoutPin");
        findView("btnVerifyPin").setOnClickListener(registerClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = requiredText(pinLayout);
                if (!pin.equals("")) {
                    verify(pin);
                }
            }
        }));
    }

    private void verify(String verifier) {
        TwitterManager.getInstance().verifyPin(verifier);
        UiManager.getInstance().closeCurrentView();
    }

    @Override
    public boolean isPersistent() {
        return false;
    }
}
