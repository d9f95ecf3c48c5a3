/*
 * Builds the SDK from a host config string and reads back what each singleton took from it. The
 * domains go to LoginMgr and ConfigData, the game id to LoginMgr, the language to UjTools and the
 * platform list to MarsDefines. A second PluginBase with text that is not JSON then shows the same
 * singletons being reset rather than keeping the first config.
 */
package com.pribevan.mars.core.common;

import android.app.Activity;

import com.pribevan.mars.MarsDefines;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    @Test
    public void theHostsConfigSetsDomainsGameLanguageAndPlatforms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One JSON object carries every setting; "platforms" lists 9 and 3, so platform 1 is left
        // out.
        new PluginBase(activity, "{\"marsDomain\":\"http://localhost:1/mars\","
                + "\"voiceUploadDomain\":\"http://localhost:1/vu\",\"voiceDownloadDomain\":\"http://localhost:1/vd\","
                + "\"imagePersonalUploadDomain\":\"http://localhost:1/ip\",\"imageMessageUploadDomain\":\"http://localhost:1/im\","
                + "\"gameId\":\"1001\",\"language\":22,\"platforms\":[9,3]}");

        // ConfigData is a shared singleton, so the second PluginBase below overwrites these same
        // values.
        ConfigData data = ConfigData.getInstance();
        assertEquals("http://localhost:1/mars", LoginMgr.Instance().GetServiceURL());
        assertEquals("http://localhost:1/vu", data.getDssUploadUrl());
        assertEquals("http://localhost:1/vd", data.getDssDownloadUrl());
        assertEquals("http://localhost:1/ip", data.getImagePersonalUploadUrl());
        assertEquals("http://localhost:1/im", data.getImageMessageUploadUrl());
        assertEquals("1001", LoginMgr.Instance().GetGameID());
        assertEquals(22, UjTools.GetSDKLanguage());
        // Only listed platforms count as enabled while a platform list is present: 3 is in [9,3],
        // 1 is not.
        assertTrue(MarsDefines.isPlatformEnabled(3));
        assertFalse(MarsDefines.isPlatformEnabled(1));

        // A config that is not JSON leaves the SDK with no domains rather than failing to start.
        new PluginBase(activity, "not json");
        assertEquals("", LoginMgr.Instance().GetServiceURL());
        // With no readable list, platform 1 reports enabled again, so the earlier restriction does
        // not carry over.
        assertTrue(MarsDefines.isPlatformEnabled(1));
    }
}
