/*
 * Non-cancelable dialog that explains a permission request and reports the user's choice through
 * RequestPermissionCallback. onCreate inflates the layout and reads a saved "permission_status"
 * flag from the "config" preferences. That flag chooses which of two tip panels is shown and the
 * label of the open button. The open and cancel buttons each dismiss the dialog and then call the
 * matching callback method.
 */
package com.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.util.MResource;

import java.util.ArrayList;

public class RequestPermissionDialog extends Dialog {

    private RequestPermissionCallback callback;
    private ArrayList<String> permissions = new ArrayList<>();

    public RequestPermissionDialog(Context context, RequestPermissionCallback callback, ArrayList<String> permissions) {
        super(context, MResource.getIdentifier(context, "style", "Theme.SDKTransparent"));
        this.callback = callback;
        // The names are copied into this dialog's own list, so later changes to the caller's list
        // do not reach it. A null list throws here.
        this.permissions.addAll(permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_id = MResource.getLayoutID(getContext(), "a_sdk_dialog_request_permission");
        View view = LayoutInflater.from(getContext()).inflate(layout_id, null);
        setContentView(view);

        initView(view);
        initListener(view);
        // Back presses and outside touches are ignored, so the dialog can close only through its
        // two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView(View view) {
        RelativeLayout first_permission_tips = view.findViewById(MResource.getIdentifier(getContext(), "id", "a_sdk_permission_first_tips"));
        RelativeLayout second_permission_tips = view.findViewById(MResource.getIdentifier(getContext(), "id", "a_sdk_permission_second_tips"));
        TextView tv_open = view.findViewById(MResource.getIdentifier(getContext(), "id", "tv_open"));

        // A missing flag counts as true: the first tip panel with the confirm label. A stored
        // false shows the second panel with the "goto" label.
        if (checkPermissionStatus(getContext())) {
            tv_open.setText(getContext().getString(getStringID("a_sdk_youxifan_permission_confirm")));
            first_permission_tips.setVisibility(View.VISIBLE);
            second_permission_tips.setVisibility(View.GONE);
        } else {
            tv_open.setText(getContext().getString(getStringID("a_sdk_youxifan_permission_goto")));
            first_permission_tips.setVisibility(View.GONE);
            second_permission_tips.setVisibility(View.VISIBLE);
        }
    }

    private int getStringID(String name) {
        return MResource.getIdentifier(getContext(), "string", name);
    }

    private void initListener(View view) {
        view.findViewById(MResource.getIdentifier(getContext(), "id", "tv_open")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs. With a null callback the
                // button just closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onOpen();
                }
            }
        });

        view.findViewById(MResource.getIdentifier(getContext(), "id", "tv_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
    }


    /**
     * Reads the "permission_status" flag from the private "config" preferences, defaulting to
     * true. This class only reads the flag and never writes it.
     */
    private boolean checkPermissionStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getBoolean("permission_status", true);
    }

    /**
     * onOpen is called for the open button and onCancel for the cancel button, each after the
     * dialog has closed.
     */
    public interface RequestPermissionCallback {
        void onOpen();

        void onCancel();
    }


    public interface OpenPermissionCallback {
        void agreePermission();
        void rejectPermission();
    }

}
