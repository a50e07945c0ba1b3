/*
 * Turns a JSON reply into a result holding a numeric code, a message and a DataBean with a flag, a
 * phone number, an agent name and a fast-login value. parseJson fills the code and message first,
 * then copies the data fields only when the code equals CODE_OK and a "data" object exists.
 * Callers then check getCode and ask the DataBean, through canFastBuffLogin, whether fastLogin is
 * 1.
 */
package com.game.sdk.domain;

import org.json.JSONObject;

public class BuffPhoneRes {
    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = 1;

    private int code;
    //响应的数据
    private DataBean data;
    private String message;

    /**
     * 解析 json
     * @param json 传来的 json
     * @return 对象
     */
    public static BuffPhoneRes parseJson(String json) {
        // The DataBean is created before parsing and attached even for an error code, so a
        // successfully parsed result always has non-null data; in that case its strings stay null
        // and fastLogin stays 0.
        DataBean dataBean = new DataBean();
        BuffPhoneRes buffPhoneRes = new BuffPhoneRes(CODE_ERROR);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing or non-numeric "code" falls back to CODE_ERROR (1), so an empty object {}
            // parses as an error carrying default data.
            int code = jsonObject.optInt("code" , CODE_ERROR);
            buffPhoneRes.setCode(code);

            String message = jsonObject.optString("message");
            buffPhoneRes.setMessage(message);

            JSONObject data_json = jsonObject.optJSONObject("data");
            // Data is copied only for code 0; e.g. {"code":1,"data":{"phone":"x"}} yields a
            // DataBean whose phone stays null.
            if (data_json != null && code == CODE_OK) {
                String bufFlag = data_json.optString("bufFlag");
                String phone = data_json.optString("phone");
                // optInt gives 0 when "fastLogin" is absent, which canFastBuffLogin reads as
                // false.
                int fastLogin = data_json.optInt("fastLogin");
                String agentName = data_json.optString("agentName");
                dataBean.setAgentName(agentName);
                dataBean.setBufFlag(bufFlag);
                dataBean.setPhone(phone);
                dataBean.setFastLogin(fastLogin);
            }
            buffPhoneRes.setData(dataBean);
        } catch (Exception e) {
            // Any failure, including text that cannot be parsed as a JSON object, yields null
            // rather than an error result, so callers must check for null.
            return null;
        }
        return buffPhoneRes;
    }
    /**
     * data and message stay null until their setters run.
     */
    public BuffPhoneRes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BuffPhoneRes{" +
                "code=" + code +
                ", data=" + data.toString() +
                ", message='" + message + '\'' +
                '}';
    }

    public static class DataBean {
        private String bufFlag;
        private int fastLogin;
        private String phone;
        private String agentName;

        /**
         * Only the exact value 1 enables fast login; 0, 2 or a missing field all return false.
         */
        public boolean canFastBuffLogin() {
            return fastLogin == 1;
        }

        public String getAgentName() {
            return agentName;
        }

        public void setAgentName(String agentName) {
            this.agentName = agentName;
        }

        public String getBufFlag() {
            return bufFlag;
        }

        public void setBufFlag(String bufFlag) {
            this.bufFlag = bufFlag;
        }

        public int getFastLogin() {
            return fastLogin;
        }

        public void setFastLogin(int fastLogin) {
            this.fastLogin = fastLogin;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "bufFlag='" + bufFlag + '\'' +
                    ", fastLogin=" + fastLogin +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }
}
