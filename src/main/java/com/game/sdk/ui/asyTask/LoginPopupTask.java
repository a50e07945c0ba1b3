/*
 * Fetches the post-login popup and decides whether to show it now. What has been shown is
 * remembered per user in SharedPreferences named "popup_" plus the logged-in user id.
 * onPostExecute stops on a null bean, toasts the message on code 1 and stops when popStatus is 1.
 * Otherwise it stores the popup id in SDKAppService.popup_id and applies the push frequency rule.
 * A popup with a link URL keeps appearing until addReadFlag marks it, and addReadFlag marks only
 * such popups. showDialog maps pop type 1 to PushMessage and type 2 to PushDialog.
 */
package com.game.sdk.ui.asyTask;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.SDKAppService;
import com.game.sdk.domain.PushBean;
import com.game.sdk.task.BaseNetTask;
import com.game.sdk.ui.dialog.PushDialog;
import com.game.sdk.ui.dialog.PushMessage;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginPopupTask extends AsyncTask<Void, Void, PushBean> {

    private static final String TAG = "-----弹窗Task-----";

    /**
     * MESSAGE and POPUP are used only as preference key prefixes: pop type 1 selects MESSAGE, and
     * any other type selects POPUP.
     */
    public static final String MESSAGE = "message";
    public static final String POPUP = "normal";

    public Activity mActivity;

    public LoginPopupTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected PushBean doInBackground(Void... params) {
        return GetDataImpl.getInstance(mActivity).loginPopup("");

    }

    @Override
    protected void onPostExecute(PushBean pushBean) {
        super.onPostExecute(pushBean);

        if (pushBean == null) {
            Log.e("LoginPopupTask", "onPostExecute: null");
            return;
        }

        if (pushBean.getCode() == 1) {
            DialogUtil.toast(mActivity, pushBean.getMessage());
            return;
        }

        if (pushBean.getPopStatus() == 1) {
            return;
        }

        //正常流程
        SharedPreferences sp = mActivity.getSharedPreferences("popup_" + SDKAppService.logincallBack.userId,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // popup_id is set before any key is built because every key below, and in addReadFlag,
        // embeds it; for example, pop type 2 with id 7 gives the key normal_7_once.
        SDKAppService.popup_id = pushBean.getData().getId();

        String popType;
        if (pushBean.getData().getPopType() == 1) {
            popType = MESSAGE;
        } else {
            popType = POPUP;
        }

        //无跳转地址
        if (pushBean.getData().getLinkUrl().isEmpty()) {

            // Frequencies other than 1 to 4 show nothing.
            switch (pushBean.getData().getPushFrequency()) {
                case 1://1 ---->一次性
                    // A once-only popup is marked right after it is shown, so it never appears
                    // again for this user and id.
                    if (!sp.getBoolean(popType + "_" + SDKAppService.popup_id + "_once", false)) {
                        showDialog(pushBean.getData().getPopType(), pushBean);
                        editor.putBoolean(popType + "_" + SDKAppService.popup_id + "_once", true);
                        editor.apply();
                    }
                    break;
                case 2://2 ---->每天一次

                    String dateKey = popType + "_" + SDKAppService.popup_id + "_day";
                    // Two yyMMdd strings of equal length compare in date order, so a later day
                    // compares greater; a stored date equal to or later than today suppresses the
                    // popup.
                    String date = new SimpleDateFormat("yyMMdd", Locale.ENGLISH).format(new Date());

                    String lastDate = sp.getString(dateKey, "");

                    // An empty stored value means the popup was never shown, so control falls
                    // through to show it and record today's date.
                    if (!TextUtils.isEmpty(lastDate)) {
                        //有数据, 今天已显示过则不再显示
                        if (lastDate == null || date.compareTo(lastDate) <= 0) {
                            break;
                        }
                    }
                    showDialog(pushBean.getData().getPopType(), pushBean);
                    editor.putString(dateKey, date);
                    editor.apply();
                    break;
                case 3://3 ----> 每次
                    // Frequencies 3 and 4 show the popup every time and store nothing.
                    showDialog(pushBean.getData().getPopType(), pushBean);
                    break;
                case 4://4 ----> 提醒我
                    showDialog(pushBean.getData().getPopType(), pushBean);
                    break;
            }
        } else {
            //有跳转地址, 标记已读后不再显示
            switch (pushBean.getData().getPushFrequency()) {
                case 4://4 ----> 提醒我
                    showDialog(pushBean.getData().getPopType(), pushBean);
                    break;
                default:
                    // For any frequency other than 4, the popup is shown until addReadFlag has set
                    // the _no_url flag.
                    if (sp.getBoolean(popType + "_" + SDKAppService.popup_id + "_no_url", false)) {
                        break;
                    } else {
                        showDialog(pushBean.getData().getPopType(), pushBean);
                    }
                    break;
            }
        }
    }

    /**
     * 添加已经读取的弹窗
     */

    public static void addReadFlag(Activity activity, PushBean pushBean) {
        // This uses the same per-user file and key scheme as onPostExecute, so
        // SDKAppService.popup_id must still hold this popup's id when the method is called.
        SharedPreferences sp = activity.getSharedPreferences("popup_" + SDKAppService.logincallBack.userId,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String popType;
        if (pushBean.getData().getPopType() == 1) {
            popType = MESSAGE;
        } else {
            popType = POPUP;
        }
        // Only popups with a link get the flag; popups without a link rely on the frequency keys
        // instead.
        if (!pushBean.getData().getLinkUrl().isEmpty()){
            editor.putBoolean(popType + "_" + SDKAppService.popup_id + "_no_url", true);
            editor.apply();
        }
    }



    /**
     * 显示对应对话框
     *
     * @param type 对话框类型
     */
    public void showDialog(int type, PushBean pushBean) {

        // Types other than 1 and 2 show nothing.
        switch (type) {
            case 1:
                PushMessage.show(mActivity, pushBean, false);
                break;
            case 2:
                new PushDialog(mActivity, pushBean).show();
                break;
        }
    }

    public void postExecute() {
        if (BaseNetTask.ASYNC_TASK_CONFIG == 1) {
            executeOnExecutor(BaseNetTask.TASK_EXECUTOR);
        } else {
            execute();
        }
    }
}
