/*
 * A bound service that creates an Authenticator in onCreate and gives its binder to every client
 * that binds.
 */
package gg.ralvolin.billing.service.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import timber.log.Timber;

public class AuthenticationService extends Service {
    private static final String TAG = "AuthenticationService";

    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        Timber.tag(TAG).d("onCreate() called");
        mAuthenticator = new Authenticator(this);
    }


    @Override
    public void onDestroy() {
        Timber.tag(TAG).d("onDestroy() called");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.tag(TAG).d("onBind() called with: intent = [" + intent + "]");
        // mAuthenticator is set in onCreate, which the system runs before onBind, so it is never
        // null here.
        return mAuthenticator.getIBinder();
    }
}
