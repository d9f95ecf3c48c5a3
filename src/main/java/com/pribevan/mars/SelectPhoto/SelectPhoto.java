/*
 * Lets the game get a photo from the gallery or the camera. When a camera exists, select shows a
 * chooser on the UI thread; otherwise it goes straight to the library. Either path stores the
 * quality and starts SelectPhotoFromGalleryOrCameraActivity with the source and quality as extras.
 * Results arrive through the static dispatch methods, which send message "15" to MarsMain and then
 * notify the callback on the shared instance, if one is set.
 */
package com.pribevan.mars.SelectPhoto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.pribevan.mars.common.SelectPhotoFromGalleryOrCameraActivity;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;

public class SelectPhoto {
    public enum SelectPhotoType
    {
        PHOTO_LIBRARY,
        CAMERA
    }
    public interface PhotoCallback {
        public void doEventSucceeded(byte[] data);
        public void doEventUserCancel();
        public void doEventFailed(String error);
    }
    private static SelectPhoto instance = null;

    /**
     * Optional listener told after every dispatch; when it is null the result only goes to
     * MarsMain.
     */
    public PhotoCallback callback;
    /**
     * Whole-number quality passed as the "quality" extra; it is set just before each launch.
     */
    private int quality;

    // MARK: - Configuration

    private void setQuality(float quality) {
        // The cast truncates, so 85.9 becomes 85.
        this.quality = (int)quality;
    }

    public static SelectPhoto getInstance() {
        if (instance == null) {
            instance = new SelectPhoto();
        }

        return instance;
    }

    // MARK: - Launch picker
    public void select(float quality) {
        if (!isCameraAvailable()) {
            // With no camera of any kind the chooser is skipped and the library opens directly.
            SelectPhoto.getInstance().selectFromLibrary(quality);
            return;
        }

        // Three options in this order: gallery, camera, cancel. PhotoSourceChooser receives them
        // together with the quality.
        CharSequence[] choice = new CharSequence[]{
                UjTools.GetStringResource("select_photo_from_gallery"),
                UjTools.GetStringResource("select_photo_from_camera"),
                UjTools.GetStringResource("UjAlertDialogCancel")
        };

        MarsMain.Instance().GetActivity().runOnUiThread(new PhotoSourceChooser(this, choice, quality));
    }

    public void selectFromLibrary(float quality) {
        setQuality(quality);
        launchPicker(SelectPhotoType.PHOTO_LIBRARY);
    }

    public void selectFromCamera(float quality) {
        setQuality(quality);
        launchPicker(SelectPhotoType.CAMERA);
    }

    public boolean isCameraAvailable() {
        return MarsMain.Instance().GetContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void launchPicker(SelectPhotoType type) {

        Intent intent = new Intent(MarsMain.Instance().GetActivity(), SelectPhotoFromGalleryOrCameraActivity.class);
        // The source travels as its ordinal, PHOTO_LIBRARY 0 and CAMERA 1, so reordering the enum
        // changes what the activity receives.
        intent.putExtra("type", type.ordinal());
        intent.putExtra("quality", quality);
        MarsMain.Instance().GetActivity().startActivity(intent);
    }

    // MARK: - Dispatch
    public static void dispatchPhoto(byte[] photoData) {
        // Width and height are sent as 0.
        dispatchPhoto(photoData, 0, 0);
    }

    public static void dispatchPhoto(byte[] photoData, int width, int height) {

        // Non-null data is Base64-encoded without line breaks under action "1". Null data sends
        // action "3" with an empty string and raises the callback's user-cancel event.
        String action = "1";
        String data = "";

        if(photoData != null) {
            data = Base64.encodeToString(photoData, Base64.NO_WRAP);
        }
        else
            action = "3";

        MarsMain.Instance().SendMessage("15",action, new String[]{data, String.valueOf(width), String.valueOf(height)});

        if(getInstance().callback != null){
            if(action.equals("1")){
                getInstance().callback.doEventSucceeded(photoData);
            }else{
                getInstance().callback.doEventUserCancel();
            }
        }
    }

    public static void dispatchFailure(String message) {
        // Failure uses action "2" and sends only the message, without the width and height fields
        // the photo path adds.
        MarsMain.Instance().SendMessage("15","2",new String[]{message});

        if(getInstance().callback != null){
            getInstance().callback.doEventFailed(message);
        }

    }

}
