package com.yoogame.sdk;

import com.yoogame.sdk.inner.base.LoginResult;
import com.yoogame.sdk.inner.base.PayResult;

/** Stand-in for the sign-in and payment SDK's listener. */
public interface YooGameListener {
    void onInit();

    void onLoginResult(LoginResult loginResult);

    void onSubmitExtraDataResult();

    void onLogout();

    void onPayResult(PayResult payResult);

    void onResult(int stateCode, String resultDesc);
}
