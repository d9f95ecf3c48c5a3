/*
 * Asks for the SMS permission if it is missing, then registers a receiver on the application
 * context so it outlives this activity, which finishes at once. A timeout on the main looper and
 * the receiver share one Handler. Whichever comes first, a matching SMS or the five-minute timer,
 * unregisters the receiver. After a re-creation the pending permission result still arrives at
 * onRequestPermissionsResult.
 */
package com.pribevan.mars.common;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started by PhoneVerifyFrame after a code was sent to this device's own number: it asks for the
 * SMS permission when it is not granted, then listens for incoming SMS for up to five minutes
 * and hands the first code in one (4 to 8 digits) to smsCodeListener, which the code entry
 * screen may set. The activity itself closes at once.
 */
public class SMSProxyActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public interface SmsCodeListener {
        void onSmsCodeReceived(String code);
    }

    public static SmsCodeListener smsCodeListener;

    private static final long LISTEN_MILLIS = 5 * 60 * 1000;
    /**
     * The lookarounds reject digits that are part of a longer run. For example, "Code: 123456."
     * yields 123456, while a ten-digit number yields nothing.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            listen();
        } else if (savedInstanceState == null) {
            // Skipped when the activity is re-created, because the earlier request is still
            // pending.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listen();
        } else {
            // A denied or cancelled request (empty grantResults) only closes the activity, and no
            // listener is told.
            finish();
        }
    }

    private void listen() {
        final Context context = getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    // String.valueOf turns a null body into "null", which has no digits and cannot
                    // match.
                    Matcher matcher = CODE.matcher(String.valueOf(message.getMessageBody()));
                    if (matcher.find()) {
                        handler.removeCallbacksAndMessages(null);
                        context.unregisterReceiver(this);
                        if (smsCodeListener != null) {
                            smsCodeListener.onSmsCodeReceived(matcher.group());
                        }
                        // Only the first code found is delivered; later messages in this intent
                        // and later SMS are ignored.
                        return;
                    }
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                context.unregisterReceiver(receiver);
            }
        }, LISTEN_MILLIS);
        finish();
    }
}
