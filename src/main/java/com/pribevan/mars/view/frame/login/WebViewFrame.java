/*
 * Shows a page in a WebView inside a frame whose URL, title and layout name come from the params.
 * bindViews installs a UJWebViewClient that sends handled links back into the same WebView, loads
 * the URL only while the WebView has none, and turns on JavaScript and DOM storage. It also wires
 * a close action that depends on the layout: the navigation exit listener and title bar for the
 * embedded and fullscreen layouts, and an image back button for any other layout. Both close paths
 * call UiManager.closeAllPages().
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.event.NavigationButtonOnTouchListener;
import com.pribevan.mars.view.frame.base.WebViewBaseFrame;
import com.pribevan.mars.view.frame.web.client.UJWebViewClient;

import java.util.Map;

public class WebViewFrame extends WebViewBaseFrame {

    View.OnClickListener backClickListener = registerClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            UiManager.getInstance().closeAllPages();
        }
    });

    /**
     * A handled link is opened in this same WebView by loading the "url" entry of the parsed
     * parameters.
     */
    private UJWebViewClient.Listener_urlLoading urlListener = new UJWebViewClient.Listener_urlLoading() {
        @Override
        public void onUrlLoading(Map<String, String> urlParams) {
            UjLog.LogInfo("!!!!! UJWebViewClient webActBrowser => " + urlParams.get("url"));
            webView.loadUrl(urlParams.get("url"));
        }
    };

    /**
     * 初始化数据
     * @param params 参数（页面url, 标题, 布局名）
     */
    public WebViewFrame(Object[] params) {
        // params needs at least three entries: index 0 is the URL, 1 the title and 2 the layout
        // name. The super constructor needs the layout name, so index 2 is cast first.
        // UserCenterFrame builds exactly this order, for example {url, title,
        // "view_webview_embedded"}.
        super((String)params[2], params);

        loadingEnabled = false;
        url = (String)params[0];
        title = (String)params[1];

        initFrame();
    }

    @Override
    protected void onRefresh(){
        bindViews();
    }

    @Override
    protected void updateParams(Object[] params){
        super.updateParams(params);
        bindViews();
    }

    @Override
    protected void bindViews(){
        super.bindViews();

        // If the layout has no WebView, nothing else is set up.
        if (webView == null) {
            UjLog.LogErr("!!!!! webView not found");
            return;
        }
        UJWebViewClient webViewClient = new UJWebViewClient();
        webViewClient.addUrlHandler("2", "http", urlListener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setVerticalFadingEdgeEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(true);

        // A fresh WebView has no URL and loads the frame's url. A later bindViews from refresh or
        // updateParams keeps the current page, so navigation inside the view is not lost.
        if(webView.getUrl() == null || webView.getUrl().isEmpty()) {
            UjLog.LogErr("!!!!! webView getUrl isEmpty");
            webView.loadUrl(url);
        } else  {
            UjLog.LogErr("!!!!! webView reload Url :" + webView.getUrl());
        }

        resetLoading();

        WebSettings settings  = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        if (getLayoutName().equals("view_webview_embedded") || getLayoutName().equals("view_webview_fullscreen")) {
            setNavigationExitButtonListener(new NavigationButtonOnTouchListener() {
                @Override
                public void onClick() {
                    super.onClick();
                    UiManager.getInstance().closeAllPages();
                }
            });

            setTitle(title);

            // An empty title hides the bar with INVISIBLE, which keeps the bar's space in the
            // layout.
            if (title.length() > 0) {
                setTitleBarVisibility(View.VISIBLE);
            } else {
                setTitleBarVisibility(View.INVISIBLE);
            }
        } else {
            // iconButton
            backButton = (ImageButton) findView("imageButton");
            // Layouts without an "imageButton" view get no back action from this frame.
            if(backButton !=null) backButton.setOnClickListener(backClickListener);
        }
        
        String langStr = String.valueOf(UjTools.GetSDKLanguage());
        UjTools.SetSDKLanguage(langStr, false);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    protected void onClose(){
    }

    @Override
    protected void resetInput() {
    }

}
