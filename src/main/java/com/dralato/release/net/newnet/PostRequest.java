/*
 * Sends a POST request whose body is the parameter string as UTF-8 bytes, and passes the success
 * or failure results delivered through HttpRequest on to an optional YYNetCallBack.
 */
package com.dralato.release.net.newnet;

import com.dralato.release.net.newnet.bean.RError;
import com.dralato.release.net.newnet.bean.RResult;
import com.dralato.release.net.newnet.interfaces.YYNetCallBack;
import com.dralato.release.net.newnet.request.HttpRequest;
import com.dralato.release.net.newnet.utils.NetTextUtils;

public class PostRequest extends HttpRequest {

    private YYNetCallBack listener;

    public PostRequest(String url, String para, YYNetCallBack listener){
        super(url);
        // The inherited data field is the request body, so a null or empty para gives whatever
        // NetTextUtils.getBytesUTF8 returns for it.
        this.data= NetTextUtils.getBytesUTF8(para);
        this.listener=listener;
    }

    @Override
    public void onSucces(RResult rResult) {
        // A null listener is allowed, and results are then dropped.
        if(listener!=null){
            listener.onSucces(rResult);
        }
    }

    @Override
    public void onFail(RError rError) {
        if(listener!=null){
            listener.onFail(rError);
        }
    }
}
