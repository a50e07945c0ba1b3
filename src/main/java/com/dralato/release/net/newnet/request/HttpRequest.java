/*
 * Sends one HTTP POST on a worker thread and reports its outcome on the main thread. execute
 * starts a new thread that runs post. Any exception there, including a status outside 2xx, becomes
 * an RError; otherwise the body becomes an RResult. A main-looper Handler then delivers exactly
 * one of onSucces or onFail. Subclasses set data before execute, as NetTask does in an instance
 * initializer.
 */
package com.dralato.release.net.newnet.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralato.release.net.newnet.bean.RError;
import com.dralato.release.net.newnet.bean.RResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A POST of data (no body when data is null) to url. execute() sends it on a new thread; the
 * answer comes back on the main thread: onSucces for a 2xx status, onFail otherwise.
 */
public abstract class HttpRequest {
    private static final String TAG = "-----HttpRequest-----";
    /**
     * Bound to the main looper, so both callbacks run on the UI thread whichever thread called
     * execute.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    private final String url;
    /**
     * Read by post on the worker thread, so set it before execute; a later change races with the
     * send.
     */
    protected byte[] data;

    protected HttpRequest(String url) {
        this.url = url;
    }

    public abstract void onSucces(RResult rResult);

    public abstract void onFail(RError rError);

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exactly one of these two ends non-null: result when post returns, error when it
                // throws.
                RResult result = null;
                RError error = null;
                try {
                    result = new RResult(post());
                } catch (Exception e) {
                    Log.e(TAG, url + " 请求失败 " + e.toString());
                    // getMessage can be null for some exceptions, so toString is the fallback; a
                    // bad status gives "responseCode=500".
                    error = new RError(e.getMessage() == null ? e.toString() : e.getMessage());
                }
                // The final copies let the Runnable posted to the main thread capture the outcome.
                final RResult finalResult = result;
                final RError finalError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            onSucces(finalResult);
                        } else {
                            onFail(finalError);
                        }
                    }
                });
            }
        }).start();
    }

    private String post() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Both timeouts are 30 seconds, so a stalled connect or read makes post throw and
            // onFail run.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (data != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200 to 299 throws, so a 404 reaches onFail as "responseCode=404".
            if (code < 200 || code > 299) {
                throw new Exception("responseCode=" + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The body bytes are decoded as UTF-8 whatever charset the server declares.
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // disconnect runs whether reading succeeded or threw.
            conn.disconnect();
        }
    }
}
