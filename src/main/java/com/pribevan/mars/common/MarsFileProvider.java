package com.pribevan.mars.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The SDK's own file provider (a class of its own, so it does not clash with a host's): it lends
 * the photos in the cache folder "mars" to the camera and to share targets as content URIs.
 */
public class MarsFileProvider extends FileProvider {
    /** The content URI of a file under the cache folder "mars", with the authority the manifest gives. */
    public static Uri getUri(Context context, File file) throws PackageManager.NameNotFoundException {
        String authority = context.getPackageManager()
                .getProviderInfo(new ComponentName(context, MarsFileProvider.class), 0).authority;
        return getUriForFile(context, authority, file);
    }

    public static File getFile(Context context, String name) {
        File folder = new File(context.getCacheDir(), "mars");
        folder.mkdirs();
        return new File(folder, name);
    }
}
