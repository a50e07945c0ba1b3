/*
 * Receives a request's outcome: onSucces with the response body text, onFail with the reason it
 * failed.
 */
package com.dralato.release.net.newnet.interfaces;

import com.dralato.release.net.newnet.bean.RError;
import com.dralato.release.net.newnet.bean.RResult;

public interface YYNetCallBack {
    void onSucces(RResult rResult);

    void onFail(RError rError);
}
