/*
 * Keeps the guest ID in a volatile static field, backed by the SpUtil store and a file on external
 * storage. getGuestId fills whichever copy is empty from the other, and creates a new ID through
 * GuestIdUtils when both are empty. If write permission is granted and the file does not exist
 * yet, it then writes the ID to that file. After a full pass, isEntry stays true and later calls
 * return the field without touching storage.
 */
package com.game.sdk.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.game.sdk.GameSDKApi;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BffKit {
    private static final String TAG = "-----BffKit-----";

    /**
     * Starts empty; only setGuestId and getGuestId replace it.
     */
    private static volatile String mGuestId = "";
    /**
     * Set only at the end of a full pass of getGuestId. The branch that creates a new ID returns
     * before reaching it, so the next call passes through again and can then copy the ID to the
     * store and the file.
     */
    private static volatile boolean isEntry = false;

    public static String getGuestId() {
        // Example: the field holds "abc" and the store is empty. The store is set to "abc", the
        // file is written if allowed, isEntry becomes true, and every later call returns "abc"
        // straight from this check.
        if (Util.isEmpty(mGuestId) || !isEntry) {
            if (Util.isEmpty(mGuestId) && Util.isEmpty(SpUtil.getGuestId())) {
                if (Util.isEmpty(SpUtil.getGuestId())) {
                    GuestIdUtils.createGuestId();
                    LogUtil.getInstance(TAG).e("生成GuestId = " + mGuestId);
                }
                if (Util.isEmpty(mGuestId)) {
                    mGuestId = SpUtil.getGuestId();
                }
                LogUtil.getInstance(TAG).e("活动缓存或者sp缓存为空,获取到GuestId = " + mGuestId);
                return mGuestId;
            }
            if (Util.isEmpty(mGuestId)) {
                //内存为空
                mGuestId = SpUtil.getGuestId();
            }
            if (Util.isEmpty(SpUtil.getGuestId())) {
                //sp为空
                SpUtil.setGuestId(mGuestId);
            }

            // The file is written once; an existing file is never overwritten, even if it holds a
            // different ID.
            if (hasWritePermission()) {
                String filePath = Util.getPhoneRootPath() + "/yxFan/";
                File uuidFile = new File(filePath, "init_uuid");
                if (!isFileExists(uuidFile)) {
                    setSdcardUUID(mGuestId);
                }
            }

            LogUtil.getInstance(TAG).e("活动缓存或者sp缓存,获取到GuestId = " + mGuestId);

            isEntry = true;

        }
        return mGuestId;
    }

    /**
     * Only the field changes. If isEntry is already true, getGuestId returns this value without
     * copying it to the store or the file.
     */
    public static void setGuestId(String guestId) {
       mGuestId = guestId;
    }

    /**
     * Reads the field without loading from storage, so it returns the empty string until
     * getGuestId or setGuestId has filled it.
     */
    public static String getActiveGuestId(){
        return mGuestId;
    }

    /**
     * 判断写sd卡权限
     */
    private static boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(GameSDKApi.getAcontext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private static void setSdcardUUID(String guestId) {
        String filePath = Util.getPhoneRootPath() + "/yxFan/";
        File uuidFile = new File(filePath, "init_uuid");
        boolean isWriteSuccess = writeFileFromString(uuidFile, guestId);
        LogUtil.getInstance(TAG).e("写入sd卡 = "+  isWriteSuccess);
    }

    private static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    /**
     * Returns false on null input, on a path that cannot become a file, or on any IO failure. The
     * file is truncated, not appended to.
     */
    private static boolean writeFileFromString(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        if (!createOrExistsFile(file)) {
            return false;
        }
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, false));
            bw.write(content);
            // closing flushes the buffer, so a failed flush is a failed write
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Also runs after the explicit close; closing an already closed BufferedWriter does
            // nothing, and after a failed write this is what releases the stream.
            closeIO(bw);
        }
        return true;
    }

    private static boolean createOrExistsFile(File file) {
        if (file == null) return false;

        // A directory already at this path counts as failure rather than being replaced.
        if (file.exists()) return file.isFile();

        if (!createOrExistsDir(file.getParentFile())) return false;
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean createOrExistsDir(File file) {
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    private static void closeIO(Closeable... closeables) {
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

}
