// Stand-in for Tencent COS (not served by the registry): sends a local file by HTTP PUT to the service's endpoint on a worker thread, with progress, pause/resume (resume sends the file again) and cancel.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class COSXMLUploadTask {
    private final CosXmlService service;
    private final TransferConfig config;
    private final CosXmlRequest request;
    private final String srcPath;
    private volatile TransferState taskState = TransferState.WAITING;
    private volatile CosXmlProgressListener progressListener;
    private volatile CosXmlResultListener resultListener;
    private volatile HttpURLConnection connection;
    private int run;

    COSXMLUploadTask(CosXmlService service, TransferConfig config, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.config = config;
        this.request = new CosXmlRequest(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    public TransferState getTaskState() {
        return taskState;
    }

    synchronized void start() {
        taskState = TransferState.IN_PROGRESS;
        int thisRun = ++run;
        new Thread(() -> upload(thisRun), "cos-upload").start();
    }

    public synchronized boolean pauseSafely() {
        if (taskState != TransferState.IN_PROGRESS) return false;
        taskState = TransferState.PAUSED;
        abort();
        return true;
    }

    public synchronized void resume() {
        if (taskState == TransferState.PAUSED) start();
    }

    public synchronized void cancel() {
        taskState = TransferState.CANCELED;
        abort();
    }

    private void abort() {
        HttpURLConnection current = connection;
        if (current != null) current.disconnect();
    }

    private void upload(int thisRun) {
        File file = new File(srcPath);
        String url = service.getObjectUrl(request.bucket, request.cosPath);
        try {
            QCloudLifecycleCredentials credentials = service.getCredentialProvider().getCredentials();
            if (credentials == null || !credentials.isValid()) throw new IOException("credentials are missing or expired");
            if (!file.isFile()) throw new IOException("no such file: " + srcPath);
            long length = file.length();
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            connection = http;
            http.setRequestMethod("PUT");
            http.setDoOutput(true);
            http.setFixedLengthStreamingMode(length);
            // The Authorization header carries only the secret id, with no signature made from the
            // secret key, unlike COS, which signs each request.
            http.setRequestProperty("Authorization", "q-ak=" + credentials.getSecretId());
            http.setRequestProperty("x-cos-security-token", credentials.getToken());
            byte[] buffer = new byte[64 * 1024];
            // The whole file goes out in one PUT, whatever its size, and the slice settings only
            // space the progress callbacks, unlike COS, which uploads a file of divisionForUpload
            // bytes or more in parts of sliceSizeForUpload.
            long slice = length >= config.divisionForUpload ? config.sliceSizeForUpload : length;
            try (InputStream in = new FileInputStream(file); OutputStream out = http.getOutputStream()) {
                long sent = 0, sliceSent = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    sliceSent += n;
                    if (sliceSent >= slice || sent == length) {
                        sliceSent = 0;
                        CosXmlProgressListener listener = progressListener;
                        if (listener != null) listener.onProgress(sent, length);
                    }
                }
            }
            int code = http.getResponseCode();
            if (code / 100 != 2) throw new CosXmlServiceException("HTTP " + code + " " + http.getResponseMessage());
            finish(thisRun, TransferState.COMPLETED, new CosXmlResult(code, url), null, null);
        } catch (CosXmlServiceException e) {
            finish(thisRun, TransferState.FAILED, null, null, e);
        } catch (IOException | RuntimeException e) {
            finish(thisRun, TransferState.FAILED, null, new CosXmlClientException(String.valueOf(e.getMessage())), null);
        }
    }

    private void finish(int thisRun, TransferState state, CosXmlResult result, CosXmlClientException clientException, CosXmlServiceException serviceException) {
        synchronized (this) {
            if (thisRun != run || taskState != TransferState.IN_PROGRESS) return;
            taskState = state;
        }
        CosXmlResultListener listener = resultListener;
        if (listener == null) return;
        if (result != null) listener.onSuccess(request, result);
        else listener.onFail(request, clientException, serviceException);
    }
}
