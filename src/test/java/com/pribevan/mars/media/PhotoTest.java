/*
 * Tests photo selection through SelectPhoto and photo sharing through SocialMediaPlatform, with a
 * fresh MarsAgentServer and host for each test. A select call makes the host's activity start
 * SelectPhotoFromGalleryOrCameraActivity. The tests build that activity from the started intent
 * and feed it results. They check the outcome both in the PhotoCallback list and in the
 * "MarsMain.doEventMessage 15 …" lines in HostActivity.received. Sharing starts
 * PlatformProxyActivity for a result; the tests build it the same way, read the shared bytes from
 * the cache file behind the FileProvider URI, and await the share callbacks. FileProvider's
 * process-wide cache is emptied before each test.
 */
package com.pribevan.mars.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pribevan.mars.SelectPhoto.SelectPhoto;
import com.pribevan.mars.StartTest;
import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.example.HostActivity;
import com.pribevan.mars.platform.PlatformProxyActivity;
import com.pribevan.mars.platform.SocialMediaPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import marsagent.MarsAgentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Selecting a photo (SelectPhoto, platform "15") and sharing one (SocialMediaPlatform). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private MarsAgentServer server;
    /**
     * Entries such as "succeeded 123", "cancel" or "failed <reason>", in the order the callbacks
     * came.
     */
    private final List<String> photoCallback = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has its own cache folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The server is started after the cache is cleared, so the host and its FileProvider roots
        // belong to this test.
        server = MarsAgentServer.start(0);
        Host.start(server, "");
        // Replaced before every test, so the list only sees this test's callbacks.
        SelectPhoto.getInstance().callback = new SelectPhoto.PhotoCallback() {
            public void doEventSucceeded(byte[] data) { photoCallback.add("succeeded " + data.length); }
            public void doEventUserCancel() { photoCallback.add("cancel"); }
            public void doEventFailed(String error) { photoCallback.add("failed " + error); }
        };
    }

    @After
    public void stop() throws Exception {
        Host.forget();
        server.stop();
    }

    /**
     * The activity MarsMain holds is the one the pickers and the proxy are started from.
     */
    private static ShadowActivity host() {
        return shadowOf(MarsMain.Instance().GetActivity());
    }

    /**
     * A blank RGB PNG; the tests only look at its width and height.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The picker activity SelectPhoto started, and the intent it started in turn for a result. */
    private static Activity openPicker(String action) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next start.
        Intent started = host().getNextStartedActivity();
        assertEquals(SelectPhotoFromGalleryOrCameraActivity.class.getName(), started.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(SelectPhotoFromGalleryOrCameraActivity.class, started).setup().get();
        // peek leaves the intent queued so the test can take it again when it delivers the result.
        assertEquals(action, shadowOf(picker).peekNextStartedActivityForResult().intent.getAction());
        return picker;
    }

    /**
     * Idles so the chooser dialog is showing, clicks row `which`, then idles again so the click is
     * handled. Row 1 is the camera and row 2 is cancel.
     */
    private static void pickItem(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aGalleryPhotoReachesTheGameAsJpegWithItsSize() throws Exception {
        // The camera feature is not set, so no chooser appears.
        SelectPhoto.getInstance().select(80);   // no camera: the gallery opens at once
        Activity picker = openPicker(Intent.ACTION_GET_CONTENT);
        Uri photo = Uri.parse("content://media/external/images/1");
        // The picker reads the photo through the content resolver, so the PNG is registered for
        // this URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(4, 3)));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        StartTest.awaitCallback("MarsMain.doEventMessage 15 1");
        String line = HostActivity.received.get(HostActivity.received.size() - 1);
        // The line ends in "[<base64>, 4, 3]"; the text between the brackets is split into the
        // data and the width and height.
        String[] args = line.substring(line.indexOf('[') + 1, line.length() - 1).split(", ");
        assertEquals(Arrays.asList("4", "3"), Arrays.asList(args[1], args[2]));
        // The decoded data length matches the byte count the success callback got.
        assertEquals(Arrays.asList("succeeded " + Base64.decode(args[0], Base64.DEFAULT).length), photoCallback);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theChoosersCameraShotReachesTheGame() throws Exception {
        // With a camera present, select first shows the gallery-or-camera chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SelectPhoto.getInstance().select(50);
        pickItem(1);
        Activity picker = openPicker(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider URI maps to mars/camera.jpg in the cache folder, where photoFile points.
        assertEquals("content://com.pribevan.mars.marsfileprovider/mars/camera.jpg", output.toString());
        Files.write(photoFile("camera.jpg").toPath(), png(6, 2));   // the camera app writes its shot there
        // No result data is given; the picker reads the file it named as the output.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        StartTest.awaitCallback("MarsMain.doEventMessage 15 1");
        // The line ends with width 6 and height 2.
        assertTrue(HostActivity.received.toString(), HostActivity.received.get(HostActivity.received.size() - 1).endsWith(", 6, 2]"));
    }

    @Test
    public void cancellingOrAFailedPickIsReportedOnBothRoutes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SelectPhoto.getInstance().select(50);
        pickItem(2);                                                   // the chooser's cancel
        // Cancel in the chooser is reported as status 3 with empty data and a 0 × 0 size.
        StartTest.awaitCallback("MarsMain.doEventMessage 15 3 [, 0, 0]");

        SelectPhoto.getInstance().selectFromLibrary(50);
        Activity picker = openPicker(Intent.ACTION_GET_CONTENT);
        // A cancelled gallery pick gives a second "cancel" callback.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        SelectPhoto.getInstance().selectFromLibrary(50);
        picker = openPicker(Intent.ACTION_GET_CONTENT);
        // A file URI to a file never written, so reading it fails.
        Uri gone = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), "deleted.png"));
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(gone));
        StartTest.awaitCallback("MarsMain.doEventMessage 15 2 [" + gone.getPath());   // the reason only, no size
        // The chooser cancel and the gallery cancel come first, then the failed read with its
        // path.
        assertEquals(Arrays.asList("cancel", "cancel"), photoCallback.subList(0, 2));
        assertTrue(photoCallback.get(2), photoCallback.get(2).startsWith("failed " + gone.getPath()));
    }

    /** Starts the proxy activity SocialMediaPlatform asked the host to start, and returns it. */
    private static Activity openProxy(int requestCode) {
        // The start of the proxy is posted, so the looper runs first; the intent is then taken and
        // its request code checked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = host().getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(PlatformProxyActivity.class, started.intent).setup().get();
    }

    private static File photoFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "mars/" + name);
    }

    /** The bytes behind the shared content URI. */
    private static byte[] shared(Intent send) throws Exception {
        // The stream URI maps to share_photo under mars/ in the cache folder, so the bytes are
        // read from that file.
        assertEquals("content://com.pribevan.mars.marsfileprovider/mars/share_photo", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        return Files.readAllBytes(photoFile("share_photo").toPath());
    }

    @Test
    public void aPhotoSharedToAnInstalledAppReportsSendThenSuccess() throws Exception {
        // Once this package is installed, the share targets it directly.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        SocialMediaPlatform.Instance().SharePhotoToFacebook(new byte[] {1, 2, 3});
        Activity proxy = openProxy(SocialMediaPlatform.CHOOSER_SHAREPHOTO);
        ShadowActivity.IntentForResult send = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, send.intent.getAction());
        assertEquals("com.facebook.katana", send.intent.getPackage());
        assertArrayEquals(new byte[] {1, 2, 3}, shared(send.intent));
        // OnSend arrives when the send intent starts, before any result comes back.
        StartTest.awaitCallback("SocialMediaPlatform.doCallbackSharePhotoOnSend [SharePhoto, 2]");
        // RESULT_OK turns into OnSuccess, and the proxy then finishes.
        shadowOf(proxy).receiveResult(send.intent, Activity.RESULT_OK, null);
        StartTest.awaitCallback("SocialMediaPlatform.doCallbackSharePhotoOnSuccess [SharePhoto, 2]");
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void anAppNotInstalledOpensItsStorePage() {
        // With Line not installed, the host opens its store page and starts no proxy.
        SocialMediaPlatform.Instance().SharePhotoToLine(new byte[] {1});
        Intent store = host().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=jp.naver.line.android", store.getDataString());
        // The store intent is the only activity started.
        assertNull(host().getNextStartedActivity());
    }

    @Test
    public void theChooserSharesAFileLeavesOutTheExcludedAndReportsCancelOrError() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Files.write(photo.toPath(), new byte[] {7, 7});
        // The listed package is turned into the chooser's excluded components.
        SocialMediaPlatform.Instance().SharePhotoToChooser(photo.getPath(), new String[] {"com.other.app"});
        Activity proxy = openProxy(SocialMediaPlatform.CHOOSER_SHAREPHOTO);
        Intent chooser = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file's bytes are copied to share_photo, and the inner send intent streams that file.
        assertArrayEquals(new byte[] {7, 7}, shared(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
        assertNotNull(chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        // A cancelled chooser is reported as OnCancel.
        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        StartTest.awaitCallback("SocialMediaPlatform.doCallbackSharePhotoOnCancel [SharePhoto, 9]");

        // A missing file is reported as OnError after the proxy starts, with no result needed.
        SocialMediaPlatform.Instance().SharePhotoToChooser("/no/such/photo.png");
        openProxy(SocialMediaPlatform.CHOOSER_SHAREPHOTO);
        StartTest.awaitCallback("SocialMediaPlatform.doCallbackSharePhotoOnError [SharePhoto, 9]");

        // The byte-array form shares the given bytes the same way.
        SocialMediaPlatform.Instance().SharePhotoToChooser(new byte[] {5, 5});   // the given bytes
        chooser = shadowOf(openProxy(SocialMediaPlatform.CHOOSER_SHAREPHOTO)).getNextStartedActivityForResult().intent;
        assertArrayEquals(new byte[] {5, 5}, shared(chooser.getParcelableExtra(Intent.EXTRA_INTENT)));
    }
}
