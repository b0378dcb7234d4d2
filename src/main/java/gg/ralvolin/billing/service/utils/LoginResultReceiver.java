/*
 * Forwards a ResultReceiver result to the LoginResultListener given at construction, after logging
 * the code and bundle.
 */
package gg.ralvolin.billing.service.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

public class LoginResultReceiver extends ResultReceiver {
    private static final String TAG = "LoginResultReceiver";
    LoginResultListener loginResultListener;

    public LoginResultReceiver(LoginResultListener loginResultListener) {
        // The handler on the main looper makes onReceiveResult, and so the listener, run on the
        // main thread whatever thread sends the result.
        super(new Handler(Looper.getMainLooper()));
        this.loginResultListener = loginResultListener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        BillingLogger.d(TAG, "onReceiveResult() called with: resultCode = [" + resultCode + "], resultData = [" + resultData.toString() + "]");
        loginResultListener.onLoginResult(resultCode, resultData);
    }
}
