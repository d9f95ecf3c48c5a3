/*
 * Queues HTTP requests built by a subclass and sends them one at a time on Android AsyncTasks,
 * handing each outcome back to its own NetRequest object. Both send methods build a request under
 * the lock, give it an id from RequestIdManager and append it to the pending list. A daemon Timer
 * ticking every 100 ms runs QueueTickTask, which, under the same lock, starts the next pending
 * request through dispatchNext and collects finished tasks through pollFinishedTasks. Each
 * HttpRequestTask picks a GET, POST, multipart upload or download opener by requestType, waits for
 * the status and reads the body. In onPostExecute it calls the request's handlers, then
 * removeRequest frees the id and fires the static SafeDeleteCallback. A per-task CountDownTimer
 * disconnects a connection that outlives the request timeout, and cooldownTicks limits how often
 * the typed send reports being offline.
 */
package com.pribevan.mars.core.net;

import android.net.SSLCertificateSocketFactory;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.NetworkOnMainThreadException;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.RequestIdManager;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.core.net.NetworkDefineBase.NetState;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

/**
 * Subclasses supply the request factories. Each instance owns its own tick timer, lists and lock,
 * and shares only doAfterSafeDeleteProcesser with other instances.
 */
public abstract class HttpRequestQueue {
    /**
     * Root URL that every opener extends with "/" + subPath when subPath is non-empty. It is also
     * passed to the request's progress and error handlers.
     */
    private String baseUrl = "";
    /**
     * Tasks started but not yet collected. dispatchNext starts nothing while this holds a task, so
     * at most one request per queue is in flight.
     */
    private List<HttpRequestTask> runningTasks;
    /**
     * FIFO of requests waiting to be sent: send appends at the end and dispatchNext takes index 0.
     */
    private List<NetRequest> pendingRequests;
    /**
     * State per caseId: Idle when queued, Doing when dispatched, Done when collected.
     * removeRequest drops the entry.
     */
    private Map<Integer, NetState> requestStates;
    /**
     * Requests collected by pollFinishedTasks, keyed by caseId.
     */
    private Map<Integer, NetRequest> finishedRequests;
    /**
     * Ticks left before the next dispatch and poll pass. It is set to 1 while work remains and to
     * 10 when idle.
     */
    private int tickCountdown;
    /**
     * Ticks left in the reporting cooldown. -1 means no cooldown is running, and 0 is its last
     * tick before it resets to -1.
     */
    private int cooldownTicks = -1;

    // mutex object that protect request data
    private final Object lock = new Object();

    /**
     * Commands that isCmdValid accepts without checking the login state.
     */
    protected Set<Integer> activeIds = new HashSet<Integer>();
    /**
     * Appended as "agentID=..." to every NET_ERROR message this queue posts.
     */
    public String agentID = "";

    /**
     * Static and called without a null check from removeRequest, so it must be assigned before any
     * request finishes or is removed. It is shared by every queue.
     */
    public static SafeDeleteCallback doAfterSafeDeleteProcesser;

    // private class for using tick timer, it is using java.util.TimerTask
    private class QueueTickTask extends TimerTask {
        @Override
        public void run() {
            // A cooldown of 20 reaches 0 after 20 ticks (about 2 s) and drops to -1 on the 21st.
            // Both 0 and -1 count as "no cooldown" in the checks that read it.
            if (cooldownTicks > 0) {
                cooldownTicks--;
            } else if (cooldownTicks == 0) {
                cooldownTicks = -1;
            }

            // decrease the request timer, if it is over -> try to process check and dispatch methods
            if (tickCountdown <= 0) {
                // Dispatch and poll run under the lock so they cannot interleave with send or
                // removeRequest editing the same lists.
                synchronized (lock) {
                    if (pendingRequests.size() > 0)
                        dispatchNext();
                    if (runningTasks.size() > 0)
                        pollFinishedTasks();
                }
                // enabled fast tick timer
                if (pendingRequests.size() > 0 || runningTasks.size() > 0) {
                    tickCountdown = 1;
                    // disabled fast tick timer
                } else {
                    tickCountdown = 10;
                }
            } else {
                tickCountdown--;
            }
        }
    }

    // private class for sending http request, it is using android.os.AsyncTask
    private class HttpRequestTask extends AsyncTask<NetRequest, Void, NetRequest> {

