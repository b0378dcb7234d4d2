/*
 * Stands in for AccountManager so that getAuthToken and addAccount reach the app's own
 * AuthenticationService. Each override wraps its authenticator call in a Request and hands it to
 * ask. ask binds the service on the main looper, makes the call on a new thread, and returns a
 * future that the authenticator's response completes. Nothing is asked until the main looper runs
 * the posted setup, so a main-thread caller blocking in getResult waits out the timeout.
 */
package gg.ralvolin.billing.service;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import gg.ralvolin.billing.service.authenticator.AuthenticationService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's part of AccountManager.getAuthToken and addAccount: Android's account service binds
 * the account type's authenticator (the app's AuthenticationService) and asks it, off the
 * caller's thread.
 * Robolectric's own AccountManager only hands back stored tokens, and keeps a store per context.
 */
@Implements(AccountManager.class)
public class ShadowAccountService extends ShadowAccountManager {
    /** One account store for the device, whichever context asks (Robolectric keeps one per context). */
    @Implementation
    protected static AccountManager get(Context context) {
        // Every context resolves to the application context, so all callers share one
        // AccountManager and its accounts.
        return (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        // No activity is passed, so an intent answer is returned inside the result bundle rather
        // than started.
        return ask((authenticator, response) -> authenticator.getAuthToken(response, account, authTokenType, options),
                null, callback, handler);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // With an activity, an intent answer is started from it, and the future waits for that
        // screen to answer.
        return ask((authenticator, response) -> authenticator.getAuthToken(response, account, authTokenType, options),
                activity, callback, handler);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // A null options bundle becomes an empty one before the authenticator sees it.
        return ask((authenticator, response) -> authenticator.addAccount(response, accountType, authTokenType,
                requiredFeatures, options == null ? new Bundle() : options), activity, callback, handler);
    }

    private interface Request {
        void ask(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    /**
     * Asks the authenticator; an intent it answers with is started from the caller's activity,
     * whose screen then answers through the response the intent carries.
     */
    private static AccountManagerFuture<Bundle> ask(Request request, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        CompletableFuture<Bundle> result = new CompletableFuture<>();
        Handler main = new Handler(Looper.getMainLooper());
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) {
                Intent intent = value.getParcelable(AccountManager.KEY_INTENT);
                // The intent is started only when both the activity and the intent exist;
                // otherwise the whole bundle becomes the result.
                if (activity != null && intent != null) {
                    main.post(() -> activity.startActivity(intent));
                } else {
                    result.complete(value);
                }
            }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) {
                Bundle error = new Bundle();
                error.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
                error.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
                // Errors complete the future normally with a bundle, so getResult returns the code
                // and message instead of throwing.
                result.complete(error);
            }
        };
        // the service is created on the main thread, and asked on a binder thread
        main.post(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                    .setupService(AuthenticationService.class).onBind(new Intent("android.accounts.AccountAuthenticator")));
            // The call runs on a fresh thread, not the main one, and anything it throws fails the
            // future.
            new Thread(() -> {
                try {
                    request.ask(authenticator, response);
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            }).start();
        });
        AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            // Cancelling is not supported: nothing is stopped and false is returned.
            @Override public boolean cancel(boolean b) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return result.isDone(); }
            // With no timeout given, getResult waits 30 seconds; a timeout, a failure or an
            // interrupt is rethrown as IllegalStateException.
            @Override public Bundle getResult() { return getResult(30, TimeUnit.SECONDS); }
            @Override public Bundle getResult(long timeout, TimeUnit unit) {
                try {
                    return result.get(timeout, unit);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        if (callback != null) {
            Handler target = new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper());
            // The callback runs after success and failure alike, posted to the handler's looper,
            // or to the main looper when no handler is given.
            result.whenComplete((b, e) -> target.post(() -> callback.run(future)));
        }
        return future;
    }
}
