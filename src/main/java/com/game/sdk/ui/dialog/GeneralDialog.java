/*
 * Builds a non-cancelable, dimmed dialog with a title, a message and either one button or a
 * cancel/ok pair, chosen by whether single-button text was given. The Builder collects the strings
 * and one listener, and create passes them to the constructor. onCreate then decides the mode in
 * initData, looks up views in initView, and applies listeners and text in setViewData, in that
 * order because each step uses what the previous one set. Each button tap reports the dialog, the
 * tapped view and a Dialog button constant to the one listener. Taps do not close the dialog here.
 * enableMajorButton and disableMajorButton toggle whichever button is the main one in the current
 * mode.
 */
package com.game.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.util.MResource;

public class GeneralDialog extends Dialog {
    private TextView widgetTitle;
    private TextView widgetContent;
    private Button widgetCancel;
    private Button widgetSingle;
    private Button widgetOk;

    private String title;
    private String content;
    private String singleText;
    private String negativeText;
    private String positiveText;
    /**
     * One listener shared by all buttons, told apart by the which argument. It must be set before
     * any button is tapped, since every handler calls it directly.
     */
    private OnClickListener clickListener;

    /**
     * Set in initData: true when singleText is non-empty. In that mode cancel and ok get no
     * listener, though each is still shown or hidden by its own text.
     */
    private boolean isSingle;

    private View.OnClickListener singleClickListener;
    private View.OnClickListener negativeClickListener;
    private View.OnClickListener positiveClickListener;

    /**
     * which is Dialog.BUTTON_NEUTRAL for the single button, BUTTON_NEGATIVE for cancel and
     * BUTTON_POSITIVE for ok.
     */
    public interface OnClickListener {
        void onClick(GeneralDialog dialog, View widget, int which);
    }

    public GeneralDialog(Context ctx,
                          String title,
                          String content,
                          String singleText,
                          String negativeText,
                          String positiveText,
                          OnClickListener clickListener) {
        super(ctx, MResource.getIdentifier(ctx, "style", "YXFcustomDialog"));
        this.title = title;
        this.content = content;
        this.singleText = singleText;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initView, because findViewById searches it.
        setContentView(MResource.getLayoutID(getContext(), "a_sdk_dialog_general"));
        initData();
        initView();
        setViewData();
    }

    private void initData() {
        // Example: singleText "OK" gives single mode with one neutral handler. null or "" gives
        // the two-button mode with negative and positive handlers.
        isSingle = !TextUtils.isEmpty(singleText);
        if (isSingle) {
            singleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(GeneralDialog.this, widgetSingle, Dialog.BUTTON_NEUTRAL);
                }
            };
        } else {
            negativeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(GeneralDialog.this, widgetCancel, Dialog.BUTTON_NEGATIVE);
                }
            };

            positiveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(GeneralDialog.this, widgetOk, Dialog.BUTTON_POSITIVE);
                }
            };
        }
    }

    private void initView() {
        widgetTitle = findViewById(MResource.getIdentifier(getContext(), "id", "title"));
        widgetContent = findViewById(MResource.getIdentifier(getContext(), "id", "content"));
        widgetCancel = findViewById(MResource.getIdentifier(getContext(), "id", "cancel"));
        widgetOk = findViewById(MResource.getIdentifier(getContext(), "id", "ok"));
        widgetSingle = findViewById(MResource.getIdentifier(getContext(), "id", "single"));

        // Dims the content behind the dialog to half strength. This step is skipped when there is
        // no window.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        // Back presses cannot close the dialog, so it stays open until something calls dismiss.
        setCancelable(false);
    }

    private void setViewData() {
        if (isSingle) {
            widgetSingle.setOnClickListener(singleClickListener);
        } else {
            widgetCancel.setOnClickListener(negativeClickListener);
            widgetOk.setOnClickListener(positiveClickListener);
        }

        // Each view is set to GONE when its text is null or empty, so a dialog without a title
        // drops that row from the layout.
        showWidgetIfHas(widgetTitle, title);
        showWidgetIfHas(widgetContent, content);
        showWidgetIfHas(widgetSingle, singleText);
        showWidgetIfHas(widgetOk, positiveText);
        showWidgetIfHas(widgetCancel, negativeText);
    }

    private void showWidgetIfHas(View widget, String text) {
        if (TextUtils.isEmpty(text)) {
            widget.setVisibility(View.GONE);
        } else {
            widget.setVisibility(View.VISIBLE);
            // Button extends TextView, so both branches end in the same setText. The Button check
            // simply comes first.
            if (widget instanceof Button) {
                ((Button) widget).setText(text);
            } else if (widget instanceof TextView) {
                ((TextView) widget).setText(text);
            }
        }
    }

    /**
     * Targets the single button in single mode and ok otherwise. Call it only after onCreate,
     * because the widgets are null before then.
     */
    public void enableMajorButton() {
        if (isSingle) {
            widgetSingle.setEnabled(true);
        } else {
            widgetOk.setEnabled(true);
        }
    }

    public void disableMajorButton() {
        if (isSingle) {
            widgetSingle.setEnabled(false);
        } else {
            widgetOk.setEnabled(false);
        }
    }

    /**
     * Unset fields stay null and create does no checks. The mode is decided later, from whether
     * singleText is empty.
     */
    public static class Builder {
        private Context context;

        private String title;
        private String content;
        private String singleText;

        private String negativeText;
        private String positiveText;

        private OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSingleText(String singleText) {
            this.singleText = singleText;
            return this;
        }

        /**
         * Sets both pair texts. These buttons only get listeners when no single text is set.
         */
        public Builder setDoubleText(String negativeText, String positiveText) {
            this.negativeText = negativeText;
            this.positiveText = positiveText;
            return this;
        }

        public Builder setClickListener(OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public GeneralDialog create() {
            return new GeneralDialog(context, title,
                    content, singleText,
                    negativeText, positiveText, clickListener);
        }
    }
}
