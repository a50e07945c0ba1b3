/*
 * Holds process-wide state for an automatic web jump in one lazily created instance: whether group
 * details have finished loading, whether the floating web view may show, the target URL and the
 * jump type, where 0 means no jump. The fields are plain and unsynchronized and start as false,
 * empty and 0 until set.
 */
package com.game.sdk.util.web;

public class AutoJumpUtils {

    private AutoJumpUtils() {
    }


    private static volatile AutoJumpUtils jumpUtils = null;

    /**
     * Double-checked locking on the volatile field creates the single instance at most once across
     * threads.
     */
    public static AutoJumpUtils getInstance(){
        if(jumpUtils==null){
            synchronized (AutoJumpUtils.class){
                if(jumpUtils == null){
                    jumpUtils = new AutoJumpUtils();
                }
            }
        }
        return jumpUtils;
    }

    /**
     * 是否拉取群聊信息完成
     */
    private boolean loadGroupDetailFinish = false;

    public boolean isLoadGroupDetailFinish() {
        return loadGroupDetailFinish;
    }

    public void setLoadGroupDetailFinish(boolean loadGroupDetailFinish) {
        this.loadGroupDetailFinish = loadGroupDetailFinish;
    }

    /**
     * 是否显示悬浮框
     */
    private boolean canShowFloatWeb = false;

    public boolean isCanShowFloatWeb() {
        return canShowFloatWeb;
    }

    public void setCanShowFloatWeb(boolean canShowFloatWeb) {
        this.canShowFloatWeb = canShowFloatWeb;
    }

    private String jumpWebUrl = "";

    public String getJumpWebUrl() {
        return jumpWebUrl;
    }

    public void setJumpWebUrl(String jumpWebUrl) {
        this.jumpWebUrl = jumpWebUrl;
    }

    /**
     * 自动跳转网页类型，0 为不跳转
     */
    private int jumpWebType = 0;

    public int getJumpWebType() {
        return jumpWebType;
    }

    public void setJumpWebType(int jumpWebType) {
        this.jumpWebType = jumpWebType;
    }
}
