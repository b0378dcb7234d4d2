/*
 * Bound service that gives one permitted companion package the stored refresh token and account
 * email and lets that package replace them. Both binder methods first check the calling UID's
 * packages and throw SecurityException for any other caller. The values live in the private
 * "account" preferences, which setLoginToken writes and generateLoginTokenForCaller reads.
 */
package gg.ralvolin.billing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;

import timber.log.Timber;

public class SecureLoginService extends Service {

    private static final String TAG = "SecureLoginService";
    private static final String ALLOWED_CERT_SHA256 = "ab12cd34ef56...";

    /**
     * Each method checks the caller before it reads or writes anything, using the UID of the
     * current binder transaction.
     */
    private final ISecureLoginService.Stub binder = new ISecureLoginService.Stub() {
        @Override
        public Bundle getLoginToken() throws RemoteException {
            Log.d(TAG, "getLoginToken() called");
            enforceCallerAllowed();
            return generateLoginTokenForCaller();
        }

        @Override
        public void setLoginToken(String refresh_token, String account_email) throws RemoteException {
            Log.d(TAG, "setLoginToken() called");
            enforceCallerAllowed();
            SharedPreferences sharedPreferences = getSharedPreferences("account", Context.MODE_PRIVATE);
            // Each value gets its own synchronous commit; the flag records that the token arrived
            // through this binder.
            sharedPreferences.edit().putBoolean("set_refresh_token_aidl", true).commit();
            sharedPreferences.edit().putString("account_refresh_token", refresh_token).commit();
            sharedPreferences.edit().putString("account_email", account_email).commit();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private Bundle generateLoginTokenForCaller() {
        SharedPreferences sharedPreferences = getSharedPreferences("account", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        // Missing entries come back as empty strings, never as absent keys.
        bundle.putString("refresh_token", sharedPreferences.getString("account_refresh_token", ""));
        bundle.putString("account_email", sharedPreferences.getString("account_email", ""));
        return bundle;
    }

    private void enforceCallerAllowed() {
        if (!isCallerAllowed()) {
            throw new SecurityException("Unauthorized caller for SecureLoginService");
        }
    }

    private boolean isCallerAllowed() {

        int callingUid = Binder.getCallingUid();

        // Returns null for an unknown UID, and can return several names when packages share a user
        // id, so each name is checked.
        String[] packages = getPackageManager().getPackagesForUid(callingUid);

        if (packages == null || packages.length == 0) {
            return false;
        }
        Timber.tag(TAG).d("packages : %s", Arrays.toString(packages));

        for (String pkg : packages) {
            // Exact package-name match; any one match admits the caller.
            if ("gg.ralvolin.companion.lite".equals(pkg)) {
                return true;
            }
        }

        return false;

    }
}
