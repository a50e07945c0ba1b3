/*
 * Shows a web page in an activity whose orientation, window size, title bar and close behavior
 * come from a serialized Settings object passed in through jump. onCreate reads the intent, locks
 * orientation, sets the layout and configures the WebView, and onStart then sizes the window for
 * the chosen mode. The WebViewClient hands external-app schemes to other activities and sets
 * isFinish; onResume then posts a delayed message that calls the page's onCheckOrder once the
 * window has focus. A load error on the configured host triggers a route lookup that rewrites both
 * url and the shared Constants.WEBVIEWURL before reloading. onDestroy reports the pay status and
 * the anti-addiction close through GameSDKApi.
 */
package com.game.sdk.ui.mainUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.PayResult;
import com.game.sdk.networkRoute.CheckHostApi;
import com.game.sdk.networkRoute.GetRouteTask;
import com.game.sdk.networkRoute.RouteCallBack;
import com.game.sdk.task.CollectData;
import com.game.sdk.ui.asyTask.GetRedPointTask;
import com.game.sdk.ui.weight.JsBridge;
import com.game.sdk.util.Constants;
import com.game.sdk.util.ContextManager;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.ImageFilePath;
import com.game.sdk.util.KeFuUtil;
import com.game.sdk.util.LogUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.MyChromeClient;
import com.game.sdk.util.ScreenUtils;
import com.game.sdk.util.ToastUtils;
import com.game.sdk.util.Util;

import java.io.File;
import java.io.Serializable;

public class FloatWebActivity extends Activity {

    /**
     * A url containing this path marks the anti-addiction page, which onDestroy treats specially.
     */
    private static final String ROUTER_ADDICTION = "/anti/addiction";
    private static final String TAG = "-----FloatWebActivity-----";
    private WebView wv;
    private String url;
    private TextView mTitle;
    private ImageView mBack_close;
    private Settings mSettings;
    private boolean ishasFocus = false;
    /**
     * Static, so it outlives this instance: when it is true at destroy time the anti-addiction
     * close report is skipped and the flag is reset to false for the next page.
     */
    public static boolean closeFromWebAtAddiction;
    private Activity instance;
    public static final String PROTOCOL = "protocol";
    /**
     * Set after an external app is launched from the page; onResume reads it to schedule the order
     * check, and the handler clears it once the check has been sent.
     */
    private boolean isFinish = false;
    private RelativeLayout rl_wx;
    /**
     * Only message 1 is handled, and only while the window has focus; if it arrives unfocused
     * nothing runs and isFinish stays true, so the next onResume posts it again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (ishasFocus) {
                        wv.loadUrl("javascript:onCheckOrder()");
                        isFinish = false;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.getInstance(TAG).d("onCreate");

        instance = this;
        // initdata must run first, because the orientation switch and every later step read
        // mSettings.
        initdata();

        // The switch relies on initdata turning a null orientation into an empty string, since a
        // switch on a null String throws NullPointerException; "h" locks sensor landscape, "s"
        // locks sensor portrait, and any other value uses the SDK default.
        switch (mSettings.orientation) {
            case "h":
                GameSDKApi.setActRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case "s":
                GameSDKApi.setActRequestedOrientation(this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                GameSDKApi.setOrientation(this);
                break;
        }

        setContentView(MResource.getLayoutID(instance, "a_sdk_activity_float_webview"));
        // Must come after setContentView, because the helper takes the first child of the content
        // frame and watches its layout.
        AndroidBug5497Workaround.assistActivity(this);

        // initView has to run before initWebViewSetting, because it looks up wv and the title
        // views that the WebView callbacks use.
        initView();
        setFinishOnTouchOutside(mSettings.canFinishTouchOutside);//点击弹框外部可以关闭弹框


        initWebViewSetting();
    }

    /**
     * Stores url and settings under the keys initdata reads back; settings must not be null,
     * because initdata dereferences it straight away.
     */
    public static void jump(Activity context, String url, Settings settings, boolean isNewTaskFlag) {
        Intent i = new Intent(context, FloatWebActivity.class);
        if (isNewTaskFlag) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("url", url);
        i.putExtra("settings", settings);
        context.startActivity(i);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getWindow() != null) {
            // The full-size layout is applied first, so initActivityScreen can then replace it
            // with the window set up for the current isCenter mode.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initActivityScreen();
    }

