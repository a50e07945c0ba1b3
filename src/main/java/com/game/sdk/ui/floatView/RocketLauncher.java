/*
 * Builds a hide-tip view by inflating a layout into this LinearLayout, stretching the outer tip to
 * full width and sizing and centering the inner tip. After construction the inner tip's pixel size
 * is published through the static width and height fields, so other code can read it without a
 * reference to the view.
 */
package com.game.sdk.ui.floatView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;

public class RocketLauncher extends LinearLayout {

    private static final String TAG = "-----RocketLauncher-----";
    private static Context mcContext;
    private RelativeLayout rl_in_hide_tip;
    private RelativeLayout rl_out_hide_tip;
    /**
     * Static and shared across instances: they stay 0 until a RocketLauncher is constructed, and
     * each new instance overwrites them with its inner tip's size.
     */
    public static int width;
    public static int height;

    public RocketLauncher(Context context) {
        super(context);
        mcContext = context;
        LayoutInflater.from(context).inflate(MResource.getLayoutID(context, "a_sdk_float_tip_hide_layout"), this);
        rl_out_hide_tip = findViewById(MResource.getIdentifier(context,"id", "rl_out_hide_tip"));
        LinearLayout.LayoutParams rl_out_hide_tipLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl_out_hide_tip.setLayoutParams(rl_out_hide_tipLayout);

        rl_in_hide_tip = findViewById(MResource.getIdentifier(context,"id", "rl_in_hide_tip"));
        // Width is DimensionUtil.getWidth passed through dip2px and height is 90dp converted to
        // pixels; the rule centers the inner tip horizontally inside its RelativeLayout parent.
        RelativeLayout.LayoutParams rl_in_hide_tipLayout = new RelativeLayout.LayoutParams(DimensionUtil.dip2px(mcContext, DimensionUtil.getWidth(mcContext)), DimensionUtil.dip2px(mcContext,90));
        rl_in_hide_tipLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_in_hide_tip.setLayoutParams(rl_in_hide_tipLayout);
        // Read back from the params just set, not from a measured layout, so the values are
        // available before the view is drawn.
        width = rl_in_hide_tip.getLayoutParams().width;
        height = rl_in_hide_tip.getLayoutParams().height;
    }

    public void updateLauncherStatus(boolean ready) {
    }

}
