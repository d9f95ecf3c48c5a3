/*
 * Checks the phone-number permission and asks for it when it is missing. Once it is granted, reads
 * the SIM's line-1 number and hands it to PhoneVerifyFrame's static listener before closing.
 */
package com.pribevan.mars.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pribevan.mars.view.frame.login.PhoneVerifyFrame;

/**
 * Offers the device's own phone number to PhoneVerifyFrame through its phoneCodeListener and
 * closes. It asks for the phone-number permission when it is not granted; without the
 * permission or a known number nothing is offered.
 */
public class PhoneNumberProxyActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * From Android O on, READ_PHONE_NUMBERS is enough for getLine1Number. Older versions need
     * READ_PHONE_STATE instead.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? Manifest.permission.READ_PHONE_NUMBERS : Manifest.permission.READ_PHONE_STATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            offerNumber();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as with an interrupted request, counts as a denial. The activity
        // then closes without offering a number.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            offerNumber();
        } else {
            finish();
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void offerNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can give null or an empty string when the SIM does not hold the number.
        // Either case skips the listener.
        String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
        if (number != null && !number.isEmpty() && PhoneVerifyFrame.phoneCodeListener != null) {
            PhoneVerifyFrame.phoneCodeListener.onPhoneCodeSelected(number);
        }
        finish();
    }
}
