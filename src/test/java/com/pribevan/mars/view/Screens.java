package com.pribevan.mars.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.R;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.example.HostActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the host started on the stand-in server, and the top screen's views. */
final class Screens {
    private Screens() {
    }

    static MarsAgentServer start() throws InterruptedException {
        return start(MarsAgentServer.start(0), "");
    }

    /** The host started on the stand-in server, with config entries (",\"key\":value...") added. */
    static MarsAgentServer start(MarsAgentServer server, String config) throws InterruptedException {
        server.setRuleTimes(0, 0);   // terms read: a login goes on without the agreement page
        HostActivity.received.clear();
        StartTest.goOnline();
        Robolectric.buildActivity(HostActivity.class, new Intent().putExtra(HostActivity.EXTRA_CONFIG,
                "{\"marsDomain\":\"" + server.baseUrl() + "\",\"gameId\":\"1001\"" + config + "}")).setup();
        StartTest.awaitCallback("MarsPlatform.doEventInitCompleted");
        return server;
    }

    /** A guest account, logged in. */
    static void loginGuest() throws InterruptedException {
        LoginMgr.Instance().LoginByOneClickV2(109);
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess");
        HostActivity.received.clear();
    }

    /**
     * Closes every screen and forgets the login, the kept screens, the wait dialog (made on this
     * test's activity) and the stored entries, for the next test in this JVM.
     */
    static void stop(MarsAgentServer server) throws ReflectiveOperationException, InterruptedException {
        try {
            UiManager.getInstance().closeAllPages();
            await("wait dialog closed", () -> waitMessage() == null);
        } finally {
            for (Class<?> type : new Class<?>[] {LoginMgr.class, UiManager.class, WaitProgressManager.class, LocalStorage.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            server.stop();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where replies from the server arrive, until the condition holds. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    static void awaitScreen(int id) throws InterruptedException {
        await("screen " + id, () -> UiManager.getInstance().getCurrentViewId() == id);
    }

    static CharSequence error(int layoutId) {
        return ((TextInputLayout) view(layoutId)).getError();
    }

    static void open(int id) {
        UiManager.getInstance().openFrame(id);
        idle();
    }

    /** The top screen's view; fails when no screen shows. */
    static View top() {
        FrameLayout overlay = PluginBase.Instance().MainLayout();
        assertTrue("no screen shows", overlay.getChildCount() > 0);
        return overlay.getChildAt(overlay.getChildCount() - 1);
    }

    static int screens() {
        return PluginBase.Instance().MainLayout().getChildCount();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(int id) {
        T view = (T) top().findViewById(id);
        assertNotNull("no view " + id, view);
        return view;
    }

    static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** A press and a release on the view, as createTouchListener and the row listeners take them. */
    static void touch(View view) {
        later();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** A while passes, as between a player's taps (the screens drop a tap within 500 ms of another). */
    private static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    static void click(int id) {
        later();
        view(id).performClick();
        idle();
    }

    /** Row `position` of the top screen's list_menu, laid out. */
    static View row(int position) {
        RecyclerView list = view(R.id.list_menu);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(int position) {
        View row = row(position);
        later();
        row.performClick();
        idle();
    }

    static String title() {
        return ((TextView) view(R.id.titleText)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert on screen, once one shows. */
    static void press(int button) throws InterruptedException {
        await("alert", () -> alert() != null);
        alert().getButton(button).performClick();
        idle();
    }

    private static AlertDialog alert() {
        AlertDialog alert = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                alert = (AlertDialog) dialog;
            }
        }
        return alert;
    }

    /** The message of the wait dialog on screen, or null when none shows. */
    static String waitMessage() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.wait_progress_message);
            if (dialog.isShowing() && message != null) {
                return message.getText().toString();
            }
        }
        return null;
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
