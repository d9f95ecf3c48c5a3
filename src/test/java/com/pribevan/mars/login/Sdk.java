package com.pribevan.mars.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.rview.base.UJRViewAdapterBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The example host against the stand-in server, and a player's hands on the SDK's screens. */
final class Sdk {
    private Sdk() {
    }

    /** The host starts (as StartTest's, plus the stand-in Twitter API) and the SDK is ready. */
    static void start(MarsAgentServer server) throws Exception {
        start(server, "");
    }

    /** extra: more config fields, each with a leading comma. */
    static void start(MarsAgentServer server, String extra) throws Exception {
        server.setRuleTimes(0, 0);
        HostActivity.received.clear();
        StartTest.goOnline();
        Intent intent = new Intent().putExtra(HostActivity.EXTRA_CONFIG, "{\"marsDomain\":\"" + server.baseUrl()
                + "\",\"twitterDomain\":\"" + server.baseUrl() + "twitter/\",\"gameId\":\"1001\"" + extra + "}");
        Robolectric.buildActivity(HostActivity.class, intent).setup();
        StartTest.awaitCallback("MarsPlatform.doEventInitCompleted");
    }

    /** The process ends and the game starts again: the SDK's singletons are gone, what it stored stays. */
    static void restart(MarsAgentServer server) throws Exception {
        forget();
        start(server);
    }

    /** Closes the screens and drops the SDK, for the next test in this JVM (whose app has fresh storage). */
    static void stop(MarsAgentServer server) throws Exception {
        forget();
        server.stop();
    }

    /** Closes the screens, then nulls every SDK class's singleton field "instance". */
    private static void forget() throws Exception {
        UiManager.getInstance().closeAllPages();
        idle();
        Path root = Paths.get(LoginMgr.class.getResource("LoginMgr.class").toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = "com.pribevan.mars." + root.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
                for (Field field : Class.forName(name, false, Sdk.class.getClassLoader()).getDeclaredFields()) {
                    if (field.getName().equals("instance") && Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what + " in " + HostActivity.received, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    static void awaitScreen(int id) throws InterruptedException {
        await("screen " + id, () -> UiManager.getInstance().getCurrentViewId() == id);
    }

    static boolean got(String line) {
        return HostActivity.received.contains(line);
    }

    /** A view of the top screen by its id name. */
    static View view(String name) {
        idle();
        ViewGroup overlay = PluginBase.Instance().MainLayout();
        View view = overlay.getChildAt(overlay.getChildCount() - 1).findViewById(UjTools.GetResourceId("id", name));
        assertNotNull(name, view);
        return view;
    }

    static void type(String field, String text) {
        ((TextInputLayout) view(field)).getEditText().setText(text);
    }

    /** A player's next press, a second after the last (the screens drop faster ones). */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void click(String name) {
        pause();
        view(name).performClick();
        idle();
    }

    static void touch(View view) {
        pause();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** The row of the top screen's list whose item has this platform id or menu type. */
    static View row(int key) throws Exception {
        RecyclerView list = (RecyclerView) view("list_menu");
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        UJRViewAdapterBase<?> adapter = (UJRViewAdapterBase<?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            Field field = item.getClass().getField(item.getClass().getSimpleName().equals("SinglePlatformItem") ? "platformID" : "menuType");
            if (field.getInt(item) == key) {
                pause();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert on screen. */
    static void answer(int button) {
        idle();
        AlertDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                last = (AlertDialog) dialog;
            }
        }
        assertNotNull("no alert", last);
        last.getButton(button).performClick();
        idle();
    }

    /** The Google sign-in proxy the SDK started runs, with the sign-in screen if it opens one. */
    static void googleSignIn() throws ClassNotFoundException {
        Activity proxy = launch();
        Intent screen = shadowOf(proxy).getNextStartedActivity();
        if (screen != null) {
            Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class, screen).setup().get();
            shadowOf(proxy).receiveResult(screen, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        }
        idle();
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the activity the SDK started last, as the system would. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }
}
