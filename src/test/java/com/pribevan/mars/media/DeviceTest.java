/*
 * Checks how the SDK follows the device in three ways. Network changes are heard through
 * ConnectivityManager callbacks and passed to the game as dispatch 18 messages. Queries answer
 * from the active network's transports, capabilities and data type. The advertising id is kept or
 * dropped by the tracking setting. Each test starts the host with Host.start after setting up the
 * ProcessLifecycleOwner provider. Teardown destroys the activity, lets the looper run a second,
 * calls Host.forget and stops the server. Robolectric's shadows play the system: network rewrites
 * the active network's capabilities, and changeTo calls the registered callbacks by hand.
 */
package com.pribevan.mars.media;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pribevan.mars.NetworkState.ConnectionType;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.common.utils.AdvertisingId;
import com.pribevan.mars.example.HostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device's network state (platform "18") and advertising id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private MarsAgentServer server;
    /**
     * Kept so a test can pause, stop and start the host activity, which moves the process
     * lifecycle that the callback registration follows.
     */
    private ActivityController<HostActivity> host;
    /**
     * Read once after the host starts; network, changeTo and the queries all act on this manager's
     * shadow.
     */
    private ConnectivityManager connectivity;

    @Before
    public void startHost() throws Exception {
        server = MarsAgentServer.start(0);
        // As Android does at a process start: its provider starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.pribevan.mars.lifecycle-process");
        host = Host.start(server, "");
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void stop() throws Exception {
        host.pause().stop().destroy();   // the game closes: the process lifecycle goes back to its start
        // A second of looper time lets the process lifecycle's delayed stop run before the SDK is
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.forget();
        server.stop();
    }

    /** The active network now has internet over these transports (and these other capabilities). */
    private void network(int[] transports, int... capabilities) {
        // Starts from empty capabilities and always adds internet, so every network set here
        // counts as online.
        NetworkCapabilities now = ShadowNetworkCapabilities.newInstance();
        shadowOf(now).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        for (int transport : transports) shadowOf(now).addTransportType(transport);
        for (int capability : capabilities) shadowOf(now).addCapability(capability);
        // Keeps the default network active; the query test turns this off at its end to make the
        // device offline.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), now);
    }

    private void changeTo(int transport, String code) throws Exception {
        network(new int[] {transport});
        // The list is copied before the loop, so a callback that registers or unregisters during
        // the call cannot disturb it.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // Each transport maps to one code in the message, as the test below expects: wifi 1,
        // cellular 2, ethernet 3, bluetooth 4, and a loss 5.
        StartTest.awaitCallback("MarsMain.doEventMessage 18 1 [" + code + "]");
    }

    @Test
    public void eachChangeReachesTheGameWhileItRunsAndNoneAfterItStops() throws Exception {
        // Exactly one callback is registered while the game runs.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        changeTo(NetworkCapabilities.TRANSPORT_WIFI, "1");
        changeTo(NetworkCapabilities.TRANSPORT_CELLULAR, "2");
        changeTo(NetworkCapabilities.TRANSPORT_ETHERNET, "3");
        changeTo(NetworkCapabilities.TRANSPORT_BLUETOOTH, "4");
        // Losing the active network gives code 5.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onLost(connectivity.getActiveNetwork());
        StartTest.awaitCallback("MarsMain.doEventMessage 18 1 [5]");

        // Lollipop to M: the callback hears each transport's loss; only the last is a disconnect.
        int sdk = Build.VERSION.SDK_INT;
        // Setting SDK_INT to 23 selects this behavior. The finally block restores the real level
        // even when an assertion fails, since the static field outlives the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
            // Two networks with their own ids, both available, so losing one still leaves the
            // other.
            Network wifi = ShadowNetwork.newInstance(101), cellular = ShadowNetwork.newInstance(102);
            callback.onAvailable(wifi);
            callback.onAvailable(cellular);
            // Emptied so the assertion below sees only what the first loss sent.
            HostActivity.received.clear();
            callback.onLost(wifi);
            assertFalse(HostActivity.received.contains("MarsMain.doEventMessage 18 1 [5]"));
            callback.onLost(cellular);
            StartTest.awaitCallback("MarsMain.doEventMessage 18 1 [5]");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        // Stopping the only activity lets the process lifecycle stop, which removes the callback;
        // starting it again registers one new callback.
        host.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the process stops a moment after its last activity
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        host.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void theQueriesAnswerFromTheActiveNetwork() {
        NetworkState state = NetworkState.getInstance();
        // Wifi with VPN and temporarily-not-metered makes every query true, and wifi is the
        // connection type.
        network(new int[] {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN}, NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED);
        assertTrue(state.isNetworkOnline() && state.isWifiConnected() && state.isVpnConnected() && state.isActiveNetworkUnmetered());
        assertEquals(ConnectionType.WIFI, state.getConnectionType());
        // Bluetooth is chosen over cellular here and ethernet over cellular below; cellular alone
        // gives MOBILE.
        network(new int[] {NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_CELLULAR});
        assertEquals(ConnectionType.BLUETOOTH, state.getConnectionType());
        assertFalse(state.isWifiConnected() || state.isVpnConnected() || state.isActiveNetworkUnmetered());
        network(new int[] {NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_CELLULAR});
        assertEquals(ConnectionType.ETHERNET, state.getConnectionType());
        network(new int[] {NetworkCapabilities.TRANSPORT_CELLULAR});
        assertEquals(ConnectionType.MOBILE, state.getConnectionType());

        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The generation comes from the telephony data type and needs READ_PHONE_STATE: LTE reads
        // as 4G and NR as 5G.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("Unknown", state.getNetworkGeneration());          // without READ_PHONE_STATE
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("4G", state.getNetworkGeneration());
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals("5G", state.getNetworkGeneration());

        // With the default network inactive, the same capabilities no longer count: offline, and
        // the type is NONE.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        assertFalse(state.isNetworkOnline());
        assertEquals(ConnectionType.NONE, state.getConnectionType());
    }

    @Test
    public void theAdvertisingIdIsKeptWhileTrackingIsAllowedAndDroppedWhenNot() throws Exception {
        // Kept so tracking can be checked on this first instance, and refreshed later after the
        // singleton is replaced.
        AdvertisingId first = AdvertisingId.getInstance();
        String id = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        // Waits until the instance's id equals the id the client gives.
        Host.until("the advertising id", () -> AdvertisingId.getInstance().getAdvertisingId().equals(id));
        assertTrue(first.isTrackingAllowed());
        AdvertisingId.getInstance().synchronize();                      // Android 11+: no shared copy
        assertEquals(id, AdvertisingId.getInstance().getAdvertisingId());
        ReflectionHelpers.setStaticField(AdvertisingId.class, "instance", null);   // the next start finds it stored
        assertTrue(AdvertisingId.getInstance().isTrackingAllowed());

        // The limit flag in the client's preferences makes it report tracking as limited.
        RuntimeEnvironment.getApplication().getSharedPreferences(AdvertisingIdClient.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(AdvertisingIdClient.KEY_LIMIT_AD_TRACKING, true).commit();   // the player opts out
        // refresh is called on the first instance although getInstance now returns another, and
        // each check below reads the current one.
        first.refresh();
        for (int i = 0; i < 25; i++) {                                  // the new ask does not bring it back
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", AdvertisingId.getInstance().getAdvertisingId());
            Thread.sleep(20);
        }
        // The new instance must also read tracking as no longer allowed.
        assertFalse(AdvertisingId.getInstance().isTrackingAllowed());
    }
}
