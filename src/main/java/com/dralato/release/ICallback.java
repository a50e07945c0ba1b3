package com.dralato.release;

import com.dralato.release.model.UserInfoModel;

/**
 * The host's answer to a login intercept check (see service.InterceptService).
 */
public interface ICallback {
    void loginSuccess(UserInfoModel userInfoModel);

    void onError(int code, String msg);
}
