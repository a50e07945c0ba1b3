package com.game.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.game.sdk.provider.GameFileProvider;

import java.io.File;

/**
 * 网页的文件上传：打开文件选择（可选拍照），结果由 FloatWebActivity.onActivityResult（请求码 5173）
 * 交给 UploadMsg（旧版 WebView）或 UploadMsg2。
 */
public class MyChromeClient extends WebChromeClient {

    private static final String TAG = "-----MyChromeClient-----";
    private static final int REQUEST_CODE_FILE = 5173;

    public static ValueCallback<Uri> UploadMsg;
    public static ValueCallback<Uri[]> UploadMsg2;
    // 拍照时照片的保存路径
    public static String mCameraFilePath;

    private final Activity mActivity;

    public MyChromeClient(Activity activity) {
        mActivity = activity;
    }

    // Android 4.1 - 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        UploadMsg = uploadMsg;
        startChooser(acceptType);
    }

    // Android 5.0 及以上
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (UploadMsg2 != null) {
            // 上一次选择没有结果时先结束它，否则网页不会再打开选择
            UploadMsg2.onReceiveValue(null);
        }
        UploadMsg2 = filePathCallback;
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        startChooser(types == null || types.length == 0 ? "" : types[0]);
        return true;
    }

    private void startChooser(String acceptType) {
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        Intent chooser = Intent.createChooser(content, "选择文件");
        mCameraFilePath = null;
        Intent camera = cameraIntent();
        if (camera != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        try {
            mActivity.startActivityForResult(chooser, REQUEST_CODE_FILE);
        } catch (Exception e) {
            LogUtil.getInstance(TAG).e("打开文件选择失败 = " + e);
            // 打不开时也要回调，网页才能再次选择
            if (UploadMsg != null) {
                UploadMsg.onReceiveValue(null);
                UploadMsg = null;
            }
            if (UploadMsg2 != null) {
                UploadMsg2.onReceiveValue(null);
                UploadMsg2 = null;
            }
        }
    }

    // Photo file in the app's external pictures directory, shared through GameFileProvider.
    private Intent cameraIntent() {
        try {
            File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null || (!dir.exists() && !dir.mkdirs())) {
                return null;
            }
            File photo = new File(dir, System.currentTimeMillis() + ".jpg");
            Uri uri = GameFileProvider.getUriForFile(mActivity, photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mCameraFilePath = photo.getAbsolutePath();
            return intent;
        } catch (Exception e) {
            return null;
        }
    }
}
