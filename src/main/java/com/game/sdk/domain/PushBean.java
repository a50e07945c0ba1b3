/*
 * Mutable holder of the login or exit popup reply. The top level holds code, message and
 * popStatus, and a nested DataBean describes the popup itself. Fields are written through setters
 * and read through getters. Any int left unset stays 0, and any string or data left unset stays
 * null.
 */
package com.game.sdk.domain;

/**
 * 登录弹窗 / 退出弹窗接口返回的数据（见 ResultCode.loginPopup）。
 */
public class PushBean {
    private int code;
    private String message;
    /**
     * popStatus sits at the top level, apart from DataBean's popType.
     */
    private int popStatus;
    /**
     * Null until setData runs, so check it before reading any popup detail.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPopStatus() {
        return popStatus;
    }

    public void setPopStatus(int popStatus) {
        this.popStatus = popStatus;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so a DataBean can be built and used without an outer PushBean.
     */
    public static class DataBean {
        private int closeable;
        private int id;
        private String icon;
        private String linkUrl;
        /**
         * Image and title strings, each null until its setter runs.
         */
        private String popImg;
        private String popTitle;
        /** 1 消息弹窗，2 对话框弹窗 */
        private int popType;
        private String popContent;
        /** 1 仅一次，2 每天一次，3 每次，4 可选择不再提醒 */
        private int pushFrequency;
        private int linkType;

        public int getCloseable() {
            return closeable;
        }

        public void setCloseable(int closeable) {
            this.closeable = closeable;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public String getPopImg() {
            return popImg;
        }

        public void setPopImg(String popImg) {
            this.popImg = popImg;
        }

        public String getPopTitle() {
            return popTitle;
        }

        public void setPopTitle(String popTitle) {
            this.popTitle = popTitle;
        }

        /**
         * Returns 0 when unset, which is neither a message popup (1) nor a dialog popup (2).
         */
        public int getPopType() {
            return popType;
        }

        public void setPopType(int popType) {
            this.popType = popType;
        }

        public String getPopContent() {
            return popContent;
        }

        public void setPopContent(String popContent) {
            this.popContent = popContent;
        }

        /**
         * Returns 0 when unset, which is outside the documented values 1 to 4.
         */
        public int getPushFrequency() {
            return pushFrequency;
        }

        public void setPushFrequency(int pushFrequency) {
            this.pushFrequency = pushFrequency;
        }

        public int getLinkType() {
            return linkType;
        }

        public void setLinkType(int linkType) {
            this.linkType = linkType;
        }
    }
}
