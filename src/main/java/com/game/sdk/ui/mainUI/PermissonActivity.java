package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.game.sdk.util.LogUtil;

import java.util.ArrayList;

/**
 * Transparent screen that asks for the permissions in its "needRequest" extra. The first time it
 * shows the system prompt; once a permission was refused ("permission_status" false in the
 * "config" preferences, which RequestPermissionDialog reads) it opens the app's settings page
 * instead, where a refused permission can still be granted.
 */
public class PermissonActivity extends Activity {

    private static final String TAG = "PermissonActivity";
    private static final int REQUEST_CODE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> needRequest = getIntent().getStringArrayListExtra("needRequest");
        if (needRequest == null || needRequest.isEmpty()) {
            finish();
            return;
        }
        SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        if (sp.getBoolean("permission_status", true)) {
            ActivityCompat.requestPermissions(this, needRequest.toArray(new String[0]), REQUEST_CODE);
        } else {
            LogUtil.getInstance(TAG).d("权限曾被拒绝, 打开应用设置页");
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (!allGranted) {
                getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("permission_status", false).apply();
            }
        }
        finish();
    }
}
