/*
 * Resolves one guest id for the device and keeps it in three places: BffKit's active value, SpUtil
 * preferences, and a file named init_uuid. createGuestId tries sources in order: the BffKit value,
 * then the SpUtil value, then the file. The file is in the phone root's yxFan folder when
 * external-storage write permission is granted, and in an app cache folder otherwise. If all are
 * empty, a new id is made from oaid, android_id or a random UUID and written back to all three
 * places. requestInterfaceGuestId is a read-only lookup over SpUtil and the yxFan file. File
 * access goes through small helpers that create parent folders and only print IO errors.
 */
package com.game.sdk.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 创建guest id，并保存到外部存储的/yxFan/init_uuid文件或缓存目录的init_uuid文件中
 */
public class GuestIdUtils {


    private static final String TAG = "-----GuestIdUtils-----";

    /**
     * Each step returns as soon as an id is settled, so later sources are read only when earlier
     * ones are empty. Example: BffKit is empty and SpUtil holds "abc", so step 2 sets BffKit to
     * "abc" and no file is touched.
     */
    public static void createGuestId() {
        //1. 优先用接口返回的guestId
        if (!Util.isEmpty(BffKit.getActiveGuestId()) && Util.isEmpty(SpUtil.getGuestId())) {
            // 接口返回的guestId不为空，但是sp里的guestId为空，同步一下
            SpUtil.setGuestId(BffKit.getActiveGuestId());
            // BffKit already holds this value, so only SpUtil needed filling.
            return;
        } else if (!Util.isEmpty(BffKit.getActiveGuestId())) {
            // 如果接口返回guestId不为空, 不用做其它的了
            return;
        }

        //2. 如果接口返回没有guestId，且本地sp保存有guestId，直接使用sp的
        if (Util.isEmpty(BffKit.getActiveGuestId()) && !Util.isEmpty(SpUtil.getGuestId())) {
            // This is the reverse of the step 1 sync: SpUtil is copied into BffKit.
            BffKit.setGuestId(SpUtil.getGuestId());
            return;
        }

        //3. 接口没有guestId，sp本地也没有
        //3.1 有写入存储的权限
        if (hasWritePermission()) {
            // The same folder and file name appear in requestInterfaceGuestId and
            // setSdCardGuestId, so a change to the path must be made in all three places.
            String filePath = Util.getPhoneRootPath() + "/yxFan/";
            File uuidFile = new File(filePath, "init_uuid");
            if (isFileExists(uuidFile)) {
                // 3.1.1 已在外部存储中创建过guestId，直接读取
                LogUtil.getInstance(TAG).business("guest id 已存在，读取...");
                // readFile2String returns "" for an empty file and null on an IO error, and
                // Util.isEmpty sends both to generation below.
                String guestId = readFile2String(uuidFile);
                if (!Util.isEmpty(guestId)) {
                    BffKit.setGuestId(guestId);
                    SpUtil.setGuestId(guestId);
                } else {
                    // 文件内容为空，生成guestId
                    androidCreateGuestId();
                }
            } else {
                // 3.1.2 还没有创建过guestId，重新生成
                androidCreateGuestId();
            }
        } else {
            // 3.2 没有写入权限
            // 3.2.1 从缓存文件中读
            String guestId = getCacheGuestId();
            // getCacheGuestId already turns a missing or empty file into null.
            if (!Util.isEmpty(guestId)) {
                BffKit.setGuestId(guestId);
                SpUtil.setGuestId(guestId);
                return;
            }

            // 3.2.2 重新生成guestId
            androidCreateGuestId();
        }
    }

    /**
     * 获取用于接口请求的guestId
     * @return 接口请求的guestId
     */
    public static String requestInterfaceGuestId() {
        // 先从sp里找一下有没有
        String spGuestId = SpUtil.getGuestId();
        // SpUtil takes priority. Unlike createGuestId, this method never reads BffKit, never reads
        // the cache-folder file and never writes anything.
        if (!Util.isEmpty(spGuestId)) {
            return spGuestId;
        }

        // 用外部存储中的guestId
        if (hasWritePermission()) {
            String filePath = Util.getPhoneRootPath() + "/yxFan/";
            File uuidFile = new File(filePath, "init_uuid");
            if (isFileExists(uuidFile)) {
                // 已在外部存储中创建过guestId，直接读取
                LogUtil.getInstance(TAG).business("获取guestId接口查询guest id 已存在，读取...");
                String guestId = readFile2String(uuidFile);
                // Only null is rejected here, so an empty file returns "", the same value as "not
                // found".
                if (guestId != null) {
                    return guestId;
                }
            }
        }

        // 本地存储中都未找到guestId，返回空
        return "";
    }