        /**
         * Request handed back to pollFinishedTasks. It is set only at the end of onPostExecute.
         */
        private NetRequest result = null;
        /**
         * Set last in onPostExecute, after the request's handlers and removeRequest have run, so
         * the timer thread collects the task only once its outcome has been delivered.
         */
        private boolean done = false;
        /**
         * -100 marks that no status has been read. It stays there when opening the connection
         * throws, and onPostExecute treats any value other than 200 as a failure, so such tasks
         * take the error branch.
         */
        private int responseCode = -100;
        private String responseMessage = "";
        /**
         * Used both by the background thread and by the timeout timer's onFinish on the UI thread,
         * which disconnects it. A redirect replaces it with the new connection.
         */
        private HttpURLConnection connection = null;
        /**
         * Lets the anonymous timer check this task's AsyncTask status.
         */
        private HttpRequestTask selfTask = null;
        private CountDownTimer timeoutTimer = null;
        /**
         * Set only by the timeout timer right before it disconnects, so doInBackground can tell
         * that abort apart from an ordinary I/O failure.
         */
        private boolean timedOut = false;

        @Override
        protected void onPreExecute() {
            UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
            // onPreExecute runs on the UI thread before doInBackground, and the CountDownTimer
            // below needs that thread's Looper.
            timedOut = false;
            selfTask = this;
            // onFinish fires once NETWORK_UJMSDK_REQUEST_TIMEOUT ms after start. The 1000 ms
            // onTick does nothing.
            timeoutTimer = new CountDownTimer(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000) {
                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish()
                {
                    // Only a task that is still RUNNING and has a connection is aborted.
                    // Disconnecting makes the blocked call in doInBackground throw an IOException.
                    if (selfTask != null &&
                        selfTask.getStatus() == AsyncTask.Status.RUNNING) {
                        if (connection != null) {
                            timedOut = true;
                            // onFinish runs on the main thread, where disconnect may touch the
                            // network, hence the NetworkOnMainThreadException catch.
                            try {
                                // disconnecting aborts the pending request
                                connection.disconnect();
                            } catch(NetworkOnMainThreadException ex) {
                                ex.printStackTrace();
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            timeoutTimer.start();
        }

        // read response string stream
        private String readResponse() {
            // Lines are joined without their line breaks, so a body "a\nb" comes back as "ab". A
            // read failure returns whatever was read before it.
            StringBuilder Response = new StringBuilder("");
            try {
                // For a status of 400 or above getInputStream throws, so such a body comes back
                // empty and responseCode keeps its non-200 value.
                BufferedInputStream bufferedStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(bufferedStream));
                String strLine = bufferReader.readLine();
                while ( strLine != null ) {
                    Response.append(strLine);
                    strLine = bufferReader.readLine();
                }
            } catch (IOException e) {
                System.out.println("LoadResponseData IOException : " + e.toString());
                // A 200 whose body is cut short is no reply: the task ends as a failed request.
                if (responseCode == 200)
                    responseCode = -100;
            }
            return Response.toString();
        }

        @Override
        protected NetRequest doInBackground(NetRequest... params)
        {
            // Only the first parameter is used; dispatchNext always passes exactly one request.
            NetRequest request = params[0];

            UjLog.LogInfo("SendHttpATask:doInBackground start http connect");
            // 1001 opens a GET with a query, 1002 a form POST, 1003 a multipart upload of a file
            // on disk, 1004 a download, 1005 a multipart upload of the DSSManager buffer, and 1006
            // the same with a second buffer. Any other type leaves connection null, so
            // getResponseCode throws and the generic Exception branch reports it.
            try {
                // open connection
                if (request.requestType == 1001) // HTTP GET
                    connection = openGetConnection(request);
                else if (request.requestType == 1002) // HTTP POST
                    connection = openPostConnection(request);
                else if (request.requestType == 1003) // HTTP POST
                    connection = openUploadFile(request);
                else if (request.requestType == 1004)
                    connection = openDownloadConnection(request);
                else if (request.requestType == 1005) // HTTP POST
                    connection = openUploadConnection(request);
                else if (request.requestType == 1006) // HTTP POST
                    connection = openUploadTwoFiles(request);

                // check connection response code
                UjLog.LogInfo("SendHttpATask:doInBackground waitting response");
                // Each pass first waits 200 ms and then reads the status, which performs the
                // request if the opener has not connected yet (download, redirect). A 301 or 302
                // reopens at the Location header and loops again, so a redirect chain is followed
                // one hop per pass.
                while(true)
                {
                    Thread.sleep(200); // for waitting Callback

                    responseCode = connection.getResponseCode();
                    responseMessage = connection.getResponseMessage();

                    // for http redirect response
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                            responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        // A missing or malformed Location makes openRedirectConnection return
                        // null, and the next getResponseCode then throws into the generic
                        // Exception branch.
                        String newLocation = connection.getHeaderField("location");
                        connection = openRedirectConnection(newLocation);
                    }
                    // http connection finished
                    else if (responseCode == 200 && responseMessage.compareTo("OK") == 0)
                    {
                        // For a download, onDownloadProcess consumes the body here, which is why
                        // readResponse is skipped for type 1004 further down.
                        request.httpCode = responseCode;
                        if (request.requestType == 1004)
                            request.onDownloadProcess(connection); // execute Download Callback
                        break; // exit 200 checking
                    }
                    // http connection error if response code different with 200
                    else if (responseCode != -100) {
                        // Non-200 statuses are stored, not thrown, and the body is still read
                        // below. A 200 whose message is not exactly "OK" also ends here: it is
                        // stored, the download callback is skipped, and onPostExecute still sees
                        // 200.
                        request.httpCode = responseCode;
                        break; // exit 200 checking
                    }
                } // for 200 response code checking
            }
            catch (SocketTimeoutException e) {
                // Each failure branch blanks tag, sets a flag where it has one, stores the
                // exception text, toasts, logs, and posts NET_ERROR kind "1" with the last status
                // (-100 if none was read) plus a relogin request. It then returns the request so
                // onPostExecute still delivers it. The two subclass catches must stay ahead of
                // IOException.
                UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
                request.tag = "";
                request.timedOut = true;
                request.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
                UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = " + responseCode, e);

                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"1", Integer.toString(responseCode), request.exception, "agentID=" + agentID, "cmdID=" + Integer.toString(request.cmd)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});

                return request;
            } catch (MalformedURLException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
                request.tag = "";
                request.malformedUrl = true;
                request.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError"));
                UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = " + responseCode, e);

                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"1", Integer.toString(responseCode), request.exception, "agentID=" + agentID, "cmdID=" + Integer.toString(request.cmd)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});

                return request;
            } catch (IOException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
                request.tag = "";
                request.ioError = true;
                // secondTimeout records whether this IOException came from the timeout timer's
                // disconnect. In that case the toast and error log are skipped, but both messages
                // are still posted.
                request.secondTimeout = timedOut;
                request.exception = e.toString();
                if (!timedOut) {
                    UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError"));
                    UjLog.LogErr("!!!!! HTTP Connect IOException, Response = " + responseCode, e);
                }

                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"1", Integer.toString(responseCode), request.exception, "agentID=" + agentID, "cmdID=" + Integer.toString(request.cmd)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});

