/*
 * Copies a named file from the installed APK into the app's cache directory and returns the copy's
 * path, or "" when nothing is found. META-INF entries of the APK zip are searched first, then
 * root-level assets. All copies go through copyFile, which overwrites the destination and closes
 * the source stream.
 */
package com.game.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LoadResKit {

    /********
     * 从apk的META-INF目录或assets中复制文件到缓存目录
     *
     * @return 返回复制后的文件路径，找不到时返回空字符串
     */
    public static String copyFiles(Context context, String filename) throws Exception {
        // The destination is cacheDir/filename and is created empty up front, so an empty file can
        // remain even when "" is returned.
        File cacheDir = context.getCacheDir();
        String absolutePath = cacheDir.getAbsolutePath() + File.separator + filename;
        File desFile = new File(absolutePath);
        if (!desFile.exists()) {
            try {

                desFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] permissions = new String[]{

                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }
        boolean tag = true;

        //本地有读sd卡 读取存放路径下的文件到缓存目录

        if (!tag) {
            String rootPath = Util.getPhoneRootPath() + File.separator + filename;
            File sd_dex_file = new File(rootPath);
            if (sd_dex_file.exists()) {
                FileInputStream inp = new FileInputStream(sd_dex_file);
                return copyFile(desFile, inp) ? absolutePath : "";
            }
        }

        //第一步读取META-INF 目录是否有该文件
        boolean copied = copy_MATA_INF_DEX(context, filename, desFile);
        // A successful META-INF copy returns at once, and assets are not searched.
        if (copied) {
            return absolutePath;
        }

        //第二步从Assets目录找 项目根目录中的文件并复制
        String[] list = context.getAssets().list("");
        // Only root-level asset names are listed, and only an exact name matches.
        for (String s : list) {

            if (s.equals(filename)) {
                InputStream in = context.getAssets()
                        .open(filename);
                return copyFile(desFile, in) ? absolutePath : "";
            }
        }

        // No META-INF or asset match was found; the empty file created above is left in place.
        return "";
    }

    /**
     * Overwrites desFile using a 1 KB buffer and also closes the caller's stream. Returns false
     * when a read or write fails, so a partial copy is reported.
     */
    public static boolean copyFile(File desFile, InputStream in) {
        byte[] bytes = new byte[1024];
        int i;
        OutputStream out = null;
        try {
            out = new FileOutputStream(desFile.getAbsolutePath());
            while ((i = in.read(bytes)) != -1) {
                out.write(bytes, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Opens the APK at sourceDir as a zip and scans all its entries. Example: filename "a.dex"
     * matches "META-INF/a.dex" and also any longer entry name that contains it. An IO error on
     * open or read leaves state false, and the zip is closed in finally.
     */
    public static boolean copy_MATA_INF_DEX(Context context, String filename, File desFile) {
        boolean state = false;
        String fileName = "META-INF/" + filename;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                // Substring match. Every matching entry is copied over desFile, so the last match
                // wins, and state tells whether its copy succeeded.
                if (entryName.contains(fileName)) {
                    InputStream is = zipfile.getInputStream(entry);
                    state = copyFile(desFile, is);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return state;

    }
}
