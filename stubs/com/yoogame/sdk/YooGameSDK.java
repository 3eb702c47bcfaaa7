package com.yoogame.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.yoogame.sdk.inner.base.LoginResult;
import com.yoogame.sdk.inner.base.PayResult;
import com.yoogame.sdk.inner.log.LogUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the sign-in and payment SDK: no screens and no server. It answers after the call
 * returns, posted to the main thread: init succeeds, login signs in a guest, logout and submit
 * succeed, and pay answers unpaid (-300). Only a test's own calls set it paid or failing.
 */
public class YooGameSDK {
    private static final YooGameSDK sInstance = new YooGameSDK();
    private YooGameListener mListener;
    private boolean mPaid;
    private boolean mFailing;

    public static YooGameSDK getInstance() {
        return sInstance;
    }

    /** For tests only: pay answers paid. */
    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    /** For tests only: init, login and logout answer with their failure codes. */
    public void setFailing(boolean failing) {
        mFailing = failing;
    }

    public void wdSetListener(YooGameListener listener) {
        mListener = listener;
    }

    public void wdInital(Activity activity, String appId, String appKey) {
        answer(-100, () -> mListener.onInit());
    }

    public void wdLogin() {
        answer(-200, () -> mListener.onLoginResult(new LoginResult(
                UUID.randomUUID().toString(), UUID.randomUUID().toString(), "Guest")));
    }

    public void wdLogout() {
        answer(-400, () -> mListener.onLogout());
    }

    public void wdPay(final JSONObject orderInfo) {
        post(() -> {
            if (mPaid) {
                mListener.onPayResult(new PayResult(orderInfo));
            } else {
                mListener.onResult(-300, "unpaid");
            }
        });
    }

    public void wdSubmitExtraData(JSONObject data) {
        LogUtil.d("wdSubmitExtraData " + data);
        post(() -> mListener.onSubmitExtraDataResult());
    }

    public void onActivityPause() {
        LogUtil.d("onActivityPause");
    }

    public void onActivityResume() {
        LogUtil.d("onActivityResume");
    }

    public void onActivityDestroy() {
        LogUtil.d("onActivityDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void answer(final int failCode, final Runnable success) {
        post(() -> {
            if (mFailing) {
                mListener.onResult(failCode, "failed");
            } else {
                success.run();
            }
        });
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
