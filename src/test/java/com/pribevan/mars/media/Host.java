package com.pribevan.mars.media;

import android.content.Intent;
import android.os.Looper;

import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.view.UiManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The example host started against the stand-in server, for the media tests. */
final class Host {
    private Host() {
    }

    /** Starts the host with a config naming the server and these further config fields, and waits for the SDK's init. */
    static ActivityController<HostActivity> start(MarsAgentServer server, String moreConfig) throws Exception {
        server.setRuleTimes(0, 0);   // terms read: a login goes on without the agreement page
        HostActivity.received.clear();
        StartTest.goOnline();
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, new Intent().putExtra(HostActivity.EXTRA_CONFIG,
                "{\"marsDomain\":\"" + server.baseUrl() + "\",\"gameId\":\"1001\"" + moreConfig + "}")).setup();
        StartTest.awaitCallback("MarsPlatform.doEventInitCompleted");
        return host;
    }

    /**
     * Once the wait dialog has closed (its closing runs later on a thread of its own): the screens
     * and the wait dialog were made on this test's activity, and the next test in this JVM makes its own.
     */
    static void forget() throws Exception {
        Field pending = WaitProgressManager.class.getDeclaredField("executor");
        pending.setAccessible(true);
        until("the wait dialog to close", () -> {
            try {
                return pending.get(WaitProgressManager.Instance()) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        for (Class<?> type : new Class<?>[] {UiManager.class, WaitProgressManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until done, for at most ten seconds. */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("no " + what + " in " + HostActivity.received, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
