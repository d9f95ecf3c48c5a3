package com.pribevan.mars;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the stand-in server runs, the example host builds PluginBase against it, and the
 * host's callbacks are printed. README: mvn -B -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MarsAgentServer server;

    @Before
    public void startServer() {
        server = MarsAgentServer.start(0);
        HostActivity.received.clear();
        goOnline();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Builds the example host with a config naming the stand-in server. */
    public static void startHost(MarsAgentServer server) {
        Intent intent = new Intent().putExtra(HostActivity.EXTRA_CONFIG,
                "{\"marsDomain\":\"" + server.baseUrl() + "\",\"gameId\":\"1001\"}");
        Robolectric.buildActivity(HostActivity.class, intent).setup();
    }

    @Test
    public void hostReceivesSettingsThenInitFromTheServer() throws Exception {
        startHost(server);
        awaitCallback("MarsPlatform.doEventInitCompleted");
        int settings = HostActivity.received.indexOf("MarsPlatform.doEventGetSettingsComplete []");
        assertTrue(HostActivity.received.toString(), settings >= 0);
        assertTrue(settings < HostActivity.received.indexOf("MarsPlatform.doEventInitCompleted []"));
    }

    @Test
    public void hostIsToldInitFailedWhenTheServerIsDown() throws Exception {
        server.stop();
        startHost(server);
        awaitCallback("MarsPlatform.doEventInitFailed");
        assertFalse(HostActivity.received.contains("MarsPlatform.doEventInitCompleted []"));
    }

    /** The queue starts one request at a time, also while the UI thread has not yet run the first. */
    @Test
    public void queueStartsOneRequestAtATime() throws Exception {
        startHost(server);
        awaitCallback("MarsPlatform.doEventInitCompleted");
        for (int i = 0; i < 2; i++) {
            NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, 0, new String[] {"dev-A", "InitSDK"});
        }
        Thread.sleep(2000);                         // the queue's timer ticks; the main looper waits
        Object queue = NetworkManager.getInstance().getAgent(NetworkDefine.AgentID.MarsAgent);
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(queue, "pendingRequests")).size());
    }

    /** The device's active network has internet, as Robolectric's has not by default. */
    public static void goOnline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Runs the main looper, where the SDK posts its replies, until the host receives the call. */
    public static void awaitCallback(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (HostActivity.received) {
                for (String line : HostActivity.received) {
                    if (line.startsWith(prefix)) {
                        return;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("no " + prefix + " in " + HostActivity.received);
    }
}