                return request;
            } catch (InterruptedException e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
                request.tag = "";
                request.interrupted = true;
                request.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
                UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = " + responseCode, e);

                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"1", Integer.toString(responseCode), request.exception, "agentID=" + agentID, "cmdID=" + Integer.toString(request.cmd)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});

                return request;
            } catch (Exception e) {
                UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
                request.tag = "";
                request.exception = e.toString();
                UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));
                UjLog.LogErr("!!!!! HTTP Connect Exception, Response = " + responseCode, e);

                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"1", Integer.toString(responseCode), request.exception, "agentID=" + agentID, "cmdID=" + Integer.toString(request.cmd)});
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{"1"});

                return request;
            }

            // response string stream reading; a download has read its body in onDownloadProcess
            UjLog.LogInfo("SendHttpATask:doInBackground get response");
            if (request.requestType != 1004)
                request.tag = readResponse();
            return request;
        }

        @Override
        protected void onPostExecute(NetRequest result)
        {
            super.onPostExecute(result);

            UjLog.LogInfo("SendHttpATask:onPostExecute finish task");

            // Once the queue has drained and no cooldown is running, a 10-tick (about 1 s)
            // cooldown starts. During it the typed send stays quiet about being offline.
            if (pendingRequests.isEmpty() && cooldownTicks <= 0) {
                cooldownTicks = 10;
            }
            // Every branch ends in removeRequest, which frees the caseId and fires the delete
            // callback. Retry, error and success handling are decided by the NetRequest itself.
            if (result.shouldRetry()) {
                result.showProgress(baseUrl);
                removeRequest(result.caseId);
            }
            else {
                // responseCode is this task's field, not request.httpCode. It stays -100 after an
                // exception, and readResponse resets a cut-short 200 to -100, so both cases land
                // here. The request's hasError chooses between handleError and handleResponseCode.
                if (responseCode != 200) {
                    if (result.hasError())
                        result.handleError(baseUrl);
                    else
                        result.handleResponseCode(baseUrl, responseCode);
                    // NET_ERROR kind "2" carries the status but no exception text, unlike the kind
                    // "1" messages from doInBackground.
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"2", Integer.toString(responseCode), "agentID=" + agentID, "cmdID=" + Integer.toString(result.cmd)});
                    removeRequest(result.caseId);
                }
                else {
                    result.finish();
                    removeRequest(result.caseId);
                }
            }

            // Cancelling keeps a pending onFinish from disconnecting this task's connection after
            // delivery.
            timeoutTimer.cancel();
            this.result = result;
            this.done = true;
        }

        /**
         * Null until onPostExecute has run. pollFinishedTasks reads it only after isDone() is
         * true.
         */
        public NetRequest getRequest() { return result; }

        public boolean isDone() { return done; }

        /**
         * Builds baseUrl + "/" + subPath + "?" + request body, so the body must already be a
         * URL-encoded query, and "?" is added even when the body is empty. It connects eagerly, so
         * connect failures surface here rather than in the status loop.
         */
        private HttpURLConnection openGetConnection(final NetRequest request) throws IOException {
            HttpURLConnection connectedObj = null;
            String targetUrl = baseUrl;
            String reqTargetUrl;

            if (request.subPath.equals("") == false)
                targetUrl += File.separator + request.subPath;

            try {
                reqTargetUrl = targetUrl + "?" + request.getRequestBody();
                URL url = new URL(reqTargetUrl);
                connectedObj = (HttpURLConnection) url.openConnection();
                connectedObj.setRequestMethod("GET");
                connectedObj.setRequestProperty("Content-Type", "text/html");
                connectedObj.setRequestProperty("Accept-Charset", "UTF-8");
                connectedObj.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                connectedObj.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);

                if(connectedObj instanceof HttpsURLConnection){
                    if (connectedObj.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection conn = (HttpsURLConnection) connectedObj;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        conn.setSSLSocketFactory(factory);
                        conn.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }
                connectedObj.connect();
            }
            catch (SocketTimeoutException e){
                // Each failure is rethrown as a new exception of the same type with no message or
                // cause, so request.exception ends up holding only the class name, e.g.
                // "java.io.IOException".
                throw new SocketTimeoutException();
            }
            catch (MalformedURLException e) {
                throw new MalformedURLException();
            }
            catch (IOException e) {
                throw new IOException();
            }
            return connectedObj;
        }

        /**
         * Opens the redirect target as a GET with no timeouts and swallows errors. A malformed or
         * null Location yields null, and a failed connect is only printed while the connection is
         * still returned.
         */
        private HttpURLConnection openRedirectConnection(String Location) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(Location);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept-Encoding", "identity");

                if(conn instanceof HttpsURLConnection){
                    if (conn.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection connection = (HttpsURLConnection) conn;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        connection.setSSLSocketFactory(factory);
                        connection.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }

                conn.connect();
            } catch (MalformedURLException e) {
                System.out.println("ReconnectionProcess MalformedURLException : " + e.toString());
            } catch (IOException e) {
                System.out.println("ReconnectionProcess IOException : " + e.toString());
            }
            return conn;
        }

        /**
         * Sends the body as an application/x-www-form-urlencoded POST to baseUrl plus subPath.
         * getOutputStream connects implicitly, and the status is read later in doInBackground.
         */
        private HttpURLConnection openPostConnection(final NetRequest request) throws IOException {
            HttpURLConnection connectedObj = null;
            String targetUrl = baseUrl;

            if(request.subPath.equals("") == false)
                targetUrl += File.separator + request.subPath;

            try {
                URL url = new URL(targetUrl);
                connectedObj = (HttpURLConnection) url.openConnection();
                connectedObj.setRequestMethod("POST");
                connectedObj.setDoInput(true);
                connectedObj.setDoOutput(true);
                connectedObj.setUseCaches(false);
                connectedObj.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connectedObj.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                connectedObj.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
                if(connectedObj instanceof HttpsURLConnection){
                    if (connectedObj.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection conn = (HttpsURLConnection) connectedObj;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        conn.setSSLSocketFactory(factory);
                        conn.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }
                // The body is built before connecting, so the request's own fields are set even
                // when the connection fails.
                String body = request.getRequestBody();
                OutputStream outputStream = connectedObj.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

                // writeBytes keeps only the low 8 bits of each char, so the body has to be plain
                // ASCII, such as already URL-encoded text; any wider character would be altered.
                dataOutputStream.writeBytes(body);
                dataOutputStream.flush();
                dataOutputStream.close();
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                UjLog.LogErr("IOException : " + e.getMessage());
                throw new IOException();
            }

            return connectedObj;
        }

        /**
         * Only opens the connection: default GET, no timeouts, no explicit connect. The first
         * getResponseCode in doInBackground sends it. Errors are printed and swallowed, leaving
         * null, which then fails in the generic Exception branch.
         */
        private HttpURLConnection openDownloadConnection(final NetRequest request) {
            HttpURLConnection connectedObj = null;
            String targetUrl = baseUrl;

            // The body it returns is discarded and not added to the URL.
            request.getRequestBody();
            if(request.subPath.equals("") == false)
                targetUrl += File.separator + request.subPath;

            try {
                URL url = new URL(targetUrl);
                connectedObj = (HttpURLConnection) url.openConnection();

                if(connectedObj instanceof HttpsURLConnection){
                    if (connectedObj.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection conn = (HttpsURLConnection) connectedObj;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        conn.setSSLSocketFactory(factory);
                        conn.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                UjLog.LogInfo(e.getMessage());
            }
            return connectedObj;
        }

        /**
         * Posts a multipart form whose upload_file part carries the DSSManager buffer under the
         * name in request.requestUrl, followed by a DSSSession part with the session key. The
         * boundary "*****" opens each part and, followed by "--", closes the form.
         */
        private HttpURLConnection openUploadConnection(final NetRequest request) throws IOException {
            HttpURLConnection connectedObj = null;
            String targetUrl = baseUrl;
            byte[] fileBuffer = null;

            // The returned body is discarded; the file name comes from request.requestUrl instead.
            request.getRequestBody();
            String fileName = request.requestUrl;
            fileBuffer = DSSManager.Instance().GetBuffer();

            if(request.subPath.equals("") == false)
                targetUrl += File.separator + request.subPath;

            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            try {
                URL url = new URL(targetUrl);
                connectedObj = (HttpURLConnection) url.openConnection();

                connectedObj.setDoInput(true);
                connectedObj.setDoOutput(true);
                connectedObj.setUseCaches(false);

                connectedObj.setRequestMethod("POST");
                connectedObj.setRequestProperty("Connection", "Keep-Alive");
                connectedObj.setRequestProperty("ENCTYPE", "multipart/form-data");
                connectedObj.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
                connectedObj.setRequestProperty("upload_file", fileName);

                if (connectedObj instanceof HttpsURLConnection) {
                    if (connectedObj.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection conn = (HttpsURLConnection) connectedObj;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        conn.setSSLSocketFactory(factory);
                        conn.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }

                DataOutputStream dos = new DataOutputStream(connectedObj.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\""+ fileName + "\"" + end);
                dos.writeBytes(end);

                int count = 0;
                int bufferLength = fileBuffer.length;
                int maxBufferSize = 1024*1024;
                int bufferSize = Math.min(bufferLength, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                // Writes the buffer in slices of at most 1 MB. A 2,621,440-byte buffer goes out as
                // 1,048,576 + 1,048,576 + 524,288, after which bufferSize becomes 0 and count
                // equals the length. An empty buffer allocates a zero-length slice and skips the
                // loop, while a null buffer throws NullPointerException into doInBackground's
                // generic branch.
                while(count < bufferLength) {
                    System.arraycopy(fileBuffer, count, buffer, 0, bufferSize);
                    dos.write(buffer, 0, bufferSize);

                    count += bufferSize;
                    bufferSize = Math.min(bufferLength - count, maxBufferSize);
                }

                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + end);
                dos.writeBytes(end);
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + end);

                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                dos.flush();
                dos.close();
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            }

            return connectedObj;
        }

        /**
         * Streams the file at request.responseText + "/" + request.requestUrl as the upload_file
         * part, followed by the DSSSession part. When that path is not a regular file it returns
         * null without sending, and doInBackground then reports it through its generic Exception
         * branch.
         */
        private HttpURLConnection openUploadFile(final NetRequest request) throws IOException {
            HttpURLConnection connectedObj = null;
            request.getRequestBody();
            String path = request.responseText;
            String file = request.requestUrl;
            path += File.separator + file;

            File f = new File(path);

            if (!f.isFile()) {
                return null;
            }

            String targetUrl = baseUrl;

            if(request.subPath.equals("") == false)
                targetUrl += File.separator + request.subPath;

            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            UjLog.LogInfo("UploadFileProcess_POST url path => " + baseUrl + ", full file path = " + path);

            try
            {
                DataOutputStream dos;
                FileInputStream fileInputStream = new FileInputStream(path);
                URL url = new URL(targetUrl);
                UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
                connectedObj = (HttpURLConnection) url.openConnection();

                connectedObj.setDoInput(true);
                connectedObj.setDoOutput(true);
                connectedObj.setUseCaches(false);
                connectedObj.setRequestMethod("POST");
                connectedObj.setRequestProperty("Connection", "Keep-Alive");
                connectedObj.setRequestProperty("ENCTYPE", "multipart/form-data");
                connectedObj.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connectedObj.setRequestProperty("upload_file", file);

                if(connectedObj instanceof HttpsURLConnection){
                    if (connectedObj.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection conn = (HttpsURLConnection) connectedObj;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        conn.setSSLSocketFactory(factory);
                        conn.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }
                dos = new DataOutputStream(connectedObj.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + file + "\"" + end);
                dos.writeBytes(end);

                int maxBufferSize = 1024 * 1024;
                // Slice size follows available(), capped at 1 MB; the first slice sizes the array,
                // and later ones are no larger because available() shrinks as the file is read. A
                // 1.5 MB file goes out as 1,048,576 then 524,288, and the next zero-length read
                // returns 0 and ends the loop. An empty file sends an empty part.
                int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                while (bytesRead > 0) {
                    dos.write(buffer, 0, bytesRead);
                    bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + end);
                dos.writeBytes(end);
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + end);

                // close streams
                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                dos.flush();
                fileInputStream.close();
                dos.close();
                UjLog.LogInfo("UploadFileProcess_POST Sended");
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            }

            return connectedObj;
        }
        /**
         * Like the single-buffer upload, but it adds a second part, upload_file2, filled from
         * GetBuffer2 and given the same file name, between the first file and the DSSSession part.
         */
        private HttpURLConnection openUploadTwoFiles(final NetRequest request) throws IOException {
            HttpURLConnection connectedObj = null;
            String targetUrl = baseUrl;
            byte[] fileBuffer = null;

            request.getRequestBody();
            String fileName = request.requestUrl;
            fileBuffer = DSSManager.Instance().GetBuffer();

            if(request.subPath.equals("") == false)
                targetUrl += File.separator + request.subPath;

            String end = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            try {
                URL url = new URL(targetUrl);
                connectedObj = (HttpURLConnection) url.openConnection();

                connectedObj.setDoInput(true);
                connectedObj.setDoOutput(true);
                connectedObj.setUseCaches(false);

                connectedObj.setRequestMethod("POST");
                connectedObj.setRequestProperty("Connection", "Keep-Alive");
                connectedObj.setRequestProperty("ENCTYPE", "multipart/form-data");
                connectedObj.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
                connectedObj.setRequestProperty("upload_file", fileName);

                if (connectedObj instanceof HttpsURLConnection) {
                    if (connectedObj.getURL().getHost().equals("192.168.199.91")) {
                        UjLog.LogErr("connect to 192.168.199.91 allow self certs");
                        HttpsURLConnection conn = (HttpsURLConnection) connectedObj;
                        SSLSocketFactory factory = SSLCertificateSocketFactory.getInsecure(0, null);
                        conn.setSSLSocketFactory(factory);
                        conn.setHostnameVerifier(new AllowAllHostnameVerifier());
                    }
                }

                DataOutputStream dos = new DataOutputStream(connectedObj.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\""+ fileName + "\"" + end);
                dos.writeBytes(end);

                int count = 0;
                int bufferLength = fileBuffer.length;
                int maxBufferSize = 1024*1024;
                int bufferSize = Math.min(bufferLength, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                while(count < bufferLength) {
                    System.arraycopy(fileBuffer, count, buffer, 0, bufferSize);
                    dos.write(buffer, 0, bufferSize);

                    count += bufferSize;
                    bufferSize = Math.min(bufferLength - count, maxBufferSize);
                }

                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file2\";filename=\""+ fileName + "\"" + end);
                dos.writeBytes(end);

                byte[] fileBuffer2 = DSSManager.Instance().GetBuffer2();
                int count2 = 0;
                int bufferLength2 = fileBuffer2.length;
                int maxBufferSize2 = 1024*1024;
                int bufferSize2 = Math.min(bufferLength2, maxBufferSize2);
                byte[] buffer2 = new byte[bufferSize2];

                // Same 1 MB slicing as the first buffer. An empty second buffer writes nothing,
                // and a null one throws NullPointerException into the generic branch.
                while(count2 < bufferLength2) {
                    System.arraycopy(fileBuffer2, count2, buffer2, 0, bufferSize2);
                    dos.write(buffer2, 0, bufferSize2);

                    count2 += bufferSize2;
                    bufferSize2 = Math.min(bufferLength2 - count2, maxBufferSize2);
                }

                dos.writeBytes(end);
                dos.writeBytes(twoHyphens + boundary + end);
                dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + end);
                dos.writeBytes(end);
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + end);

                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                dos.flush();
                dos.close();
            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (MalformedURLException e) {
                throw new MalformedURLException();
            } catch (IOException e) {
                throw new IOException();
            }

            return connectedObj;
        }
    }

    /**
     * This is a callback after the caseId is deleted from local
     */
    public interface SafeDeleteCallback {
        /**
         * Called with the caseId after its state and stored result are dropped and its id is
         * released, still inside the queue lock.
         */
        void onSafeDelete(int caseId);
    }

    /**
     * The tick timer starts before any subclass constructor body runs. The first dispatch pass
     * waits for tickCountdown to run down from 10, at about 33 + 1000 ms.
     */
    public HttpRequestQueue(String url) {
        this.baseUrl = url;
        pendingRequests = new ArrayList<NetRequest>();
        runningTasks = new ArrayList<HttpRequestQueue.HttpRequestTask>();
        finishedRequests = Collections.synchronizedMap(new HashMap<Integer, NetRequest>());
        requestStates = new HashMap<Integer, NetState>();
        pendingRequests.clear();
        runningTasks.clear();
        finishedRequests.clear();
        requestStates.clear();
        tickCountdown = 10;
        startTimer();
    }

    private void startTimer() {
        // A daemon timer, so it does not keep the process alive. The first tick comes after 33 ms
        // and then one every 100 ms, and each queue runs its own timer.
        Timer HttpThreadTimer = new Timer(true);
        HttpThreadTimer.schedule(new QueueTickTask(), 33, 100); // use java.util.TimerTask
    }

    /**
     * The three state setters are called only while the lock is held: from send, dispatchNext and
     * pollFinishedTasks.
     */
    private void setIdle(int caseId) {
        requestStates.put(caseId, NetState.Idle);
    }

    private void setDoing(int caseId) {
        requestStates.put(caseId, NetState.Doing);
    }

    private void setDone(int caseId) {
        requestStates.put(caseId, NetState.Done);
    }

    /**
     * This API is used to move a completed request out of local storage
     *
     * @param caseId id of the request to remove
     */
    public void removeRequest(int caseId) {
        // Runs on the UI thread from onPostExecute, so it waits here while a tick pass holds the
        // lock.
        synchronized (lock) {
            requestStates.remove(caseId);
            finishedRequests.remove(caseId);

            RequestIdManager.getInstance().release(caseId);
            doAfterSafeDeleteProcesser.onSafeDelete(caseId);
        }
    }

    /**
     * Check and pull the completed HTTP connecting task from queue and
     * store its request. This function is running in timer thread.
     */
    private void pollFinishedTasks() {
        // Walks the list once, with j counting visits and i as the live index; a removal leaves i
        // in place. For [A done, B running], j=0 removes A and leaves [B], then j=1 checks B at
        // i=0 and moves i to 1.
        int size = runningTasks.size();
        for (int i = 0, j = 0; j < size; ++j) {
            HttpRequestTask task = runningTasks.get(i);
            if (task.isDone()) {
                NetRequest request = task.getRequest();
                finishedRequests.put(request.caseId, request);
                setDone(request.caseId);

                // Remove task object from list (not increasing i index)
                runningTasks.remove(i);
            } else {
                // Task is still not complete. Leave it in the list and
                // increase i index for checking next task.
                i++;
            }
        }
    }

    /**
     * A command listed in activeIds passes without a login; any other command depends on
     * LoginMgr's login check.
     */
    public boolean isCmdValid(int cmd) {
        if (activeIds.contains(cmd)) {
            return true;
        }
        return LoginMgr.Instance().CheckLoginState();
    }

    /**
     * Push a request into the pending request queue for send.
     * This is a thread-safe interface.
     */
    public int send(int cmd, String[] parameters) {
        synchronized (lock) {
            // The request is built before the online check, so buildRequest runs even for a send
            // that is refused.
            NetRequest request = buildRequest(cmd);
            if (!NetworkState.getInstance().isNetworkOnline()) {
                // This variant reports being offline on every refused send and restarts the
                // 20-tick cooldown, unlike the typed send below.
                cooldownTicks = 20;
                if (!request.progressHidden) {
                    WaitProgressManager.Instance().Dismiss(0);
                }

                UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
                MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"2", Integer.toString(-1), "agentID=" + agentID, "cmdID=" + Integer.toString(cmd)});

                return -1;
            }

            // keeps the wire cmd a request's constructor set
            if (request.cmd == 0) request.cmd = cmd;
            request.args = parameters;
            // The id is returned to the caller and serves as the key for requestStates,
            // finishedRequests and removeRequest until the task is delivered.
            request.caseId = RequestIdManager.getInstance().nextId();
            pendingRequests.add(request);
            setIdle(request.caseId);
            return request.caseId;
        }
    }

    /**
     * Push a request of the given type into the pending request queue to be send.
     * The offline error is only reported while no cooldown is running.
     * This is a thread-safe interface.
     */
    public int send(int cmd, int type, String[] args) {
        synchronized (lock) {
            // Goes through createRequest, then buildRequest(cmd, type), then
            // buildRequestWithParam, whose base version returns null, so a subclass must override
            // one of them for this path to get a request.
            NetRequest request = createRequest(cmd, type);

            // Check network connection state before sending request
            if (!NetworkState.getInstance().isNetworkOnline()) {
                // Only the first offline send in a cooldown toasts and posts NET_ERROR. Later ones
                // within the next 20 ticks (about 2 s) return -1 silently, as does any offline
                // send during the 10-tick cooldown that onPostExecute starts.
                if (cooldownTicks <= 0) {
                    cooldownTicks = 20;

                    if (!request.progressHidden) {
                        WaitProgressManager.Instance().Dismiss(0);
                    }

                    UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
                    MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[]{"2", Integer.toString(-1), "agentID=" + agentID, "cmdID=" + Integer.toString(cmd)});
                }
                return -1;
            }

            if (request.cmd == 0) request.cmd = cmd;
            request.args = args;
            request.caseId = RequestIdManager.getInstance().nextId();
            pendingRequests.add(request);
            setIdle(request.caseId);
            return request.caseId;
        }
    }

    /**
     * Factory for a plain command, called under the queue lock by send(int, String[]). A non-zero
     * cmd it sets on the request is kept by send.
     */
    public abstract NetRequest buildRequest(int cmd);
    // createRequest, buildRequest(int, int) and buildRequestWithParam are one factory for a
    // command with a sub-command; an agent overrides whichever name it uses.
    public NetRequest createRequest(int cmd, int mode) {
        return buildRequest(cmd, mode);
    }

    public NetRequest buildRequest(int cmd, int subCmd) {
        return buildRequestWithParam(cmd, subCmd);
    }

    public NetRequest buildRequestWithParam(int cmd, int param) {
        return null;
    }

    private void dispatchNext() {
        // Check number of worker thread
        if (runningTasks.size() >= 1) return;

        // Start new task
        final NetRequest request = this.pendingRequests.get(0);
        // The request leaves the pending list and is marked Doing before its task runs, all under
        // the lock the tick holds.
        this.pendingRequests.remove(0);
        setDoing(request.caseId);

        // Counted as running at once, under the lock, so the next tick starts no second task
        // before this one has started on the UI thread.
        final HttpRequestTask task = new HttpRequestTask();
        runningTasks.add(task);
        try {
            // AsyncTask.executeOnExecutor must be called on the main thread, hence the hop.
            // THREAD_POOL_EXECUTOR lets the task start even while other AsyncTasks hold the serial
            // executor.
            MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the hop fails, dropping the task keeps runningTasks empty, so the next tick can
            // start the following request.
            runningTasks.remove(task);
        }
    }
}
