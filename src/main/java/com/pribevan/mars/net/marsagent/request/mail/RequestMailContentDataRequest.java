/*
 * Requests a test mail's content from the server and shows it in a dialog. buildRequestData sends
 * params[0] as the mail type, with the session and SDK language, under command 131. onResponse
 * switches to the UI thread, reads mode, subtitle and msg from the response, and shows them in a
 * Material alert dialog with one button.
 */
package com.pribevan.mars.net.marsagent.request.mail;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 獲取  mail test data
 */
public class RequestMailContentDataRequest extends BaseRequest {
    public RequestMailContentDataRequest(int requestId) {
        super(requestId);
        cmdId = 131;
        resultCmdId = 1311;
    }

    @Override
    public void onResponse() {
        // Android dialogs must be created and shown on the UI thread, so the work is posted
        // through the current activity.
        MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String mode = null;
                String subtitle = null;
                String content = null;
                // If a field is missing, the JSONException is logged and the remaining values stay
                // null. String concatenation then prints each of them as the text null.
                try {
                    mode = responseJson.getString("mode");
                    subtitle = responseJson.getString("subtitle");
                    content = responseJson.getString("msg");
                } catch (JSONException e) {
                    UjLog.LogErr(getClass().getSimpleName(), e);
                }
                // 設定Title
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MarsMain.Instance().GetContext());
                builder.setTitle("MSDK Server Mail TEST");
                builder.setMessage("伺服器模式：" + mode + "\n信件主旨：" + subtitle + "\n\n信件內容：" + content);
                // A null listener means the button only dismisses the dialog.
                builder.setPositiveButton("確認", null);
                builder.show();
            }
        });
    }

    @Override
    public String buildRequestData() {
        String type = params[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", cmdId);
            jsonObject.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObject.put("language_code", UjTools.GetSDKLanguage());
            jsonObject.put("type", type);
        } catch (JSONException e) {
            UjLog.LogErr(RequestMailContentDataRequest.class.getSimpleName(), e);
        }
        return packRequestData(jsonObject);
    }

    @Override
    public void onFailed(String s) {
    }

    @Override
    public void onFailedWithCode(String s, int i) {
    }
}
