/*
 * Captures this process's logcat output into a log file on the device. The singleton's constructor
 * resolves and creates the log directory through init and records the current process id. start
 * then hands both to a LogDumper thread. That thread truncates the file and launches the logcat
 * command. It appends each non-empty line containing the pid, prefixed with a date from MyDate,
 * until stopLogs is called or the stream ends. It then destroys the process and closes its
 * streams.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.game.sdk.GameSDKApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper {
    private static final String TAG = "-----LogcatHelper-----";

    /**
     * Created lazily by getInstance. PATH_LOGCAT is static and is set by init from the
     * constructor, so it is filled before start builds a LogDumper from it.
     */
    private static LogcatHelper INSTANCE = null;
    private static String PATH_LOGCAT;
    private LogDumper mLogDumper = null;
    private int mPId;

    /**
     * 初始化目录
     */
    public void init(Context context) {
        try {
            // External storage is used only when it is mounted and every permission in
            // Util.permissions is granted. The permission check uses the SDK's current activity,
            // not the context passed in; the internal files directory is the fallback.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && new PermissionHelper().checkPermission(GameSDKApi.getAcontext())) {
                PATH_LOGCAT = Util.getPhoneRootPath() + File.separator + "YXF-Log";
            } else {// 如果SD卡不存在或无法使用，则使用内部储存
                PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "YXF-Log";
            }
            File file = new File(PATH_LOGCAT);
            if (!file.exists()) {
                // mkdirs also creates missing parent directories. Its result is ignored, so a
                // directory that cannot be created shows up later as the FileNotFoundException
                // caught in LogDumper.
                file.mkdirs();
            }
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("写入log错误 = " + e.toString());
        }
    }

    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private LogcatHelper(Context context) {
        init(context);
        mPId = android.os.Process.myPid();
    }

    public void start() {
        // A dumper is built only when none exists. stop clears the field, so the next start builds
        // a fresh thread that starts a fresh file.
        if (mLogDumper == null)
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        if (!mLogDumper.isAlive()) {
            mLogDumper.start();
        }
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                File file = new File(dir, "游戏FanSDK-Log.log");
                if (file.exists()) {
                    LogUtil.getInstance(TAG).d("文件存在");
                    // Deleting first means each dumper starts with an empty file. If opening
                    // fails, out stays null and run skips every write.
                    file.delete();
                }
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            cmds = "logcat  | grep \"(" + mPID + ")\"";
        }

        public void stopLogs() {
            mRunning = false;
        }

        @Override
        public void run() {
            try {

                logcatProc = Runtime.getRuntime().exec(cmds);
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                // mRunning is checked before each blocking read and again after it, so stopLogs
                // takes effect once the next line arrives or the stream ends.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Keeps only lines that contain the pid string; for example, pid 4321 keeps
                    // any line with 4321 anywhere in it.
                    if (out != null && line.contains(mPID)) {
                        out.write((MyDate.getDateEN() + "  " + line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on normal exit and after an IOException, destroying the logcat process
                // before the reader and file are closed.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }

            }
        }

    }

}
