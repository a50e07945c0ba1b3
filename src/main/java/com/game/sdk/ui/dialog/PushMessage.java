/*
 * Shows a short-lived popup banner near the top of an activity, filled from a PushBean. The user
 * can tap it to follow its link, fling it upward to close it, or drag it up and let it bounce
 * back. The static show method builds a PopupWindow and then wires a gesture detector, a click
 * listener and a touch listener. The touch listener passes each event to the detector, moves the
 * window during drags and turns short touches into clicks. The popup closes itself after ten
 * seconds. asTipPushBean builds a bean that carries only a title.
 */
package com.game.sdk.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sdk.GameSDKApi;
import com.game.sdk.SDKAppService;
import com.game.sdk.domain.PushBean;
import com.game.sdk.ui.asyTask.ClickPopupTask;
import com.game.sdk.ui.asyTask.LoginPopupTask;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.JumpKit;
import com.game.sdk.util.MResource;

/**
 * All drag state (touch-down point, last move point, resting offset) is held in static fields.
 * Every popup shown through this class therefore shares it, and show resets only position.
 */
public class PushMessage {
    //手指按下时的坐标
    private static float rawY = 0f, rawX = 0f;
    //手指移动时的坐标
    private static float curY = 0f;
    //拖动的高度
    private static float position;
    // 上划关闭的距离阈值
    private static int flingSize = 50;

    //可移动的大小，也是PopupWindow距顶部的默认偏移
    private static int movableSize = 100;
    private PushMessage() {
    }

