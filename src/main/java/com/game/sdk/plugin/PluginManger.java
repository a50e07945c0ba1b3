/*
 * Loads a plugin archive at run time and places plugin files in the app cache from one of several
 * sources. The single shared instance must get a Context through setContext before loadApk, which
 * builds a DexClassLoader and a Resources object for the archive and keeps them, with its package
 * info, for the getters. The static copyFiles resolves a file name to a cache path by trying
 * shared storage (below Android M, and only for archives signed like this app), then a META-INF
 * entry of the installed package, then the assets root, using copyFile for each copy.
 */
package com.game.sdk.plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import com.game.sdk.util.Util;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManger {
    private static final PluginManger ourInstance = new PluginManger();
    private Context context;
    private PackageInfo packageInfo;
    private Resources resources;
    private DexClassLoader dexClassLoader;

    public Resources getResources() {
        return resources;
    }


    public DexClassLoader getDexClassLoader() {
        return dexClassLoader;
    }


    public void setContext(Context context) {
        this.context = context;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }
    /**
     * Needs setContext first, because the context supplies the private "dex" directory, the parent
     * class loader and the display settings. packageInfo becomes null when the package manager
     * cannot parse the archive.
     */
    public void loadApk(String path) {
        File dexOutFile = context.getDir("dex", Context.MODE_PRIVATE);
        if (!dexOutFile.exists()) {
            dexOutFile.mkdirs();
        }
        packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        //1 path 插件的dex,apk,jar路径
        //2 dexOutFile 输出的真实路径
        //3 null 不指定so库路径
        //4 context.getClassLoader() 父加载器
        dexClassLoader = new DexClassLoader(path, dexOutFile.getAbsolutePath(), null, context.getClassLoader());
        // 读取插件中的资源
        try {
            // If any reflective step throws, the error is only printed and resources keeps its
            // earlier value, which is null on the first call.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method method = AssetManager.class.getMethod("addAssetPath", String.class);
            //反射执行
            method.invoke(assetManager, path);
            // Using the host's display metrics and configuration makes plugin resources resolve
            // for the same density, size and locale as the host.
            resources = new Resources(assetManager, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    public static PluginManger getInstance() {
        return ourInstance;
    }

    private PluginManger() {
    }

    /**
     * Returns the absolute path of cacheDir/fileName once a copy succeeds, or an empty string when
     * a copy fails or no source has the file. For "plugin.apk" the result is <cache>/plugin.apk
     * and the entry sought is "META-INF/plugin.apk". Errors from opening the shared-storage file
     * or from listing and opening assets propagate to the caller.
     */
    public static String copyFiles(Context context, String fileName) throws Exception {
        File cacheDir = context.getCacheDir();//返回/data/data/包名/cache
        String filePath = cacheDir.getAbsolutePath() + File.separator + fileName;
        File desFile = new File(filePath);
        if (!desFile.exists()) {//文件不存在，则创建
            try {
                desFile.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            // A match on shared storage ends the search whether or not its copy succeeds.
            String absolutePath = Util.getPhoneRootPath() + File.separator + fileName;
            File sd_dex_file = new File(absolutePath);
            // Shared storage can be written by any app: its file is taken only when signed like this app.
            if (sd_dex_file.exists() && sameSigner(context, absolutePath)) {
                //sd卡存在该文件
                FileInputStream inp = new FileInputStream(sd_dex_file);
                return copyFile(desFile, inp) ? filePath : "";
            }

        }
        // Tried on every API level; a false result, including a failed copy, falls through to the
        // assets.
        boolean copied = copy_MATA_INF_DEX(context,fileName, desFile);
        if (copied) {//提取META-INF/DEX 存在该文件
            return filePath;
        }
        //从assets目录下拷贝 dex
        String[] list = context.getAssets().list("");
        // Only the top level of assets is listed, and the name must match exactly.
        for (String s : list) {
            if (s.equals(fileName)) {
                InputStream in = context.getAssets().open(fileName);
                return copyFile(desFile, in) ? filePath : "";
            }
        }
        return "";
    }

    /**
     * Overwrites desFile in 1024-byte chunks and closes both streams in every case, so the caller
     * hands over ownership of in. Returns false only when opening, reading or writing fails; a
     * failure while closing is printed and does not change the result.
     */
    public static boolean copyFile(File desFile, InputStream in) {
        FileOutputStream out = null;
        try {
            //输出的具体流对象
            out = new FileOutputStream(desFile.getAbsolutePath());
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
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
     * Whether the archive at path is signed with the same certificates as this app.
     */
    private static boolean sameSigner(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo plugin = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        try {
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same certificates in the same order; an unparseable archive
            // or a null signature list gives false.
            return plugin != null && plugin.signatures != null && self.signatures != null
                    && Arrays.equals(plugin.signatures, self.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * True only for a fully mounted state; a read-only mount returns false.
     */
    public static boolean hasExternalStorage() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获取META-INF/DEX 文件并拷贝到指定文件
     */

    public static boolean copy_MATA_INF_DEX(Context context, String filename, File desFile) {

        boolean state = false;
        // Entries are matched by substring, so any entry whose name contains this text is copied.
        // With several matches, each one overwrites desFile in turn and state holds the result of
        // the last copy.
        String fileName = "META-INF/" + filename;
        //从安装包中读取META-INF下的文件
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();

                if (entryName.contains(fileName)) {
                    InputStream is = zipfile.getInputStream(entry);
                    //拷贝文件
                    state = PluginManger.copyFile(desFile, is);
                }
            }

        } catch (IOException e) {
            // If the package archive cannot be opened or read, state stays false.
            e.printStackTrace();
        } finally {
            try {
                if (null != zipfile) {
                    zipfile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return state;
    }
}
