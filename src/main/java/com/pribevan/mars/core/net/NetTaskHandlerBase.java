/*
 * Holds the state of one network request and declares the callbacks a concrete task implements.
 * Public fields carry the command, arguments, URL, response and error flags. The handle and finish
 * methods read those fields, log, manage the shared wait-progress dialog and forward to the
 * abstract hooks. progressHidden records whether showProgress opened that dialog, so each exit
 * path dismisses it only when this task showed it.
 */
package com.pribevan.mars.core.net;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;

import java.net.HttpURLConnection;

public abstract class NetTaskHandlerBase {
    public int caseId;
    public int cmd;
    public String[] args;
    public String errorPrefix = "";
    public String requestUrl;
    public String responseText;
    public int requestCode = 1002;
    public String exception = "";
    public boolean timedOut = false;
    public boolean malformedUrl = false;
    public boolean ioError = false;
    public boolean interrupted = false;
    public int retryCount;
    public boolean secondTimeout = false;
    public boolean progressHidden = true;
    public String tag;
    // ========== 底下是系統自定義的抽象函數 ===========
    public abstract String getRequestBody();
    public abstract void onResponse(String response);
    public abstract void onHttpError(String requestUrl, int responseCode);
    public abstract void onComplete();

    /**
     * The field initializer 1002 is always replaced here.
     */
    public NetTaskHandlerBase(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getArg(int index) {
        // Any failure reading args, an index out of range or a null array, is rethrown through
        // sneakyThrow. It becomes a checked Exception naming the index and cmd, thrown without a
        // throws clause.
        try {
            return args[index];
        } catch (Exception e) {
            throw sneakyThrow(new Exception("Got Exception error, index = " + index + ", cmd = " + cmd));
        }
    }

    protected void onServiceError() {
        UjLog.LogWarn("OnServiceError, cmd = " + cmd);
    }

    public void showProgress(String message) {
        // Marks the dialog as shown so finish, handleError and handleResponseCode dismiss it.
        progressHidden = false;
        WaitProgressManager.Instance().ShowProgressWithMessage(message);
    }

    public boolean hasError() {
        // True if any of the four flags is set. secondTimeout is not counted.
        return (timedOut || malformedUrl || ioError || interrupted);
    }

    public void onDownloadProcess(HttpURLConnection urlConnection) {
        UjLog.LogWarn("Please overwrite OnDownloadProcess, When extends NetTaskHandlerBase");
    }

    public String getArg(int index, String def) {
        // Only an index at or past the end gives def. A negative index throws
        // ArrayIndexOutOfBoundsException, and null args throw NullPointerException.
        if (index < args.length)
            return args[index];
        else
            return def;
    }

    public void finish() {
        // Dismiss is requested before onComplete runs.
        if (!progressHidden) {
            WaitProgressManager.Instance().Dismiss(0);
        }

        onComplete();
    }

    public void handleDownload(HttpURLConnection urlConnection) {
        onDownloadProcess(urlConnection);
    }

    public void handleError(String requestUrl) {
        onResponse(requestUrl);
        // The flags are checked independently, so a task with several set logs each one.
        if (timedOut) {
            UjLog.LogErr("!!!!! timeOut Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        if (malformedUrl) {
            UjLog.LogErr("!!!!! malFormedURL Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        if (ioError) {
            UjLog.LogErr("!!!!! ioException Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        if (interrupted) {
            UjLog.LogErr("!!!!! interrupted Error, cmd = " + cmd);
            UjLog.LogErr("!!!!! exception = " + exception);
        }

        // Runs only when this task showed progress. The dialog is dismissed; then a timeout shows
        // a message suffixed (1), or secondTimeout one suffixed (2), dismissed after 3000. When
        // both are set, timedOut wins.
        if (!progressHidden) {
            WaitProgressManager.Instance().Dismiss(0);

            if (timedOut) {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(1)");
                WaitProgressManager.Instance().Dismiss(3000);
            } else if (secondTimeout) {
                WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("RequestHttpConnectTimeout") + "(2)");
                WaitProgressManager.Instance().Dismiss(3000);
            }
        }
    }

    public void handleResponseCode(String requestUrl, int responseCode) {
        // 顯示錯誤訊息
        UjLog.LogErr("!!!!! ResponseCode Error, cmd = " + cmd + ", code = " + responseCode + ", url = " + requestUrl);

        // 502 時告訴玩家伺服器忙碌
        if (responseCode == 502) {
            UjTools.SafeToast(UjTools.GetStringResource("ServerIsBusy") + " : " + responseCode);
        }

        // 關閉 loading
        if (!progressHidden) {
            WaitProgressManager.Instance().Dismiss(0);
        }

        // 呼叫 OnHttpError 函數
        onHttpError(requestUrl, responseCode);
    }

    // 不宣告 checked exception 直接往外拋
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // checked exception leaves unchanged. The RuntimeException return type only lets callers
        // write throw sneakyThrow(...).
        throw (T) throwable;
    }
}