    /**
     * With asTip true the popup shows a fixed tip icon, hides the right arrow and ignores taps, so
     * only the bean's title is read. With asTip false the image comes from the bean, and a tap
     * follows the bean's link.
     */
    public static void show(final Activity activity, final PushBean pushBean, final boolean asTip) {
        View view = LayoutInflater.from(activity).inflate(MResource.getLayoutID(activity, "a_sdk_dialog_popup_message"), null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The window is placed movableSize pixels below the top, which is also the offset that
        // drags are clamped to.
        popupWindow.showAtLocation(view.getRootView(), Gravity.TOP, 0, movableSize);
        // The animation style is set after the window is already showing, so the update call that
        // follows is needed for the style to apply.
        popupWindow.setAnimationStyle(MResource.getIdentifier(activity,"style","popupWindowToTop"));
        popupWindow.update();

        TextView content = view.findViewById(MResource.getIdentifier(activity, "id", "tv_content"));
        ImageView image = view.findViewById(MResource.getIdentifier(activity, "id", "img"));
        ImageView right = view.findViewById(MResource.getIdentifier(activity, "id", "img_right"));

        // Resets the shared resting offset so this popup's drag math starts from its initial
        // position and not from a previous popup's.
        position = movableSize;

        // The text width is a share of the stored screen width: 40% in landscape, 50% in portrait.
        // For example, a 1920-pixel screen in landscape gives 768.
        if (GameSDKApi.getInstance(activity).isLandscape()){
            content.setWidth((int) (SDKAppService.screenWidth*0.4));
        }else {
            content.setWidth((int) (SDKAppService.screenWidth*0.5));
        }
        // A TextView runs marquee scrolling only while it is selected.
        content.setSelected(true);
        content.setText(pushBean.getData().getPopTitle());
        if (asTip) {
            right.setVisibility(View.INVISIBLE);
            image.setImageResource(MResource.getIdentifier(activity, "drawable", "a_sdk_tips_icon"));
        } else {
            ImgUtil.onNetAcition(image, pushBean.getData().getPopImg(), 0);
        }

        // onFling measures the upward distance in raw pixels. For example, a fling from y 300 to y
        // 220 gives 80, which is above flingSize 50, so the popup closes and the event is
        // consumed.
        final GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                //上划收缩
                float distance = e1.getRawY() - e2.getRawY();
                if (distance > flingSize) {
                    popupWindow.dismiss();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // isRecord belongs to this listener instance, so the once-only report is counted per
        // popup.
        view.setOnClickListener(new View.OnClickListener() {
            //点击是否已上报
            private boolean isRecord;

            @Override
            public void onClick(View v) {
                // Tip popups carry no link, so a tap does nothing.
                if (asTip) return;

                JumpKit.jump(activity, pushBean.getData().getLinkType(), pushBean.getData().getLinkUrl());
                popupWindow.dismiss();
                LoginPopupTask.addReadFlag(activity,pushBean);
                // The click report is sent once for each popup; the read flag is added on every
                // click.
                if (!isRecord){
                    isRecord = true;
                    SDKAppService.popup_id = pushBean.getData().getId();
                    new ClickPopupTask(activity).postExecute();
                }
            }
        });

        // This listener returns true for every event, so the view consumes the whole gesture. That
        // is why a tap has to be turned into a click by hand on ACTION_UP.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // 监听滑动手势
                gestureDetectorCompat.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rawY = event.getRawY();
                        rawX = event.getRawX();
                        break;
                    // The new offset is the finger's vertical travel added to the resting offset,
                    // capped at movableSize. For example, with position 100 and a touch-down at y
                    // 500, moving to 440 gives 40 and the popup rises. Moving to 560 gives 160,
                    // which is cut back to 100, so the popup cannot be dragged below its start.
                    case MotionEvent.ACTION_MOVE:
                        //当手指在按下并移动时，获取手指当前位置与初始位置距离
                        curY = event.getRawY();
                        //得到PopupWindow实际的纵向偏移
                        int realY = (int) (curY - rawY + position);
                        //不超过可移动的大小
                        realY = realY > movableSize ? movableSize : realY;
                        // Passing -1 for width and height keeps the window's current size.
                        popupWindow.update(0, realY, -1, -1);
                        break;

                    // Movement under 20 pixels on both axes counts as a tap, and no bounce is run.
                    case MotionEvent.ACTION_UP:
                        //判断当前手指位置与首次接触点的距离，若距离过小则判定为点击事件，performClick()
                        if (Math.abs(rawX - event.getRawX()) < 20 && Math.abs(rawY - event.getRawY()) < 20) {
                            v.performClick();
                            break;
                        }
                        //抬起时的纵向偏移
                        final int releaseY = (int) (curY - rawY + position);
                        // A release below the start leaves the popup at the clamped position, so
                        // the resting offset is simply set back to movableSize.
                        if (releaseY > movableSize) { //向下拖动超过movableSize时不反弹
                            position = movableSize;
                            break;
                        }

                        position = releaseY; //为下次移动时提供偏移量
                        //自定义反弹效果
                        ValueAnimator anim = ValueAnimator.ofFloat(0.1f, 0.5f, 0.7f, 0.9f, 1f);
                        // Each frame places the window at releaseY + f × (movableSize − releaseY),
                        // which ends exactly at movableSize. For example, with releaseY 40 the
                        // frames step through about 46, 70, 82, 94 and 100. The keyframes are
                        // evenly timed, so the first step is the largest.
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float f = (float) animation.getAnimatedValue();
                                int bounceY = (int) ((f * (movableSize - releaseY)));
                                popupWindow.update(0, releaseY + bounceY, -1, -1);
                            }
                        });
                        anim.start();
                        //反弹回movableSize处，为下次移动提供最新偏移量
                        position = movableSize;
                        break;
                }
                return true;
            }
        });

        // The popup closes after 10 000 ms whether or not the user has interacted with it.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 10000);
    }

    /**
     * Only the title is set; every other data field keeps its default. This matches what show
     * reads when asTip is true.
     */
    public static PushBean asTipPushBean(String content) {
        PushBean pushBean = new PushBean();
        PushBean.DataBean dataBean = new PushBean.DataBean();
        dataBean.setPopTitle(content);
        pushBean.setData(dataBean);
        return pushBean;
    }
}