    /**
     * 有无存储权限
     */
    private static boolean hasWritePermission() {
        // The check runs against GameSDKApi.getAcontext(), so that context must be set before any
        // method here that reaches this check.
        int permitWrite = ContextCompat.checkSelfPermission(GameSDKApi.getAcontext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permitWrite == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 创建guestId, 并同步至缓存文件中
     */
    private static void androidCreateGuestId() {
        // oaid可用，则优先用oaid MD5生成
        String guestId = null;
        String oaid = SDKAppService.oaid;
        // An oaid that is empty or contains "000000" is skipped. Otherwise the stored id is the
        // MD5 of the oaid, not the oaid itself.
        if (!Util.isEmpty(oaid) && !oaid.contains("000000")) {
            guestId = Util.getMD5(oaid);
            LogUtil.getInstance(TAG).e("使用oaid生成guestId = " + guestId);
        }
        // The dm null check guards the android_id read. This branch runs only when the oaid step
        // produced nothing.
        if (SDKAppService.dm != null && Util.isEmpty(guestId) && !Util.isEmpty(SDKAppService.dm.android_id)) {
            //如果oaid不可用，且androidId可用，则用androidId MD5生成
            guestId = Util.getMD5(SDKAppService.dm.android_id);
            LogUtil.getInstance(TAG).e("使用androidId生成guestId = " + guestId);
        }
        // A random UUID is the last fallback, so guestId is non-empty from here on.
        if (Util.isEmpty(guestId)) {
            //oaid和androidId都不可用，则用UUID生成
            guestId = UUIDUtils.randomBase64UUID();
            LogUtil.getInstance(TAG).e("使用UUID生成guestId = " + guestId);
        }

        //保存guestId
        SpUtil.setGuestId(guestId);
        BffKit.setGuestId(guestId);
        // 有权限存入sd卡，否则存入缓存文件
        if (hasWritePermission()) {
            setSdCardGuestId(guestId);
        } else {
            setCacheGuestId(guestId);
        }
    }


    /**
     * 判断文件是否存在
     * @param file 文件
     * @return {@code true}: 存在<br>{@code false}: 不存在
     */
    private static boolean isFileExists(final File file) {
        return file != null && file.exists();
    }

    /**
     * The platform line separator is appended after every line read, and one trailing copy is
     * removed at the end.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    /**
     * 读取文件到字符串中
     * @param file 文件
     * @return 文件内容
     */
    private static String readFile2String(final File file) {
        // Example: file content "abc" plus a newline gives readLine "abc", sb "abc" plus the
        // separator, and the result "abc". Inner line breaks become the platform separator.
        if (!isFileExists(file)) return null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEP);
            }
            // 空文件没有可去除的换行符
            if (sb.length() == 0) return "";
            // 要去除末尾的换行符
            return (LINE_SEP == null)
                    ? sb.delete(sb.length() - 0, sb.length()).toString()
                    : sb.delete(sb.length() - LINE_SEP.length(), sb.length()).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The reader is closed on every path, including the early return of "" for an empty
            // file.
            closeIO(reader);
        }
    }

    /**
     * 从缓存文件中读取guestId
     * @return  guestId
     */
    public static String getCacheGuestId() {
        File uuidFile;
        // The external cache is used when media is mounted, the internal cache otherwise.
        // setCacheGuestId chooses the same way, so reads and writes hit the same file while the
        // mount state is unchanged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//外部存储可用
            uuidFile = new File(GameSDKApi.getAcontext().getExternalCacheDir(), "init_uuid");
        } else {//外部存储不可用
            uuidFile = new File(GameSDKApi.getAcontext().getCacheDir(), "init_uuid");
        }

        // 缓存文件是否已存在
        if (isFileExists(uuidFile)) {
            // 读文件中存储的uuid字符串
            String uuid = readFile2String(uuidFile);

            // Empty content is reported as null, the same as a missing file.
            return Util.isEmpty(uuid) ? null : uuid;
        } else {
            return null;
        }
    }

    /**
     * 存到sdcard上
     */
    private static void setSdCardGuestId(String uuid) {
        // No permission check is done here. androidCreateGuestId calls this method only after
        // hasWritePermission returned true.
        File sdFile = new File(Util.getPhoneRootPath() + "/yxFan/", "init_uuid");
        boolean isSuccess = writeFileFromString(sdFile, uuid);
        LogUtil.getInstance(TAG).e("写入guestId isSuccess = " + isSuccess);
    }

    /**
     * 存到缓存文件中
     */
    private static void setCacheGuestId(String uuid) {
        File uuidFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//外部存储可用
            uuidFile = new File(GameSDKApi.getAcontext().getExternalCacheDir(), "init_uuid");
        } else {//外部存储不可用
            uuidFile = new File(GameSDKApi.getAcontext().getCacheDir(), "init_uuid");
        }

        boolean isSuccess = writeFileFromString(uuidFile, uuid);
        LogUtil.getInstance(TAG).e("写入guestId isSuccess = " + isSuccess);
    }

    /**
     * Null entries are skipped, and a failing close is only printed, so the remaining closeables
     * are still closed.
     */
    private static void closeIO(final Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 将字符串写入文件中
     * @param file 文件
     * @param content 写入的内容
     * @return {@code true}: 写入成功<br>{@code false}: 写入失败
     */
    private static boolean writeFileFromString(final File file, final String content) {
        // Null content returns false before any file is created.
        if (file == null || content == null) return false;
        if (!createOrExistsFile(file)) return false;
        BufferedWriter bw = null;
        try {
            // append is false, so the file is truncated and holds only the new id.
            bw = new BufferedWriter(new FileWriter(file, false));
            bw.write(content);
            // closing flushes the buffer, so a failed flush is a failed write
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // This covers the exception path. On success, closing the already closed writer again
            // has no effect.
            closeIO(bw);
        }
        return true;
    }

    /**
     * 判断文件是否存在，不存在则判断是否创建成功
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    private static boolean createOrExistsFile(final File file) {
        if (file == null) return false;
        // 如果存在，是文件则返回true，是目录则返回false
        if (file.exists()) return file.isFile();
        // 不存在则判断是否创建成功
        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断目录是否存在，不存在则判断是否创建成功
     * @param file 文件
     * @return {@code true}: 存在或创建成功<br>{@code false}: 不存在或创建失败
     */
    private static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回true，是文件则返回false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }
}
