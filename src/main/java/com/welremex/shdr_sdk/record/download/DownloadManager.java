/*
 * Downloads URLs with one shared OkHttp client, either queued with a listener or blocking on the
 * calling thread. Both file downloads stream through save. save rejects non-2xx responses, creates
 * parent folders and writes the body in 8 KB chunks, posting whole-percent progress to the main
 * thread when a listener is given. downloadImage returns the body bytes in memory. cancelAll stops
 * every call made through the shared client.
 */
package com.welremex.shdr_sdk.record.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over OkHttp; the listener of an asynchronous download is called on the main thread.
 */
public class DownloadManager {

    public static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * One client serves every call, so cancelAll reaches every queued and running download.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(String url, String filePath, OnDownloadListener listener) {
        // Called on the caller's thread before the request is queued, unlike the other listener
        // callbacks, which are posted to the main thread.
        listener.onDownloadStart();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call, for example after cancelAll, reports nothing; String.valueOf
                // turns a null message into the text "null".
                if (!call.isCanceled()) mainHandler.post(() -> listener.onDownloadFail(String.valueOf(e.getMessage()), url));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Runs on OkHttp's worker thread; the finish callback is posted only after the
                    // whole file has been written and closed.
                    save(response, filePath, listener);
                    mainHandler.post(() -> listener.onDownloadFinish(filePath));
                } catch (IOException e) {
                    // HTTP-status errors and write errors take the same failure path, so the
                    // listener sees a single kind of failure.
                    onFailure(call, e);
                }
            }
        });
    }

    /**
     * Blocks the calling thread and returns false on any IOException, including the non-2xx status
     * that save throws.
     */
    public boolean download(String url, String filePath) {
        try {
            save(client.newCall(new Request.Builder().url(url).build()).execute(), filePath, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public byte[] downloadImage(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx response gives null, as does a network error; try-with-resources closes
            // the response either way.
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private void save(Response response, String filePath, OnDownloadListener listener) throws IOException {
        // Closing both the response and its body releases the connection, even when the status
        // check below throws.
        try (Response r = response; ResponseBody body = r.body()) {
            if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
            File file = new File(filePath);
            // Missing parent folders are created here; if that fails, the error surfaces when
            // FileOutputStream opens the file.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // contentLength is -1 when the server sends no length, so progress then stays at -1.
            long total = body.contentLength();
            long done = 0;
            int last = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Example: 4096 of 8192 bytes gives 50; with an unknown total the value is -1
                    // and is posted only once.
                    int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    // Only changes are posted: a 10 MB file read in 8 KB chunks posts at most
                    // about 100 updates rather than 1280.
                    if (listener != null && progress != last) {
                        last = progress;
                        mainHandler.post(() -> listener.onDownloadProgress(progress));
                    }
                }
            }
        }
    }
}
