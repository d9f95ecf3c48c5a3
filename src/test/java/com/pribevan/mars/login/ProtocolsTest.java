/*
 * Checks three paths between the SDK and its host against a per-test MarsAgentServer. The first is
 * a first login held at the terms until the player accepts them. The second is the host's own
 * protocol requests, sent through NetworkManager on the MarsAgent channel and answered back as
 * host callbacks. The third is refused logins and lost network or server, reported to both the
 * player and the host. Tests that need a second app start use restart, which drops the SDK
 * singletons but keeps stored data, so what the first start saved decides the second.
 */
package com.pribevan.mars.login;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.generic.LoggerBase;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.view.UiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import marsagent.MarsAgentServer;

import static com.pribevan.mars.StartTest.awaitCallback;
import static com.pribevan.mars.login.Sdk.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The agreement a login stops at, the protocols a host sends itself, and the errors that reach it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {
    private MarsAgentServer server;

    @Before
    public void startServer() throws Exception {
        server = MarsAgentServer.start(0);
        start(server);
    }

    @After
    public void stopServer() throws Exception {
        stop(server);
    }

    /**
     * Sends a protocol with string arguments on the MarsAgent channel, as a host would. The reply
     * is checked only as a line the host receives.
     */
    private static void send(int protocol, String... args) {
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, protocol, args);
    }

    /**
     * One-click guest login with 109, returning once the host hears of the success. The protocol
     * and refusal tests need this session before they act.
     */
    private static void guest() throws InterruptedException {
        LoginMgr.Instance().LoginByOneClickV2(109);
        awaitCallback("MarsPlatform.doEventLoginSuccess");
    }

    @Test
    public void newPlayerAcceptsPublishedTermsOnceAndTheLoginGoesOn() throws Exception {
        // Nonzero rule times make the server report terms this player has not accepted. start sets
        // them to 0, 0, so the other tests never meet the agreement.
        server.setRuleTimes(1000, 2000);
        // With the SDK's own login UI on, the agreement appears as a screen with privacy and
        // accept buttons.
        LoginMgr.Instance().SetIsUJLoginUI(true);
        LoginMgr.Instance().LoginByOneClickV2(109);
        awaitCallback("MarsPlatform.doEventUserRuleNeedUpdate [1000, 2000, " + server.baseUrl() + "page/terms?id=1001&");   // the config's game
        click("btnPrivacy");
        awaitScreen(120);
        // Closing the privacy page returns to the agreement, and no login success may reach the
        // host until accept is pressed.
        UiManager.getInstance().closeCurrentView();
        assertFalse(HostActivity.received.toString().contains("LoginSuccess"));
        click("btnAccept");
        awaitScreen(110);                                         // the new guest's account info
        click("btnStartGame");
        awaitCallback("MarsPlatform.doEventLoginSuccess");

        // The restart keeps what the SDK stored, so the same rule times must now pass without the
        // agreement being asked again.
        restart(server);
        server.setRuleTimes(1000, 2000);
        guest();
        assertFalse(HostActivity.received.toString().contains("UserRuleNeedUpdate"));
    }

    @Test
    public void hostProtocolsReachTheServerAndAnswerTheHost() throws Exception {
        guest();
        send(MarsNetworkAgent.PROTOCOL_NICKNAME_SET, "Rover");
        // await polls for up to ten seconds, idling the main looper between tries, because the
        // nickname changes only when the server's reply is handled.
        await("nickname", () -> LoginMgr.Nickname.equals("Rover"));
        send(MarsNetworkAgent.PROTOCOL_ASK_USER_RULE_OUTER);
        awaitCallback("MarsPlatform.doEventReplyUserRuleInfo");
        // The host's text escapes slashes, so they are unescaped before looking for the privacy
        // link.
        assertTrue(HostActivity.received.toString().replace("\\/", "/").contains(server.baseUrl() + "page/privacy"));
        // This protocol takes an int and a string array rather than strings alone, so it bypasses
        // send. The host gets the items joined with a trailing comma, as in a,b,.
        NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_ADDITIONAL_PROTOCOLS, 5001,
                new String[] { "a", "b" });
        awaitCallback("MarsPlatform.doEventAddProtocol");
        assertTrue(HostActivity.received.toString().contains("\"data\":\"a,b,\""));
        // The current login session goes with the data id, and the host must be answered with
        // result 0.
        send(MarsNetworkAgent.PROTOCOL_SYNC_PGS_DATA, LoginMgr.Instance().GetLoginSession(), "pgs-1");
        awaitCallback("MarsPlatform.doEventSyncPgsDataResult [0]");

        // Keeps the current key, clears it, and asks for an upload; the wait passes only when the
        // same key is back.
        String key = DSSManager.Instance().GetSessionKey();
        DSSManager.Instance().SetSessionKey("");
        send(MarsNetworkAgent.PROTOCOL_REQUEST_UPLOAD_SESSION_KEY);
        await("DSS key", () -> key.equals(DSSManager.Instance().GetSessionKey()));

        // An anonymous subclass whose initializer block makes the calls with the tag MARS, so
        // logOnce runs from inside a LoggerBase.
        new LoggerBase("MARS") {
            {
                logOnce("E1", null, true);
                logOnce("E1", null, true);                        // a tag is sent once
                logOnce("E2", null, false);                       // only when asked to
            }
        };
        // errorLogs returns JSON array text, so the whole list is compared as one string: only E1,
        // once.
        await("error log", () -> server.errorLogs().equals("[\"E1\"]"));
    }

    @Test
    public void refusalsNetworkLossAndServerLossReachThePlayerAndTheHost() throws Exception {
        guest();
        // The version from before the change, put back after the restart.
        String version = LoginMgr.Instance().GetPasswordVersion();
        LoginMgr.Instance().ModifyMarsPassword("secret123", "secret123");
        awaitCallback("MarsPlatform.doEventModifySuccess");

        // A device that kept the old password version is refused, and its pending action dropped.
        restart(server);
        // Restoring the old version makes the stored login out of date for the server.
        LoginMgr.Instance().SetPasswordVersion(version);
        LoginMgr.Instance().SetIsUJLoginUI(true);
        // The refusal must clear this pending action back to ACTION_NONE.
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_OPEN_USER_CENTER_PANEL);
        LoginMgr.Instance().LoginByHashAccountId();
        await("refusal", () -> UjTools.GetStringResource("password_not_match").equals(toast()));
        assertEquals(LoginMgr.ActionAfterLogin.ACTION_NONE, LoginMgr.Instance().GetActionAfterLogin());
        assertFalse(LoginMgr.Instance().CheckLoginState());

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities carry no internet, so the device looks offline. The host is then told
        // with type 2 and code -1 for command 1 of MarsAgent.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        LoginMgr.Instance().LoginByHashAccountId();
        awaitCallback("MarsPlatform.doEventNetError [2, -1, agentID=MarsAgent, cmdID=1]");

        // Back online, and then stopping the server makes the next login fail to connect. That is
        // reported as NetError type 1, followed by NeedRelogin.
        com.pribevan.mars.StartTest.goOnline();
        server.stop();
        LoginMgr.Instance().LoginByHashAccountId();
        awaitCallback("MarsPlatform.doEventNetError [1, ");
        awaitCallback("MarsPlatform.doEventNeedRelogin [1]");
    }
}
