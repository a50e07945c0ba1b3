/*
 * Checks and requests the runtime permissions listed in Util.permissions. requestPermission first
 * lists the missing ones in a RequestPermissionDialog. PermissonActivity starts, with that list
 * and the fromLogin flag, only when the user chooses to open them.
 */
package com.game.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.game.sdk.ui.dialog.RequestPermissionDialog;
import com.game.sdk.ui.mainUI.PermissonActivity;

import java.util.ArrayList;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Forwarded to PermissonActivity as the fromLogin extra; it stays false unless the
     * one-argument constructor sets it.
     */
    private boolean fromLogin = false;

    public PermissionHelper() {
    }

    public PermissionHelper(boolean fromLogin) {
        this.fromLogin = fromLogin;
    }

    public boolean checkPermission(final Activity activity) {
        for (String perm : Util.permissions) {
            // Returns false at the first permission not granted. Returns true only when all are
            // granted, including when the list is empty.
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(final Activity activity, final RequestPermissionDialog.RequestPermissionCallback callback) {
        final ArrayList<String> needRequest = new ArrayList<>();
        for (String perm : Util.permissions) {
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(perm);
            }
        }
        // The dialog is shown even when needRequest is empty. On open, the caller's callback runs
        // before PermissonActivity is launched; on cancel, only the callback runs.
        RequestPermissionDialog dialog = new RequestPermissionDialog(activity, new RequestPermissionDialog.RequestPermissionCallback() {
            @Override
            public void onOpen() {
                if (callback != null) callback.onOpen();
                onRequestPermission(activity, needRequest);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onCancel();
            }
        }, needRequest);
        dialog.show();
    }

    private void onRequestPermission(Activity activity, ArrayList<String> needRequest) {
        LogUtil.getInstance(TAG).d("进入权限申请..." + needRequest.toString());
        Intent intent = new Intent(activity, PermissonActivity.class);
        intent.putStringArrayListExtra("needRequest", needRequest);
        intent.putExtra("fromLogin", fromLogin);
        activity.startActivity(intent);
    }
}
