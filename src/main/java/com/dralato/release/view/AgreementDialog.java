/*
 * Shows a three-button Android dialog whose theme, layout and view ids are all resolved by name at
 * runtime through MResource, and hands each tap to a caller-supplied listener. Open and cancel
 * notify the listener and then close the dialog, while the agreement link only notifies. Buttons
 * are wired in onCreate, so the listener must come through the constructor.
 */
package com.dralato.release.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.util.MResource;

public class AgreementDialog extends Dialog {
    /**
     * Never null-checked, so it must be non-null before any tap.
     */
    private final DialogClickListener mListener;

    public interface DialogClickListener {
        void onOpen();
        void onCancel();
        void jumpProto();
    }

    public AgreementDialog(Context context,DialogClickListener listener) {
        // The style is found by name, so the host resources must define it.
        super(context, MResource.getIdentifier(context, "style", "Theme.SDKTransparent"));
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout_id = MResource.getLayoutID(getContext(), "sdk_youxifan_agreement_dialog");
        View inflate = LayoutInflater.from(getContext()).inflate(layout_id, null);
        setContentView(inflate);
        initView(inflate);
    }

    private void initView(View view) {
        // Each id must name a TextView in the inflated layout for these casts and the later
        // setOnClickListener calls.
        TextView tv_open = (TextView) view.findViewById(MResource.getIdentifier(getContext(), "id", "tv_open"));
        TextView tv_cancel = (TextView) view.findViewById(MResource.getIdentifier(getContext(), "id", "tv_cancel"));
        TextView jump_proto = (TextView) view.findViewById(MResource.getIdentifier(getContext(), "id", "jump_proto"));

        tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                mListener.onOpen();
                dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
                dismiss();
            }
        });

        // Opening the agreement text leaves the dialog showing
        jump_proto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.jumpProto();
            }
        });
    }
}
