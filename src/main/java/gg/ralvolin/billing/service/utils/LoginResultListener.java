/*
 * Callback that receives a login result code and its data bundle.
 */
package gg.ralvolin.billing.service.utils;

import android.os.Bundle;

public interface LoginResultListener {
    void onLoginResult(int resultCode, Bundle data);
}
