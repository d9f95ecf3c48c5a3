/*
 * Tests upload and download of voice and image files through the SDK's DSS agents, against a
 * MarsAgentServer whose URLs fill the DSS domains in the host config. Before each test the host
 * starts and logs in. Each test then triggers an upload or download through VoiceRecorder,
 * DSSManager or NetworkManager and waits for its callback line in HostActivity.received. It checks
 * the callback's arguments, the copy left in the DSS folder and the bytes the server returns for
 * the key. Every data source handed to the media player lands in played, so a playback can be
 * awaited.
 */
package com.pribevan.mars.media;

import android.Manifest;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.net.NetworkDefine.AgentID;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.voicedownload.request.VoiceDownloadRequest;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Voice and image files through the DSS agents, against the stand-in DSS server. */
@RunWith(RobolectricTestRunner.class)
public class DssTest {
    /** One server for the class: the SDK keeps the DSS agents it made at its first start. */
    private static MarsAgentServer server;
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void startLoggedIn() throws Exception {
        // Created on the first test only and reused after that, since the SDK keeps the DSS agents
        // built at its first start.
        if (server == null) server = MarsAgentServer.start(0);
        String url = server.baseUrl();
        // The leading comma joins these fields onto the ones Host.start writes; all four domains
        // are paths under the server's base URL.
        Host.start(server, ",\"voiceUploadDomain\":\"" + url + "voice/upload\",\"voiceDownloadDomain\":\"" + url + "voice/download\","
                + "\"imagePersonalUploadDomain\":\"" + url + "image/personal\",\"imageMessageUploadDomain\":\"" + url + "image/message\"");
        // Keys built below contain the player ID, so login must finish before any upload starts.
        LoginMgr.Instance().LoginByOneClickV2(1);
        StartTest.awaitCallback("MarsPlatform.doEventLoginSuccess");
        // Reports a 1000 ms duration and no preparation delay for any source, and records the
        // source on the way.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void forget() throws Exception {
        // Waits for the wait dialog to close and clears the UI singletons, so the next test builds
        // its own.
        Host.forget();
    }

    @AfterClass
    public static void stop() {
        // Runs once after the last test, because the server is shared by the whole class.
        server.stop();
    }

