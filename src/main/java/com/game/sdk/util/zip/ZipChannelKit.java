package com.game.sdk.util.zip;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.game.sdk.util.LogUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the channel info kept in an APK's zip comment, the comment at the end of the
 * End of Central Directory record (EOCD). Used for APKs without a v2 signature, whose signing
 * block is not available; a comment would break a v2 signature. Nothing here throws: failures
 * give "" (read) or leave the file as it was (write).
 */
public class ZipChannelKit {

    private static final String TAG = "-----ZipChannelKit-----";

    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    private static final int MAX_COMMENT = 0xffff;

    /**
     * 获取自身apk路径 (the installed APK, applicationInfo.sourceDir); null when it is not known.
     */
    public static File getPackagePath(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null || TextUtils.isEmpty(info.sourceDir)) {
            return null;
        }
        return new File(info.sourceDir);
    }

    public static String getZipComment(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return "";
        }
        return getZipComment(new File(apkPath));
    }

    /**
     * 读取zip注释 as UTF-8 text; "" when the file is missing, not a zip or has no comment.
     */
    public static String getZipComment(File apk) {
        if (apk == null || !apk.isFile()) {
            return "";
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apk, "r");
            long eocd = findEocd(raf);
            if (eocd < 0) {
                return "";
            }
            byte[] comment = new byte[(int) (raf.length() - eocd - EOCD_SIZE)];
            raf.seek(eocd + EOCD_SIZE);
            raf.readFully(comment);
            return new String(comment, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("getZipComment Exception = " + e.toString());
            return "";
        } finally {
            close(raf);
        }
    }

    /**
     * 写入zip注释: replaces the zip comment with the UTF-8 bytes of comment. A file that is not a
     * zip, or a comment longer than 65535 bytes, is left unchanged.
     */
    public static void setZipComment(String apkPath, String comment) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).isFile()) {
            return;
        }
        byte[] bytes = (comment == null ? "" : comment).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_COMMENT) {
            LogUtil.getInstance(TAG).e("setZipComment: comment too long, " + bytes.length);
            return;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(apkPath, "rw");
            long eocd = findEocd(raf);
            if (eocd < 0) {
                LogUtil.getInstance(TAG).e("setZipComment: no end of central directory in " + apkPath);
                return;
            }
            // the comment length is the EOCD's last field (uint16, little-endian), then the comment
            raf.seek(eocd + EOCD_SIZE - 2);
            raf.write(bytes.length & 0xff);
            raf.write((bytes.length >> 8) & 0xff);
            raf.write(bytes);
            raf.setLength(eocd + EOCD_SIZE + bytes.length);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("setZipComment Exception = " + e.toString());
        } finally {
            close(raf);
        }
    }

    /**
     * Offset of the EOCD: searched backward from the end for its signature, whose comment length
     * field reaches exactly the end of the file. -1 when there is none.
     */
    private static long findEocd(RandomAccessFile raf) throws Exception {
        long length = raf.length();
        if (length < EOCD_SIZE) {
            return -1;
        }
        int tailSize = (int) Math.min(length, EOCD_SIZE + MAX_COMMENT);
        byte[] tail = new byte[tailSize];
        raf.seek(length - tailSize);
        raf.readFully(tail);
        for (int i = tailSize - EOCD_SIZE; i >= 0; i--) {
            int signature = (tail[i] & 0xff) | (tail[i + 1] & 0xff) << 8
                    | (tail[i + 2] & 0xff) << 16 | (tail[i + 3] & 0xff) << 24;
            if (signature != EOCD_SIGNATURE) {
                continue;
            }
            int commentLength = (tail[i + 20] & 0xff) | (tail[i + 21] & 0xff) << 8;
            if (i + EOCD_SIZE + commentLength == tailSize) {
                return length - tailSize + i;
            }
        }
        return -1;
    }

    private static void close(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
