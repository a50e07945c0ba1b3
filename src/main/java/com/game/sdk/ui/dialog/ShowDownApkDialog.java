/*
 * Dialog that offers to download an install package, using the theme, shut flag, activity, URL and
 * method given to the six-argument constructor. onCreate sizes the window from DimensionUtil and
 * centres it. The "no" button dismisses and calls LoginOut(true). The "yes" button dismisses and
 * starts the download. When method is "0", the APK is downloaded in-app into the download
 * directory, unless the write-storage permission is missing and Util.hasRequestStorePermission
 * returns true. In that case, and for any other method value, the URL goes to useBrowserDownApk.
 */
package com.game.sdk.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.game.sdk.GameSDKApi;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Util;
import com.game.sdk.util.helper.BuffTypeHelper;

/**
 * 提示下载安装包的对话框
 */
public class ShowDownApkDialog extends Dialog {
    private static final String TAG = "-----ShowVertifyDialog-----";

    Context mContext;
    /**
     * 0 stops outside touches from closing the dialog; any other value keeps the theme's default.
     */
    public int shut = 0;
    Button btn_no, btn_yes;
    Activity mAcontext;
    String url;
    /**
     * "0" chooses the in-app download path; any other value, including null, uses the browser
     * path.
     */
    public String method;

    public ShowDownApkDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * context supplies the theme and resources. acontext is used for the window size, the
     * permission check and the download call.
     */
    public ShowDownApkDialog(Context context, int theme, int shut, Activity acontext, String url, String method) {
        super(context, theme);
        this.mContext = context;
        this.shut = shut;
        this.mAcontext = acontext;
        this.url = url;
        this.method = method;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            LogUtil.getInstance(TAG).d("onCreate-----ShowVertifyDialog========= ");
            return;
        }
        setContentView(MResource.getLayoutID(mContext,"a_sdk_dialog_downapk"));
        if (shut == 0) {
            setCanceledOnTouchOutside(false);
        }
        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.width = DimensionUtil.getWidth(mAcontext);
        p.height = DimensionUtil.getHeight(mAcontext);
        p.gravity = Gravity.CENTER;
        getWindow().setAttributes(p);

        btn_no = findViewById(MResource.getIdentifier(mContext, "id", "btn_no"));
        btn_yes = findViewById(MResource.getIdentifier(mContext, "id", "btn_yes"));

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDownApkDialog.this.dismiss();
                GameSDKApi.getInstance(mAcontext).LoginOut(true);
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowDownApkDialog.this.dismiss();
                if ("0".equals(method)) {
                    // The browser fallback needs both conditions: the permission is not granted
                    // and hasRequestStorePermission returns true for the store path.
                    if (ContextCompat.checkSelfPermission(mAcontext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Util.hasRequestStorePermission(Util.getStorePath())) {
                        GetDataImpl.getInstance(mContext).useBrowserDownApk(mContext, url);
                    } else {
                        // The file name is the MD5 of the URL plus ".apk", so the same URL always
                        // maps to the same file in the download directory.
                        String downAddress = BuffTypeHelper.getDownloadDir() + KeFuUtil.stringToMD5(url) + ".apk";
                        LogUtil.getInstance(TAG).d("downAddress : " + downAddress);
                        GetDataImpl.getInstance(mContext).downloadAPK(url, downAddress, mAcontext, mAcontext);
                    }
                } else {
                    GetDataImpl.getInstance(mContext).useBrowserDownApk(mContext, url);
                }
            }
        });
    }


}
