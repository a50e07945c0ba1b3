/*
 * Fetches the risk software list through BaseNetTask, which calls getParams, getUrl and parse on
 * this subclass.
 */
package com.game.sdk.task;

import com.game.sdk.bean.RiskSoftWareResult;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.Constants;

import org.json.JSONException;

public class GetRiskSoftwareListTask extends  BaseNetTask<RiskSoftWareResult>{

    public GetRiskSoftwareListTask(IBaseCallBack<RiskSoftWareResult> iBaseCallBack) {
        super(iBaseCallBack);
    }

    /**
     * Returns an empty parameter string: this request has no fields of its own.
     */
    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String getUrl() {
        return Constants.GET_RISK_SOFT_LIST();
    }

    @Override
    public RiskSoftWareResult parse(String response) throws JSONException {
        return RiskSoftWareResult.parse(response);
    }
}
