package com.pribevan.mars.view.frame.base;

import android.view.View;
import android.webkit.WebView;

import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;

/**
 * A frame that shows a page in its layout's WebView ("webView"). The subclass sets url and title
 * and loads the page itself; the embedded and full-screen layouts have a navigation exit button
 * ("btnNavigationExit"), and an optional "webLoading" view shows while loadingEnabled is set.
 */
public class WebViewBaseFrame extends BaseFrame {
    protected WebView webView;
    protected String url = "";
    protected String title = "";
    protected boolean loadingEnabled = true;

    public WebViewBaseFrame(String layoutName, Object[] params) {
        super(layoutName, params);
        webView = (WebView) findView("webView");
    }

    protected void resetLoading() {
        View loading = findView("webLoading");
        if (loading != null) {
            loading.setVisibility(loadingEnabled ? View.VISIBLE : View.GONE);
        }
    }

    protected void setNavigationExitButtonListener(NavigationButtonOnTouchListener listener) {
        View button = findView("btnNavigationExit");
        if (button != null) {
            button.setOnTouchListener(listener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }
}
