/*
 * BaseNetTask subclass for the float-ball message: it supplies the URL from
 * Constants.FLOAT_MESSAGE(), an empty parameter string and a parser that builds a FloatMessageBean
 * from the reply text. The callback goes straight to BaseNetTask.
 */
package com.game.sdk.task;

import com.game.sdk.bean.FloatMessageBean;
import com.game.sdk.domain.IBaseCallBack;
import com.game.sdk.util.Constants;

import org.json.JSONException;

/**
 * Fetches the float-ball message after login. The body holds only the common parameters.
 */
public class FloatMessageTask extends BaseNetTask<FloatMessageBean> {

    public FloatMessageTask(IBaseCallBack<FloatMessageBean> callBack) {
        super(callBack);
    }

    @Override
    public String getUrl() {
        return Constants.FLOAT_MESSAGE();
    }

    @Override
    public String getParams() {
        // An empty string means this request adds nothing to the body.
        return "";
    }

    @Override
    public FloatMessageBean parse(String json) throws JSONException {
        return FloatMessageBean.parse(json);
    }
}
