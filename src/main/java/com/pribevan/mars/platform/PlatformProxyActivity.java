package com.pribevan.mars.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.pribevan.mars.common.MarsFileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shares one photo for SocialMediaPlatform and closes. Extras: "appPackage" (the app to share to,
 * or "Chooser"), "imgPath" (a file, or "SharePhotoData" for the bytes in
 * SocialMediaPlatform.SharePhotoData), "protocol" (SocialMediaPlatform's *_SHAREPHOTO) and, for
 * the chooser, "excludeList" (packages left out). SocialMediaPlatform gets {SharePhoto_API,
 * protocol} with ON_SEND once the share screen opens, then ON_SUCCESS or ON_CANCEL as it returns,
 * or ON_ERROR when the photo cannot be shared.
 */
public class PlatformProxyActivity extends Activity {
    private int protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        protocol = extras.getInt("protocol");
        // After a re-creation the share screen is already open.
        if (savedInstanceState != null) {
            return;
        }
        String appPackage = extras.getString("appPackage");
        String imgPath = extras.getString("imgPath");
        try {
            File photo = MarsFileProvider.getFile(this, "share_photo");
            InputStream in = "SharePhotoData".equals(imgPath)
                    ? new ByteArrayInputStream(SocialMediaPlatform.SharePhotoData) : new FileInputStream(imgPath);
            OutputStream out = new FileOutputStream(photo);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }

            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, MarsFileProvider.getUri(this, photo));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent target = send;
            if (protocol == SocialMediaPlatform.CHOOSER_SHAREPHOTO) {
                target = Intent.createChooser(send, null);
                String[] excludeList = extras.getStringArray("excludeList");
                if (excludeList != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    List<ComponentName> excluded = new ArrayList<>();
                    for (ResolveInfo info : getPackageManager().queryIntentActivities(send, 0)) {
                        if (Arrays.asList(excludeList).contains(info.activityInfo.packageName)) {
                            excluded.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        }
                    }
                    target.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toArray(new ComponentName[0]));
                }
            } else {
                send.setPackage(appPackage);
            }
            startActivityForResult(target, protocol);
            report(SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG);
        } catch (Exception e) {
            e.printStackTrace();
            report(SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        report(resultCode == RESULT_OK
                ? SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG
                : SocialMediaPlatform.PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG);
        finish();
    }

    /** SocialMediaPlatform has no id on MarsMain's message route, so its handlers are called here. */
    private void report(String code) {
        SocialMediaPlatform.Instance().DoMessageProcess(code, new String[]{SocialMediaPlatform.SharePhoto_API, String.valueOf(protocol)});
    }
}
