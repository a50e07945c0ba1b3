/*
 * Float-ball controller, one per game activity, that adds its views straight into the activity's
 * content FrameLayout. showFloatView inflates the ball once and reattaches it as needed.
 * BallTouchListener tells a tap from a drag, adds the launcher strip during a drag and hides or
 * snaps the ball on release. removeFloatView detaches the bubble, launcher and ball but keeps
 * mBall for reuse. The order bubble needs an attached ball. The float web window is one Dialog
 * that is reused until it is dismissed, then rebuilt.
 */
package com.game.sdk.ui.floatView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.bean.FloatMessageBean;
import com.game.sdk.task.CollectData;
import com.game.sdk.ui.mainUI.FloatWebActivity;
import com.game.sdk.ui.weight.JsBridge;
import com.game.sdk.util.Constants;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.JSUtils;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;

/**
 * 悬浮球：画在游戏 Activity 的内容层（android.R.id.content）之上。
 * 点击打开 SDK 的网页（FloatWebActivity），拖到底部的 RocketLauncher 区域隐藏（JSUtils.setFloatStatus），
 * 红点跟随 SDKAppService.redNoticesCount，另有订单气泡和带 JsBridge 的悬浮网页窗口。
 * 除 hideRedPoint 外，所有方法都在主线程调用。
 */
public class FloatManager {

    private static final String TAG = "-----FloatManager-----";
    /**
     * 点击悬浮球打开的页面（拼接在 Constants.WEBVIEWURL 之后）
     */
    private static final String FLOAT_PAGE = "/user/center";
    /**
     * 悬浮球边长（dp）
     */
    private static final int BALL_SIZE_DP = 50;

    /**
     * Shared manager, replaced only by getInstance.
     */
    private static FloatManager instance;

    private final Activity mActivity;
    /**
     * Kept after removeFloatView, so showing again reuses the same view and its red point.
     */
    private View mBall;
    private TextView mRedPoint;
    private View mOrderPop;
    /**
     * Exists only while a drag is in progress; removeLauncher nulls it.
     */
    private RocketLauncher mLauncher;
    /**
     * Both stay null until showFloatWindow runs, and become null again when the window is
     * dismissed.
     */
    private Dialog mFloatWindow;
    private WebView mFloatWebView;

    private FloatManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * The SDK's game activity (GameSDKApi.getAcontext) decides which activity carries the ball; a
     * call from another activity, such as the web bridge inside FloatWebActivity, gets the
     * existing manager. A new game activity gets a new manager.
     */
    public static synchronized FloatManager getInstance(Activity activity) {
        // Example: the manager is for game activity A, and FloatWebActivity B calls. B is not
        // getAcontext(), so A's manager comes back. A later game activity C that getAcontext()
        // returns gets a fresh manager.
        if (instance == null || (instance.mActivity != activity && activity == GameSDKApi.getAcontext())) {
            instance = new FloatManager(activity);
        }
        return instance;
    }

