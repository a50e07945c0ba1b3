package com.game.sdk.ui.asyTask;

import android.content.Context;
import android.os.AsyncTask;

import com.game.sdk.task.BaseNetTask;
import com.game.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新包: downloads url into a file, reporting the percentage (0 to 100) and then success or
 * the error text. All three callbacks arrive on the main thread.
 */
public class HttpDownloadAsyncTask extends AsyncTask<Void, Integer, String> {

    private static final String TAG = "-----HttpDownloadAsyncTask-----";

    /**
     * Set while the update download runs; GetDataImpl sets it before the download and clears it
     * when the progress dialog is hidden.
     */
    public static boolean downloading = false;

    private CallBack mCallBack;
    private String mUrl;
    private String mFilePath;

    public interface CallBack {
        /**
         * @param progress percent, 0 to 100
         */
        void updateProgress(int progress);

        /**
         * @param result path of the downloaded file
         */
        void onSuccess(String result);

        /**
         * @param msg error text to show to the player
         */
        void onError(String msg);
    }

    private HttpDownloadAsyncTask(CallBack callBack, String url, String filePath) {
        mCallBack = callBack;
        mUrl = url;
        mFilePath = filePath;
    }

    /**
     * 下载文件
     *
     * @param filePath full path of the target file; missing parent folders are created
     */
    public static void download(CallBack callBack, String url, Context context, String filePath) {
        new HttpDownloadAsyncTask(callBack, url, filePath).postExecute();
    }

    /**
     * Returns null on success, otherwise the error text. A failed download leaves no file behind.
     */
    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        File file = new File(mFilePath);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LogUtil.getInstance(TAG).e("download Error. code = " + responseCode);
                return "下载失败(" + responseCode + ")";
            }
            long total = conn.getContentLength();
            long done = 0;
            int percent = 0;
            publishProgress(0);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Progress is reported only when the size is known and the percent has moved.
                    if (total > 0 && (int) (done * 100 / total) > percent) {
                        percent = (int) (done * 100 / total);
                        publishProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && done != total) {
                file.delete();
                return "下载失败,文件不完整";
            }
            if (percent < 100) {
                publishProgress(100);
            }
            return null;
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("download Exception = " + e.toString());
            file.delete();
            return "下载失败,请检查网络";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mCallBack.updateProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String error) {
        if (error == null) {
            mCallBack.onSuccess(mFilePath);
        } else {
            mCallBack.onError(error);
        }
    }

    public void postExecute() {
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
        } else {
            execute();
        }
    }
}
