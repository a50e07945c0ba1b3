/*
 * Sends a request to the given URL with no body, since data is set to null, and forwards each
 * success or failure from HttpRequest to the listener, or drops it when the listener is null.
 */
package com.dralato.release.net.newnet;

import com.dralato.release.net.newnet.bean.RError;
import com.dralato.release.net.newnet.bean.RResult;
import com.dralato.release.net.newnet.interfaces.YYNetCallBack;
import com.dralato.release.net.newnet.request.HttpRequest;

public class PostRequestCDN extends HttpRequest {


    private YYNetCallBack listener;

    public PostRequestCDN(String url, YYNetCallBack listener){
        super(url);
        this.data=null;
        this.listener=listener;
    }

    @Override
    public void onSucces(RResult rResult) {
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
