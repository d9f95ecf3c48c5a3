/*
 * Picks the camera or the content picker from the "type" extra and starts it for a result. It then
 * decodes the chosen image, re-encodes it as JPEG and hands the bytes to SelectPhoto. fromCamera
 * and cameraFile are recomputed in every onCreate, so a re-created instance still knows where the
 * camera wrote. Each path makes one dispatch call and then finishes.
 */
package com.pribevan.mars.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.pribevan.mars.SelectPhoto.SelectPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gets one photo for SelectPhoto and closes. The extra "type" is the SelectPhotoType ordinal (0
 * gallery, 1 camera) and "quality" the JPEG quality (0-100) of the bytes handed to
 * SelectPhoto.dispatchPhoto with their width and height. Backing out dispatches null (a cancel);
 * anything that goes wrong is a dispatchFailure.
 */
public class SelectPhotoFromGalleryOrCameraActivity extends Activity {
    private static final int REQUEST_PHOTO = 1;

    private boolean fromCamera;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromCamera = getIntent().getIntExtra("type", 0) == SelectPhoto.SelectPhotoType.CAMERA.ordinal();
        // Set before the early return below, because onActivityResult reads it after a
        // re-creation.
        cameraFile = MarsFileProvider.getFile(this, "camera.jpg");
        // After a re-creation the picker is already open.
        if (savedInstanceState != null) {
            return;
        }
        try {
            Intent intent;
            if (fromCamera) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, MarsFileProvider.getUri(this, cameraFile));
                // Lets the camera app write to the provider URI it was given.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (Exception e) {
            SelectPhoto.dispatchFailure(String.valueOf(e.getMessage()));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling or backing out of the picker lands here, not in the catch.
        if (resultCode != RESULT_OK) {
            SelectPhoto.dispatchPhoto(null);
            finish();
            return;
        }
        try {
            // For the gallery, a result with no data throws a NullPointerException, which is
            // reported through dispatchFailure.
            InputStream in = fromCamera ? new FileInputStream(cameraFile) : getContentResolver().openInputStream(data.getData());
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Closes the stream even if decoding throws.
                in.close();
            }
            // decodeStream returns null for data it cannot decode.
            if (bitmap == null) {
                throw new IOException("Not an image");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality defaults to 100. For example, with 80 a larger JPEG is re-encoded smaller.
            bitmap.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra("quality", 100), out);
            SelectPhoto.dispatchPhoto(out.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception e) {
            SelectPhoto.dispatchFailure(String.valueOf(e.getMessage()));
        }
        // Runs on success and on failure. For the gallery the file may not exist, and then delete
        // just returns false.
        cameraFile.delete();
        finish();
    }
}
