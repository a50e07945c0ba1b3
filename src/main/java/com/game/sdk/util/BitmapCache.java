/*
 * Caches bitmaps as PNG files under a fixed directory on external storage, using the URL itself as
 * the relative file name. setBitmap2Local writes the bitmap, then overwrites that file with a copy
 * scaled down by an integer factor, so getBitmapFromLocal reads back the reduced image. Reads are
 * gated by canREAD_EXTERNAL, which weighs the device SDK level and the app's targetSdkVersion from
 * the package manager. Exceptions while reading or writing are caught and printed, ending in null
 * or in no file change.
 */
package com.game.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapCache {

    /**
     * Resolved from the phone root path once, when each instance is constructed.
     */
    private final String FILE_PATH = Util.getPhoneRootPath() + "/yxfimgcache/pics";

    /**
     * 从本地获取图片
     *
     * @param url         图片网路地址
     * @param mContext    上下文
     * @return bitmap 位图
     */
    public Bitmap getBitmapFromLocal(String url, Context mContext) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The name is the URL unchanged, so any slashes in it become subdirectories of FILE_PATH.
        String fileName = replaceURL(url);
        Bitmap bitmap;
        try {
            File file = new File(FILE_PATH, fileName);
            if (file.exists()) {
                if (canREAD_EXTERNAL(mContext)) {
                    try (FileInputStream in = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    // decodeStream returns null for data it cannot decode, so null here can also
                    // mean an unreadable file.
                    return bitmap;
                } else {
                    Log.e("", "setBitmap2Local: 未获得读sd卡权限,请动态申请");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将图片存入本地
     *
     * @param url         图片网路地址
     * @param bitmap      存入图片的位图
     * @param mContext    上下文
     * @param compression 压缩率
     */
    public void setBitmap2Local(String url, Bitmap bitmap, Context mContext, int compression) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        String fileName = replaceURL(url);
        try {
            // Example: url "a/b.png" gives FILE_PATH/a/b.png, and the mkdirs below creates
            // FILE_PATH/a first.
            File file = new File(FILE_PATH, fileName);
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument 100 has no effect. This full-size copy
                // remains only if sizeCompress throws before reopening the file.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            sizeCompress(bitmap, file, compression);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 尺寸压缩
     *
     * @param bmp         位图
     * @param file        写入的文件
     * @param compression 压缩率
     */
    private static void sizeCompress(Bitmap bmp, File file, int compression) {

        // Integer division: a 400x300 bitmap with compression 2 becomes 200x150. Compression 0
        // throws ArithmeticException, and a factor larger than either side gives a zero size that
        // createBitmap rejects; both reach the catch in setBitmap2Local.
        Bitmap result = Bitmap.createBitmap(bmp.getWidth() / compression,
                bmp.getHeight() / compression, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Rect rect = new Rect(0, 0, bmp.getWidth() / compression,
                bmp.getHeight() / compression);
        // A null source rectangle draws the whole bitmap, scaled into rect.
        canvas.drawBitmap(bmp, null, rect, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        result.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Opening the stream truncates the full-size PNG written earlier, so the scaled copy
        // replaces it.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 取代链接
     *
     * @param url 图片网路地址
     */
    private String replaceURL(String url) {
        // Returns the URL as given, so two URLs share a cache file only when they are equal
        // strings.
        return url;
    }

    /**
     * 判断是否有读安卓文件
     *
     * @param context 上下文
     */
    public static boolean canREAD_EXTERNAL(Context context) {
        if (context == null) {
            return false;
        }
        // Below Android M permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // The threshold compared is 6. A failed lookup yields 0, so this branch also returns true
        // when package info is unavailable.
        if (!isTargetSdkAtLeast6(context)) {
            return true;
        }
        int select = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return select == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否有写安卓文件
     *
     * @param context 上下文
     */
    public static boolean canWRITE_EXTERNAL(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Same threshold and fallback as the read check above.
        if (!isTargetSdkAtLeast6(context)) {
            return true;
        }
        int select = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return select == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 应用的targetSdkVersion是否不小于6
     *
     * @param context 上下文
     */
    private static boolean isTargetSdkAtLeast6(Context context) {
        return getTargetSdkVersion(context) >= 6;
    }

    /**
     * 获取应用的targetSdkVersion
     *
     * @param context 上下文
     */
    private static int getTargetSdkVersion(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            // A missing package manager, package name or package info gives 0. The info is fetched
            // a second time below to read applicationInfo.
            if (context.getPackageManager() == null || TextUtils.isEmpty(context.getPackageName())
                    || context.getPackageManager().getPackageInfo(context.getPackageName(), 0) == null) {
                return 0;
            }
            PackageInfo packageInfo;
            if ((packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)) != null &&
                    null != packageInfo.applicationInfo) {

                return packageInfo.applicationInfo.targetSdkVersion;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
