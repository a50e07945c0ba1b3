/*
 * Parses a risk app reply into two lists of RiskSoftWareBean, "list" and "noList", taken from the
 * "data" object. parse returns null for an empty string, for a code of 0 without "data", and for
 * any exception during parsing. Otherwise it returns a bean whose list starts empty and is
 * replaced only by a non-empty parsed list. noList stays null unless a non-empty "noList" array is
 * present. parseSoftWareBeanList turns each array into beans.
 */
package com.game.sdk.bean;

import com.game.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskSoftWareResult extends BaseBean {
    List<RiskSoftWareBean> list;
    List<RiskSoftWareBean> noList;

    public RiskSoftWareResult(int code, String message,
                              List<RiskSoftWareBean> list) {
        super(code, message);
        this.list = list;
    }

    public List<RiskSoftWareBean> getList() {
        return list;
    }

    public void setList(List<RiskSoftWareBean> list) {
        this.list = list;
    }

    public List<RiskSoftWareBean> getNoList() {
        return noList;
    }

    public void setNoList(List<RiskSoftWareBean> noList) {
        this.noList = noList;
    }

    public static RiskSoftWareResult parse(String resp) {
        if (StringUtil.isEmpty(resp)) {
            return null;
        }
        try {
            JSONObject respJson = new JSONObject(resp);
            int code = respJson.optInt("code", 1);
            String msg = respJson.optString("message");
            // Starting with an empty list means getList returns a non-null list for any bean that
            // parse returns, unlike getNoList.
            RiskSoftWareResult bean = new RiskSoftWareResult(code, msg, new ArrayList<RiskSoftWareBean>());
            if (code == 0) {
                JSONObject data = respJson.optJSONObject("data");
                // A successful code without "data" returns null, not a bean with code 0.
                if (data == null) {
                    return null;
                }
                JSONArray riskSoftArray = data.optJSONArray("list");
                List<RiskSoftWareBean> riskSoftWareBeans = parseSoftWareBeanList(riskSoftArray);
                // A missing or empty array leaves the default in place. For example, "list": []
                // keeps the empty starting list, and "noList": [] leaves noList null.
                if (riskSoftWareBeans != null && !riskSoftWareBeans.isEmpty()) {
                    bean.setList(riskSoftWareBeans);
                }
                JSONArray softArray = data.optJSONArray("noList");
                List<RiskSoftWareBean> softWareBeans = parseSoftWareBeanList(softArray);
                if (softWareBeans != null && !softWareBeans.isEmpty()) {
                    bean.setNoList(softWareBeans);
                }
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static List<RiskSoftWareBean> parseSoftWareBeanList(JSONArray array) {

        // An absent array gives null; the caller treats that the same as an empty result.
        if (array == null) {
            return null;
        }
        List<RiskSoftWareBean> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that is not a JSON object throws here and is logged and skipped, so the
                // result can be shorter than the array.
                JSONObject jsonObject = array.getJSONObject(i);
                if (jsonObject != null) {
                    RiskSoftWareBean riskSoftWareBean =
                            new RiskSoftWareBean(jsonObject.optString("id"),
                                                 jsonObject.optString("name"),
                                                 jsonObject.optString("packName"));
                    list.add(riskSoftWareBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