    /**
     * Grants RECORD_AUDIO so StartRecord can succeed. The given text replaces the microphone's
     * output before StopRecord(true), so the upload carries known bytes. The file is returned so a
     * test can check that it was removed.
     */
    private File record(int type, String extra, String voice) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(VoiceRecorder.Instance().StartRecord(type, extra));
        File recording = new File(VoiceRecorder.Instance().currentVoicePath);
        Files.write(recording.toPath(), voice.getBytes(StandardCharsets.UTF_8));   // what the microphone gave
        VoiceRecorder.Instance().StopRecord(true);
        return recording;
    }

    /**
     * Scans from the newest entry, so the latest matching callback wins. For a line "prefix [1,
     * k]" it returns "[1, k]", and null if no line matches.
     */
    private String lastArgs(String prefix) {
        for (int i = HostActivity.received.size() - 1; i >= 0; i--) {
            if (HostActivity.received.get(i).startsWith(prefix)) return HostActivity.received.get(i).substring(prefix.length()).trim();
        }
        return null;
    }

    /**
     * The server serves each upload at its base URL plus the key.
     */
    private String fetch(String key) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + key).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void personalVoiceUploadKeepsTheFileUnderItsKeyAndReportsTheKey() throws Exception {
        // Type 1 is the personal voice upload; the extra text "greeting" ends up at the end of the
        // key.
        File recording = record(1, "greeting", "voice-1");
        StartTest.awaitCallback("MarsPlatform.doEventVoicePersonalUploadResult");
        String key = DSSManager.Instance().currentDownloadKey;
        assertTrue(key, key.matches("dss/" + LoginMgr.Instance().GetPlayerID() + "/\\d+_1_greeting"));
        assertEquals("[1, greeting, " + key + "]", lastArgs("MarsPlatform.doEventVoicePersonalUploadResult"));
        // The recording is removed once uploaded, but a copy stays in the DSS folder.
        assertFalse(recording.exists());
        // The local copy is named by the key's last segment, e.g. "dss/42/123_1_greeting" gives
        // "123_1_greeting".
        File kept = new File(DSSManager.Instance().GetDSSFolder(), key.substring(key.lastIndexOf('/') + 1));
        assertEquals("voice-1", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals("voice-1", fetch(key));
    }

    @Test
    public void messageVoiceIsDownloadedByItsKeyIntoTheDssFolderAndPlayed() throws Exception {
        // Type 2 is the message voice upload, whose callback reports only the status and the key.
        record(2, "chat", "voice-2");
        StartTest.awaitCallback("MarsPlatform.doEventVoiceMessageUploadResult");
        String key = DSSManager.Instance().currentDownloadKey;
        assertEquals("[1, " + key + "]", lastArgs("MarsPlatform.doEventVoiceMessageUploadResult"));
        File kept = new File(DSSManager.Instance().GetDSSFolder(), key.substring(key.lastIndexOf('/') + 1));
        // With the local copy gone, DownloadAndPlayFile has to fetch the file from the server.
        assertTrue(kept.delete());

        DSSManager.Instance().DownloadAndPlayFile(key);             // a known key whose file is gone
        // Pumps the main looper until the player has been given a source.
        Host.until("playing", () -> !played.isEmpty());
        assertEquals("voice-2", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        // Playback uses the downloaded file in the DSS folder, not a URL.
        assertEquals(DataSource.toDataSource(kept.getAbsolutePath()), played.get(0));
    }

    @Test
    public void personalImageUploadSendsTheBufferUnderItemAndPlayer() throws Exception {
        DSSManager.Instance().SetBuffer("image-1".getBytes(StandardCharsets.UTF_8));
        // The three arguments follow the player ID in the key: "7" goes before it, and "team" and
        // "guild" go after it.
        NetworkManager.getInstance().send(AgentID.ImagePersonalUploadAgent, 1, new String[] {"7", "team", "guild"});
        StartTest.awaitCallback("MarsPlatform.doEventImagePersonalUploadResult");
        String pid = LoginMgr.Instance().GetPlayerID();
        // Strips the brackets and splits on ", ", so "[1, dss/…]" becomes {"1", "dss/…"}.
        String[] args = lastArgs("MarsPlatform.doEventImagePersonalUploadResult").replaceAll("[\\[\\]]", "").split(", ");
        assertEquals("1", args[0]);
        assertTrue(args[1], args[1].matches("dss/" + pid + "/\\d+_7_" + pid + "_team_guild"));
        assertEquals("image-1", fetch(args[1]));
    }

    @Test
    public void messageImageUploadSendsBothBuffersUnderItsFileName() throws Exception {
        DSSManager.Instance().SetBuffer("large".getBytes(StandardCharsets.UTF_8));
        DSSManager.Instance().SetBuffer2("small".getBytes(StandardCharsets.UTF_8));
        // From one file name the server keeps the large buffer as L<digits>_photo.jpg and the
        // small one under the same name with S.
        NetworkManager.getInstance().send(AgentID.ImageMessageUploadAgent, 1, new String[] {"photo.jpg"});
        StartTest.awaitCallback("MarsPlatform.doEventImageMessageUploadResult");
        String[] args = lastArgs("MarsPlatform.doEventImageMessageUploadResult").replaceAll("[\\[\\]]", "").split(", ");
        String dir = "dss/" + LoginMgr.Instance().GetPlayerID() + "/";
        assertEquals("1", args[0]);
        assertTrue(args[1], args[1].matches(dir + "L\\d+_photo\\.jpg"));
        // The small key is the large one with "/L" turned into "/S".
        assertEquals(args[1].replace("/L", "/S"), args[2]);
        assertEquals("large", fetch(args[1]));
        assertEquals("small", fetch(args[2]));
    }

    @Test
    public void aRefusedUploadDeletesTheRecordingAndReportsTheStatus() throws Exception {
        // The server refuses uploads under this session key, and the voice callback reports "[0,
        // 5]".
        DSSManager.Instance().SetSessionKey("expired");
        File recording = record(1, "lost", "voice-3");
        StartTest.awaitCallback("MarsPlatform.doEventVoicePersonalUploadResult");
        assertEquals("[0, 5]", lastArgs("MarsPlatform.doEventVoicePersonalUploadResult"));
        assertFalse(recording.exists());

        // The refused session key still holds, so the image upload is refused with the same
        // result.
        DSSManager.Instance().SetBuffer(new byte[] {1});
        NetworkManager.getInstance().send(AgentID.ImagePersonalUploadAgent, 1, new String[] {"7", "", ""});
        StartTest.awaitCallback("MarsPlatform.doEventImagePersonalUploadResult");
        assertEquals("[0, 5]", lastArgs("MarsPlatform.doEventImagePersonalUploadResult"));
    }

    @Test
    public void aDownloadNamedOutsideTheDssFolderIsNotWritten() throws Exception {
        // The request is built directly; getRequestBody copies the first arg into subPath.
        VoiceDownloadRequest request = new VoiceDownloadRequest(1004);
        request.args = new String[] {"dss/1/evil"};
        request.getRequestBody();
        assertEquals("dss/1/evil", request.subPath);
        // The connection returns the same attachment header for any name asked, with a filename
        // that climbs out of the DSS folder.
        request.onDownloadProcess(new HttpURLConnection(new URL(server.baseUrl())) {
            public String getHeaderField(String name) { return "attachment; filename=\"../evil\""; }
            public InputStream getInputStream() { return new ByteArrayInputStream(new byte[] {1}); }
            public void disconnect() {}
            public boolean usingProxy() { return false; }
            public void connect() {}
        });
        // Nothing is written next to the DSS folder, and nothing is played.
        assertFalse(new File(DSSManager.Instance().GetDSSFolder().getParentFile(), "evil").exists());
        assertTrue(played.isEmpty());
    }
}