    private void initActivityScreen() {
        try {
            // Example: orientation "" goes to changeWindow; "s" with "protocol", or "h"/"s" with
            // "false", hides the navigation bar; "h" with "true" matches no branch and leaves the
            // window unchanged.
            if (!(TextUtils.equals("h", mSettings.orientation) || TextUtils.equals("s", mSettings.orientation))) {
                changeWindow();
            } else if (TextUtils.equals("s", mSettings.orientation) && TextUtils.equals(PROTOCOL, mSettings.isCenter)) {
                //竖屏
                hideNavigationBar();
            } else if ((TextUtils.equals("s", mSettings.orientation) || TextUtils.equals("h", mSettings.orientation))
                    && TextUtils.equals("false", mSettings.isCenter)) {
                //区分协议和头像屏幕
                hideNavigationBar();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void changeWindow() {
        // The three isCenter values are checked one after another, and each picks its own
        // GameSDKApi window setup; only the protocol case also shows the title bar.
        if ("true".equals(mSettings.isCenter)) {
            GameSDKApi.getInstance(instance).getWindow(instance, 20);
        }
        if ("false".equals(mSettings.isCenter)) {
            GameSDKApi.getInstance(instance).getWebWindow(instance);
        }
        if (PROTOCOL.equals(mSettings.isCenter)) {
            GameSDKApi.getInstance(instance).getHoldWindow(instance);
            rl_wx.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mTitle = findViewById(MResource.getIdentifier(instance, "id", "tv_wx"));
        mBack_close = findViewById(MResource.getIdentifier(instance, "id", "iv_wx"));
        wv = findViewById(MResource.getIdentifier(instance, "id", "wx"));
        rl_wx = findViewById(MResource.getIdentifier(instance, "id", "rl_wx"));

        // In protocol mode the close button steps back through web history and finishes only when
        // there is none left; in portrait mode it finishes at once; otherwise no click listener is
        // set here.
        if (PROTOCOL.equals(mSettings.isCenter)) {
            mBack_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wv != null) {
                        if (wv.canGoBack()) {
                            wv.goBack();
                        } else {
                            finish();
                        }
                    }
                }
            });
        } else if (TextUtils.equals(mSettings.orientation, "s")) {
            mBack_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FloatWebActivity.this.finish();
                }
            });
        }

        //竖屏
        if (TextUtils.equals(mSettings.orientation, "s")) {
            // Portrait always shows a light title bar whose text starts empty; onReceivedTitle
            // fills in the page title later.
            rl_wx.setVisibility(View.VISIBLE);
            int color_int = Color.parseColor("#EFEFEF");
            rl_wx.setBackgroundColor(color_int);
            mTitle.setText("");
            mTitle.setTextColor(MResource.getColorInt(instance, "yxf_sdk_black"));
            mBack_close.setImageResource(MResource.getIdentifier(instance, "drawable", "a_sdk_left_close"));
        }

        if (mSettings.backgroundTransparent) {
            wv.setBackgroundColor(Color.TRANSPARENT);
        } else {
            wv.setBackgroundColor(Color.WHITE);
        }
    }

    private void initdata() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        mSettings = (Settings) intent.getSerializableExtra("settings");
        // Keeps orientation non-null for the switch in onCreate and for the TextUtils comparisons
        // elsewhere.
        if (mSettings.orientation == null) {
            mSettings.orientation = "";
        }
        LogUtil.getInstance(TAG).d(String.format("initdata: url = %s 设置参数 = %s", url, mSettings.toString()));
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        // The 10dp rounded clip needs isClip and an SDK above LOLLIPOP, that is API 22 or higher;
        // on older devices the WebView stays square.
        if (mSettings.isClip) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                wv.setClipToOutline(true);
                wv.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), DimensionUtil.dip2px(instance, 10));
                    }
                });
            }
        }
        wv.resumeTimers();
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Fixing text zoom at 100 keeps the system font-size setting from rescaling the page
        // layout.
        wv.getSettings().setTextZoom(100);
        // The page's scripts reach the bridge as "ix", and it receives finish as its close
        // callback, so JavaScript can close this activity.
        JsBridge ix = new JsBridge(this, this::finish);

        ix.setWebView(wv);
        wv.addJavascriptInterface(ix, "ix");

        wv.setWebChromeClient(
                new MyChromeClient(this) {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {//标题
                        super.onReceivedTitle(view, title);
                        //动态设置webView的标题
                        mTitle.setText(title);
                    }

                }
        );


        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.getInstance(TAG).d("shouldOverrideUrlLoading url : " + url);
                // Returning true keeps the WebView from loading the scheme itself; when the app is
                // missing only a toast appears and isFinish is left as it was.
                if (url.startsWith("weixin://")) {
                    if (!KeFuUtil.isWeixinAvilible(instance)) {
                        DialogUtil.toast(instance, "请先安装手机微信");
                    } else {
                        //实现自定义跳转
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        isFinish = true;
                    }
                    return true;
                } else if (url.startsWith("mqqwpa://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // This branch is reached only for URLs with this prefix, so a failed
                        // launch still returns true and the WebView never tries to load the link.
                        return url.startsWith("mqqwpa://");
                    }
                } else if (parseScheme(url)) {
                    try {
                        if (KeFuUtil.checkAliPayInstalled(instance)) {
                            // Clearing the component and selector and adding BROWSABLE limit the
                            // parsed intent to activities that accept browser links, not a
                            // component named inside the URI.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            isFinish = true;
                            return true;
                        } else {
                            if (wv != null) {
                                wv.goBack();
                            }
                            DialogUtil.toast(instance, "请先安装手机支付宝");
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Every URL not consumed above is loaded in the WebView through return false; this
                // host only reveals the title bar first.
                if (url.contains("mclient.alipay.com")) {
                    // 支付宝 H5 页面需要显示标题栏
                    rl_wx.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A new route is requested only when the ping to the configured host fails and the
                // activity's current url, not the failing one, uses that host.
                boolean pingIpSuccess = CheckHostApi.getInstance().pingIpSuccess(Constants.WEBVIEWURL, 4, 7);
                if (!pingIpSuccess && url.contains(Constants.WEBVIEWURL)) {
                    new GetRouteTask(new RouteCallBack() {
                        @Override
                        public void onFail(String error) {
                            LogUtil.getInstance(TAG).e("错误信息 = " + error);

                            ToastUtils.showToast(ContextManager.getGlobalContext(), "域名切换失败,请联系客服~");
                        }

                        @Override
                        public void onSuccess(String newRoute) {
                            if (!Util.isEmpty(newRoute)) {
                                // Example: with WEBVIEWURL "A" and newRoute "B", url "A/pay"
                                // becomes "B/pay"; the shared constant is updated as well, so
                                // later pages build on the new host.
                                url = url.replace(Constants.WEBVIEWURL, newRoute);
                                Constants.WEBVIEWURL = newRoute;
                                LogUtil.getInstance(TAG).e("切换的域名=" + newRoute);
                                loadUrl();
                            }
                        }

                    }, "android_yxf_h5").postExecute();

                }
            }
        });

        loadUrl();

    }

    private void loadUrl() {
        wv.loadUrl(url);
    }

    /**
     * Matches the exact "platformapi/startApp" or "platformapi/startapp" path on any SDK; above M
     * it also accepts both words anywhere, so "platformapi?x=startApp" matches only on API 24 or
     * higher.
     */
    public boolean parseScheme(String url) {
        if (url.contains("platformapi/startApp")) {
            return true;
        } else if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && (url.contains("platformapi") && url.contains("startApp"))) {
            return true;
        }
        if (url.contains("platformapi/startapp")) {
            return true;
        }
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && (url.contains("platformapi") && url.contains("startapp"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.getInstance(TAG).d("hasFocus : " + hasFocus);
        // The delayed order check reads this, so it does nothing while another window holds focus.
        ishasFocus = hasFocus;
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.getInstance(TAG).d("onResume");
        // 从外部支付应用返回后，延时让页面检查订单
        if (isFinish) {
            // Example: coming back from the external app at time t posts message 1 for t + 2000
            // ms, and the handler then calls onCheckOrder if the window is focused.
            mHandler.sendEmptyMessageDelayed(1, 2000);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first moves through web history; with no history and canCancel false the key is
        // consumed so the page stays open, otherwise the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv.canGoBack()) {
                wv.goBack();
                return true;
            } else {
                if (!mSettings.canCancel) return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.getInstance(TAG).d("onDestroy");

        // When opened for payment, each close reports PayResult(0) to a registered listener,
        // whatever happened in the page.
        if (mSettings.isPay && GameSDKApi.sOnPayStatusChanged != null)
            GameSDKApi.sOnPayStatusChanged.onPayStatusChanged(new PayResult(0));

        // Closing the anti-addiction page, unless the page set closeFromWebAtAddiction, reports a
        // close from outside and continues the login callback; any other close just resets the
        // flag.
        if (!closeFromWebAtAddiction && url.contains(ROUTER_ADDICTION)) {
            // 上报数据
            CollectData.getInstance().collect(GameSDKApi.getAcontext(), CollectData.ANTI_ADDICTION, CollectData.CLOSE_FROM_OUTSIDE, null);
            GameSDKApi.getInstance(instance).LoginSuccess(GameSDKApi.getAcontext(), 1, SDKAppService.logincallBack);
        } else {
            closeFromWebAtAddiction = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.getInstance(TAG).d("onActivityResult resultCode ：" + resultCode);
        LogUtil.getInstance(TAG).d("onActivityResult requestCode ：" + requestCode);

        if (requestCode == 5173 && MyChromeClient.UploadMsg != null) {
            LogUtil.getInstance(TAG).d("onActivityResult 111");
            //3.0--4.3：当从文件选择页面回来时会调用该方法，可以在这里获取intent传来的uri参数并传递给UploadMsg回调
            LogUtil.getInstance(TAG).d("onActivityResult 111 MyChromeClient.UploadMsg = " + MyChromeClient.UploadMsg);
            LogUtil.getInstance(TAG).d("onActivityResult 111 MyChromeClient.UploadMsg2 = " + MyChromeClient.UploadMsg2);
            LogUtil.getInstance(TAG).d("onActivityResult 111 aaa");
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                LogUtil.getInstance(TAG).d("onActivityResult 111 bbb");
                String path = ImageFilePath.getPath(this, result);
                if (!TextUtils.isEmpty(path)) {
                    result = Uri.parse("file:///" + path);
                }
            }
            MyChromeClient.UploadMsg.onReceiveValue(result);
            MyChromeClient.UploadMsg = null;
        } else if (requestCode == 5173 && MyChromeClient.UploadMsg2 != null) {
            LogUtil.getInstance(TAG).d("onActivityResult 222");
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    LogUtil.getInstance(TAG).d("onActivityResult 222 aaa MyChromeClient.mCameraFilePath : " + MyChromeClient.mCameraFilePath);
                    if (MyChromeClient.mCameraFilePath != null) {
                        results = new Uri[]{Uri.fromFile(new File(MyChromeClient.mCameraFilePath))};
                    }
                } else {
                    LogUtil.getInstance(TAG).d("onActivityResult 222 bbb");
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            MyChromeClient.UploadMsg2.onReceiveValue(results);
            MyChromeClient.UploadMsg2 = null;
        } else {
            LogUtil.getInstance(TAG).d("onActivityResult 333");
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Once the activity is finishing, a logged-in user with loaded info gets a red-point
        // refresh, so badges reflect whatever was done in the page.
        if (SDKAppService.yxfUserInfo != null) {
            if (SDKAppService.isLogin) {
                new GetRedPointTask(true).postExecute();
            }
        }
    }

    /**
     * Builder-style options for this activity; it is Serializable so it can travel as an Intent
     * extra, and create plus the chained setters are the only way to build one.
     */
    public static class Settings implements Serializable {

        /**
         * Compared against "true", "false" and PROTOCOL to pick the window setup and close
         * behavior; any other value matches none of them.
         */
        private String isCenter = "false";
        private boolean canFinishTouchOutside = true;
        private String orientation = "";
        private boolean isPay = false;
        private boolean canCancel = true;
        private boolean isClip = false;
        public boolean backgroundTransparent = false;

        private Settings() {

        }

        public static Settings create() {
            return new Settings();
        }

        public Settings isCenter(String mIsCenter) {
            this.isCenter = mIsCenter;
            return this;
        }


        public Settings canFinishTouchOutside(boolean finish) {
            this.canFinishTouchOutside = finish;
            return this;
        }

        public Settings orientation(String orientation) {
            this.orientation = orientation;
            return this;
        }

        public Settings isPay(boolean isPay) {
            this.isPay = isPay;
            return this;
        }

        public Settings canCancel(boolean cancel) {
            this.canCancel = cancel;
            return this;
        }

        public Settings isClip(boolean isClip) {
            this.isClip = isClip;
            return this;
        }

        public Settings setBackgroundTransparent(boolean backgroundTransparent) {
            this.backgroundTransparent = backgroundTransparent;
            return this;
        }

        @Override
        public String toString() {
            return "Settings{" +
                    "isCenter='" + isCenter + '\'' +
                    ", canFinishTouchOutside=" + canFinishTouchOutside +
                    ", orientation='" + orientation + '\'' +
                    ", isPay=" + isPay +
                    ", canCancel=" + canCancel +
                    ", isClip=" + isClip +
                    ", backgroundTransparent=" + backgroundTransparent +
                    '}';
        }
    }

    /**
     * Only acts when the device has a navigation bar: it installs the listener first, so bars that
     * reappear later are hidden again, then hides them now.
     */
    private void hideNavigationBar() {
        if (ScreenUtils.hasNavBar(getApplicationContext()))
        { // 如果底部存在虚拟按键的情况，需要隐藏
            setScrollWindowListenerAndHideBottom();
            hideBottomUI(getWindow().getDecorView());
        }
    }

    /**
     * Example: in portrait with a 1920px display height and a 120px navigation bar, the WebView
     * height becomes 1800; in landscape the display width is used instead.
     */
    private void setNavigationBar() {
        int heightNavigationBar = ScreenUtils.getNavigationBarHeight(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = wv.getLayoutParams();
        if (!GameSDKApi.getInstance(this).isLandscape())
            layoutParams.height = getWindowManager().getDefaultDisplay().getHeight() - heightNavigationBar;
        else
            layoutParams.height = getWindowManager().getDefaultDisplay().getWidth() - heightNavigationBar;

        LogUtil.getInstance(TAG).e("有虚拟按键height = " + layoutParams.height + "虚拟按键的高度" + heightNavigationBar);
        wv.setLayoutParams(layoutParams);

    }

    // 系统栏可见性变化时重新隐藏底部虚拟按键
    private void setScrollWindowListenerAndHideBottom() {
        // Any system UI visibility change, such as a swipe that reveals the bars, re-applies the
        // hidden flags.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideBottomUI(getWindow().getDecorView());
            }
        });
    }

    private void hideBottomUI(View view) {
        // The base flags are combined with sticky immersive mode from KitKat on; older SDKs get
        // low profile plus window flag changes instead.
        int bottomUIMenu = 0x00002702;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bottomUIMenu |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            bottomUIMenu |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        view.setSystemUiVisibility(bottomUIMenu);
    }

    /**
     * Resizes the content view to the visible display frame on every global layout, so that a soft
     * keyboard shrinks the page instead of covering it.
     */
    static class AndroidBug5497Workaround {

        // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

        public static void assistActivity(Activity activity) {
            new AndroidBug5497Workaround(activity);
        }

        private View mChildOfContent;
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams frameLayoutParams;

        private AndroidBug5497Workaround(Activity activity) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            // Example: root height 2000 and visible height 1200 give a difference of 800, which is
            // above 500, so the content is set to 1200; a difference of 100 restores the full
            // 2000.
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                // Remembering the last height makes repeated layout passes with the same visible
                // frame do nothing, which stops requestLayout from looping.
                usableHeightPrevious = usableHeightNow;
            }
        }

        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            // Height of the window area not covered by system bars or the keyboard.
            return (r.bottom - r.top);
        }

    }
}