    /**
     * Shows the ball unless the player has hidden it (JSUtils.getFloatStatus false). The ball
     * keeps its place when it is already on screen.
     */
    public void showFloatView() {
        // A hidden status also detaches any ball still on screen.
        if (!JSUtils.getFloatStatus(mActivity)) {
            LogUtil.getInstance(TAG).d("悬浮球已被隐藏");
            removeFloatView();
            return;
        }
        if (mBall == null) {
            createBall();
        }
        // The ball is positioned only when it is attached. A ball already showing keeps where it
        // was dragged, and a removed one returns to the left edge.
        if (mBall.getParent() == null) {
            FrameLayout content = getContent();
            int size = DimensionUtil.dip2px(mActivity, BALL_SIZE_DP);
            content.addView(mBall, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
            mBall.setX(0);
            // Example: content height 1080 gives y = 360. heightOf uses the activity height from
            // DimensionUtil while the content is not yet laid out (height 0).
            mBall.setY(heightOf(content) / 3f);
        }
        mBall.setVisibility(View.VISIBLE);
        // The count is refreshed without animation each time the ball shows.
        showRedPointView(true);
    }

    public void removeFloatView() {
        removeOrderPop();
        removeLauncher();
        if (mBall != null && mBall.getParent() != null) {
            ((ViewGroup) mBall.getParent()).removeView(mBall);
        }
    }

    /**
     * Shows the red point with the unread count while SDKAppService.redNoticesCount is above 0;
     * noanim false lets it pop in.
     */
    public void showRedPointView(boolean noanim) {
        // Before the ball exists there is nothing to update. showFloatView calls this again once
        // the ball is created.
        if (mRedPoint == null) {
            return;
        }
        int count = SDKAppService.redNoticesCount;
        if (count <= 0) {
            mRedPoint.setVisibility(View.GONE);
            return;
        }
        mRedPoint.setText(String.valueOf(count));
        mRedPoint.setVisibility(View.VISIBLE);
        if (!noanim) {
            // Grows from nothing to full size around its centre over 300 ms.
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            mRedPoint.startAnimation(animation);
        }
    }

    /**
     * Called from the web page (JavaScript bridge thread) once the notices are read: clears the
     * count and the red point on the main thread.
     */
    public void hideRedPoint() {
        // The count is reset and the view updated inside the Runnable, on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKAppService.redNoticesCount = 0;
                showRedPointView(true);
            }
        });
    }

    /**
     * Shows the server's message in a bubble beside the ball; a tap opens the SDK pages. Nothing
     * shows while the ball is not on screen.
     */
    public void showOrderPopWindow(FloatMessageBean bean) {
        // The bubble is placed relative to the ball, so it needs the ball attached to the content.
        if (mBall == null || mBall.getParent() == null) {
            LogUtil.getInstance(TAG).d("悬浮球未显示，不弹出订单提示");
            return;
        }
        // Only one bubble exists at a time; a new message replaces the old one.
        removeOrderPop();
        mOrderPop = LayoutInflater.from(mActivity).inflate(MResource.getLayoutID(mActivity, "a_sdk_float_order_pop"), null);
        TextView content = mOrderPop.findViewById(MResource.getIdentifier(mActivity, "id", "tv_order_pop_content"));
        // An empty or null message keeps the layout's own text.
        if (bean.message != null && bean.message.length() > 0) {
            content.setText(bean.message);
        }
        mOrderPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeOrderPop();
                openFloatPage("order");
            }
        });
        FrameLayout parent = getContent();
        parent.addView(mOrderPop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        // 气泡放在悬浮球朝屏幕中间的一侧
        mOrderPop.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The bubble is measured by hand above because it is not laid out yet. Example: width
        // 1080, ball size 150 at x 0: centre 75 < 540, so the bubble goes at x 150. With the ball
        // at x 930, the bubble goes at 930 minus its measured width.
        int ballSize = mBall.getLayoutParams().width;
        if (mBall.getX() + ballSize / 2f < widthOf(parent) / 2f) {
            mOrderPop.setX(mBall.getX() + ballSize);
        } else {
            mOrderPop.setX(mBall.getX() - mOrderPop.getMeasuredWidth());
        }
        // Centres the bubble on the ball. Example: ball y 360, size 150, bubble height 60 gives
        // 360 + 45 = 405.
        mOrderPop.setY(mBall.getY() + (ballSize - mOrderPop.getMeasuredHeight()) / 2f);
    }

    /**
     * Opens url in a float web window over the game. The page gets the "ix" bridge, whose
     * DismissCallBack closes the window. jumpType is only logged.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void showFloatWindow(String url, int jumpType) {
        LogUtil.getInstance(TAG).d("showFloatWindow url = " + url + " jumpType = " + jumpType);
        // A finishing activity cannot host a new dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        // Built once. Later calls while it exists only load the new url into the same WebView.
        if (mFloatWindow == null) {
            mFloatWindow = new Dialog(mActivity, MResource.getIdentifier(mActivity, "style", "YXFcustomDialog"));
            View view = LayoutInflater.from(mActivity).inflate(MResource.getLayoutID(mActivity, "a_sdk_float_web_window"), null);
            mFloatWebView = view.findViewById(MResource.getIdentifier(mActivity, "id", "wv_float_window"));
            mFloatWebView.getSettings().setJavaScriptEnabled(true);
            mFloatWebView.getSettings().setDomStorageEnabled(true);
            mFloatWebView.setWebViewClient(new WebViewClient());
            // The bridge gets the dialog's dismiss as its DismissCallBack, so the page can close
            // its own window.
            JsBridge ix = new JsBridge(mActivity, mFloatWindow::dismiss);
            ix.setWebView(mFloatWebView);
            mFloatWebView.addJavascriptInterface(ix, "ix");
            view.findViewById(MResource.getIdentifier(mActivity, "id", "btn_float_window_close"))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFloatWindow.dismiss();
                        }
                    });
            mFloatWindow.setContentView(view);
            mFloatWindow.setCanceledOnTouchOutside(false);
            // Dismissing destroys the WebView and clears both fields, so the next call builds a
            // new window.
            mFloatWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mFloatWebView.destroy();
                    mFloatWindow = null;
                    mFloatWebView = null;
                }
            });
        }
        mFloatWebView.loadUrl(url);
        // An open window only reloads; it is not shown twice.
        if (!mFloatWindow.isShowing()) {
            mFloatWindow.show();
            GameSDKApi.getInstance(mActivity).getDialogWindow(mFloatWindow, 20);
        }
    }

    private void createBall() {
        mBall = LayoutInflater.from(mActivity).inflate(MResource.getLayoutID(mActivity, "a_sdk_float_view"), null);
        mRedPoint = mBall.findViewById(MResource.getIdentifier(mActivity, "id", "tv_float_red_point"));
        // Taps and drags both go through BallTouchListener; the ball has no separate click
        // listener.
        mBall.setOnTouchListener(new BallTouchListener());
    }

    private FrameLayout getContent() {
        return mActivity.findViewById(android.R.id.content);
    }

    private int widthOf(View parent) {
        // Falls back to the activity width from DimensionUtil while the parent reports 0 before
        // layout.
        return parent.getWidth() > 0 ? parent.getWidth() : DimensionUtil.getWidth(mActivity);
    }

    private int heightOf(View parent) {
        return parent.getHeight() > 0 ? parent.getHeight() : DimensionUtil.getHeight(mActivity);
    }

    private void removeOrderPop() {
        if (mOrderPop != null && mOrderPop.getParent() != null) {
            ((ViewGroup) mOrderPop.getParent()).removeView(mOrderPop);
        }
        // Cleared even if the bubble was already detached, so showOrderPopWindow starts fresh.
        mOrderPop = null;
    }

    private void removeLauncher() {
        if (mLauncher != null && mLauncher.getParent() != null) {
            ((ViewGroup) mLauncher.getParent()).removeView(mLauncher);
        }
        mLauncher = null;
    }

    /**
     * The hide zone is the RocketLauncher strip along the bottom of the content.
     */
    private boolean isOverLauncher() {
        View parent = (View) mBall.getParent();
        // Example: parent height 1920 and a strip height of 200 give a threshold of 1720. A ball
        // at y 1600 of size 150 has its bottom at 1750, so it counts as over the launcher.
        float ballBottom = mBall.getY() + mBall.getLayoutParams().height;
        return ballBottom >= heightOf(parent) - RocketLauncher.height;
    }

    private void openFloatPage(String clickType) {
        CollectData.getInstance().collect(mActivity, CollectData.FLOAT, CollectData.FLOAT_CLICK, clickType);
        // Logs the click type, then opens Constants.WEBVIEWURL plus "/user/center" with isCenter
        // "false".
        FloatWebActivity.jump(mActivity, Constants.WEBVIEWURL + FLOAT_PAGE, FloatWebActivity.Settings.create().isCenter("false"), false);
    }

    /**
     * A touch that stays within the touch slop is a tap; a drag moves the ball and shows the
     * RocketLauncher. Released over the launcher the ball is hidden, else it snaps to the nearer
     * side.
     */
    private class BallTouchListener implements View.OnTouchListener {
        /**
         * These hold the touch point and ball position at ACTION_DOWN. Moves use raw screen
         * coordinates, so moving the ball itself does not shift the reference.
         */
        private float downRawX;
        private float downRawY;
        private float downBallX;
        private float downBallY;
        private boolean dragging;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View parent = (View) v.getParent();
            if (parent == null) {
                // A ball already detached ignores the event.
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downBallX = v.getX();
                    downBallY = v.getY();
                    dragging = false;
                    v.setPressed(true);
                    // Returning true on DOWN is what lets MOVE and UP reach this listener.
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    int slop = ViewConfiguration.get(mActivity).getScaledTouchSlop();
                    // Example with a slop of 24: dx = dy = 10 gives 14.1 and is still a tap; dx =
                    // dy = 20 gives 28.3 and starts the drag. Once dragging, it stays a drag until
                    // UP or CANCEL.
                    if (!dragging && Math.hypot(dx, dy) > slop) {
                        dragging = true;
                        removeOrderPop();
                        mLauncher = new RocketLauncher(mActivity);
                        getContent().addView(mLauncher, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                        // The launcher was just added on top, so the ball is raised above it.
                        v.bringToFront();
                    }
                    if (dragging) {
                        int size = v.getLayoutParams().width;
                        // Keeps the ball inside the parent. Example: width 1080 and size 150 limit
                        // x to 0 through 930, so a start at 0 with dx -50 stays at 0.
                        v.setX(Math.max(0, Math.min(downBallX + dx, widthOf(parent) - size)));
                        v.setY(Math.max(0, Math.min(downBallY + dy, heightOf(parent) - size)));
                        mLauncher.updateLauncherStatus(isOverLauncher());
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    // Movement within the slop counts as a tap and opens the page with click type
                    // "ball".
                    if (!dragging) {
                        openFloatPage("ball");
                        return true;
                    }
                    dragging = false;
                    // Hiding detaches the ball, bubble and launcher through removeFloatView, and
                    // showTip is then called on GameSDKApi.
                    if (isOverLauncher()) {
                        // 拖到隐藏区域：记住隐藏状态（摇一摇或 3 天后恢复），并提示
                        JSUtils.setFloatStatus(mActivity, false);
                        removeFloatView();
                        GameSDKApi.getInstance(mActivity).showTip();
                    } else {
                        removeLauncher();
                        int size = v.getLayoutParams().width;
                        // Example: width 1080, size 150, x 400: centre 475 < 540, so it snaps to
                        // 0. At x 600 the centre is 675, so it snaps to 930.
                        v.setX(v.getX() + size / 2f < widthOf(parent) / 2f ? 0 : widthOf(parent) - size);
                    }
                    return true;
                // A cancelled gesture drops the launcher but leaves the ball where it was dragged,
                // without snapping.
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    dragging = false;
                    removeLauncher();
                    return true;
                default:
                    return false;
            }
        }
    }
}
