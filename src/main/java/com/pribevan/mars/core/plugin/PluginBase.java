/*
 * Sets up the SDK host layer on an Activity and routes messages to numbered processors on the main
 * thread. The constructor stores itself as the static instance and fills a 256-slot processor
 * table with a logging default. It then hands the work that needs the UI thread to runOnUiThread:
 * lifecycle observers, service and singleton setup, a full-screen FrameLayout and the main-looper
 * Handler. SendMessageToPlugin wraps string arguments in a PluginMessage and posts it to that
 * Handler, which dispatches by message id to the matching processor. Process lifecycle events
 * forward window focus to the Activity and manage the billing connection.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.view.PluginMessage;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

public class PluginBase implements LifecycleObserver {
    private static PluginBase _instance = null;
    private Activity _mainActivity = null;
    private LayoutInflater _layoutInflater = null;
    private FrameLayout _mainlayout = null;
    /**
     * Indexed by the Message what value. Every slot starts as _default, and subclasses can replace
     * the slots they handle.
     */
    protected MessageProcessor[] _msgProcessers;
    private int _frameID = 0;
    private boolean _hide = false;
    private boolean _destroy = false;
    /**
     * Filler for unhandled ids, so an unset id logs an error instead of throwing a
     * NullPointerException.
     */
    protected MessageProcessor _default = new MessageProcessor() {
        @Override
        public void process(PluginMessage message) {
            UjLog.LogErr("!!!!! None process message");
        }
    };
    private Handler _handler = null;
    /**
     * Returning true consumes every touch event sent to a view that uses this listener.
     */
    protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };
    /**
     * Does nothing, but setting a click listener makes a view clickable, so it absorbs clicks.
     */
    protected View.OnClickListener BlockClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Guards the UI-thread setup block. GetSyncLock exposes it so other code can wait for that
     * block's notifyAll.
     */
    protected final Object _syncLock = new Object();

    public PluginBase(Activity mainActivity, String config) {
        // Set first so MarsMain receives this instance. A later construction replaces it for every
        // caller of Instance.
        _instance = this;
        _mainActivity = mainActivity;

        /** 預先把 AsyncTask 這個類別 load 進來 */
        try {
            // Loads and initializes AsyncTask on the constructing thread now. A failure is only
            // logged.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
            UjLog.LogErr("Preload Class Error", true);
        }

        MarsMain.Instance().SetPlugin(_instance);

        _layoutInflater = mainActivity.getLayoutInflater();
        _mainlayout = new FrameLayout(mainActivity);
        // 256 slots cover ids 0 to 255. The handler indexes the array directly, so a larger or
        // negative id throws.
        _msgProcessers = new MessageProcessor[256];
        for (int i = 0; i < _msgProcessers.length; i++) {
            _msgProcessers[i] = _default;
        }

        // runOnUiThread runs the block at once on the UI thread and otherwise posts it. _handler
        // may therefore still be null when the constructor returns, and GetHandler or
        // SendMessageToPlugin called before the block runs sees null.
        _mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                synchronized (_syncLock) {
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(_instance);
                    ProcessLifecycleOwner.get().getLifecycle().addObserver(NetworkState.getInstance());

                    FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    // InitService runs before InitInstances, so the configuration and network
                    // agent exist before the managers are created.
                    InitService(config);
                    InitInstances();
                    _mainActivity.addContentView(_mainlayout, frameLayoutParam);
                    _handler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // msg.obj is cast to PluginMessage, which SendMessageToPlugin always
                            // supplies. Messages from any other sender must carry one too.
                            PluginMessage rawMsg = (PluginMessage) msg.obj;
                            _msgProcessers[msg.what].process(rawMsg);
                        }
                    };
                    // Called after _handler is assigned, so a thread woken from waiting on this
                    // lock sees the handler set.
                    _syncLock.notifyAll();
                }
            }

        });
        // The plugin type only picks a name for the log line below.
        int pluginType = MarsMain.Instance().GetPluginType();
        String PluginName = "UnknowPlugin";
        switch (pluginType) {
            case MarsMain.PLUGIN_TYPE_NATIVE:
                PluginName = "NativePlugin";
                break;
            case 2:
                PluginName = "UnityPlugin";
                break;
            case 3:
                PluginName = "UnrealPlugin";
                break;
            default:
                PluginName = "UnknowPlugin";
                break;
        }
        UjLog.LogInfo("[MarsSDK] Set plugin for => " + PluginName);
    }

    public static PluginBase Instance() {
        return _instance;
    }

    public Activity GetActivity() {
        return _mainActivity;
    }

    public Context GetContext() {
        return _mainActivity;
    }

    public Handler GetHandler() {
        return _handler;
    }

    public LayoutInflater GetLayoutInflater() {
        return _layoutInflater;
    }

    public Object GetSyncLock() {
        return _syncLock;
    }

    protected void InitInstances() {
        // Each getInstance call creates its singleton here on the UI thread. The current SDK
        // language is then reapplied, with false as the second argument.
        UiManager.getInstance();
        WaitProgressManager.Instance();
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage(), false);
        MarsDefines.init();
        com.pribevan.mars.core.common.utils.UtilsManager.getInstance();
    }

    protected void InitService(String config) {
        // The configuration is loaded first. The MarsAgent is registered with LoginMgr's service
        // URL before the settings request is sent through it, and the client setting status is
        // reset to none just before that request.
        com.pribevan.mars.core.common.SdkConfig.getInstance().init(config);
        NetworkManager.getInstance().registerAgent(NetworkDefine.AgentID.MarsAgent, LoginMgr.Instance().GetServiceURL());
        MarsDefine.CLIENT_SETTING_STATUS = MarsDefine.CLIENT_SETTING_STATUS_NONE;
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_SETTINGS,
                new String[]{LoginMgr.Instance().GetDeviceID(), "InitSDK"});
    }

    public FrameLayout MainLayout() {
        return _mainlayout;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void OnLifeCreate() {
        UjLog.LogDebug("Main - ON_CREATE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void OnLifeDestroy() {
        UjLog.LogDebug("Main - ON_DESTROY");
        // Disconnects billing only while it is connected.
        if (com.pribevan.mars.googlebilling.GoogleBillingManager.getInstance().isServiceConnected()) {
            UjLog.LogDebug("Detect App Destroy.., disconnect billing service");
            com.pribevan.mars.googlebilling.GoogleBillingManager.getInstance().disconnect();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void OnLifePause() {
        UjLog.LogDebug("Main - ON_PAUSE");
        // Process-wide pause and resume are forwarded to the Activity as loss and gain of window
        // focus.
        _mainActivity.onWindowFocusChanged(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void OnLifeResume() {
        UjLog.LogDebug("Main -ON_RESUME");
        _mainActivity.onWindowFocusChanged(true);
        // Rechecks purchases each time the app returns to the foreground, but only while billing
        // is connected.
        if (com.pribevan.mars.googlebilling.GoogleBillingManager.getInstance().isServiceConnected()) {
            UjLog.LogDebug("Detect App To Foreground, query purchase..");
            com.pribevan.mars.googlebilling.GoogleBillingManager.getInstance().queryPurchases();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void OnLifeStop() {
        UjLog.LogDebug("Main - ON_STOP");
    }

    public void SendMessageToPlugin(int messageId, String[] args) {
        PluginMessage message = new PluginMessage(args);
        // Goes through GetHandler, so the UI-thread setup must already have run. messageId is the
        // processor index.
        GetHandler().obtainMessage(messageId, message).sendToTarget();
    }

    public void setLogThreshold(int threshold) {
        // Writes the static threshold that LoggerBase.logOnce reads, so it applies to every logger
        // at once.
        com.pribevan.mars.core.DebugConfig.Debug_Threshold = threshold;
    }

    public interface MessageProcessor {
        void process(PluginMessage message);
    }
}
