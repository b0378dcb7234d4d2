package gg.ralvolin.billing.service;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import gg.ralvolin.billing.service.authenticator.AuthenticationService;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The host's part of AccountManager.getAuthToken: Android's account service binds the account
 * type's authenticator (the app's AuthenticationService) and asks it, off the caller's thread.
 * Robolectric's own AccountManager only hands back stored tokens, and keeps a store per context.
 */
@Implements(AccountManager.class)
public class ShadowAccountService extends ShadowAccountManager {
    /** One account store for the device, whichever context asks (Robolectric keeps one per context). */
    @Implementation
    protected static AccountManager get(Context context) {
        return (AccountManager) context.getApplicationContext().getSystemService(Context.ACCOUNT_SERVICE);
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        CompletableFuture<Bundle> result = new CompletableFuture<>();
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { result.complete(value); }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) {
                Bundle error = new Bundle();
                error.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
                error.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
                result.complete(error);
            }
        };
        // the service is created on the main thread, and asked on a binder thread
        new Handler(Looper.getMainLooper()).post(() -> {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                    .setupService(AuthenticationService.class).onBind(new Intent("android.accounts.AccountAuthenticator")));
            new Thread(() -> {
                try {
                    authenticator.getAuthToken(response, account, authTokenType, options);
                } catch (Exception e) {
                    result.completeExceptionally(e);
                }
            }).start();
        });
        AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            @Override public boolean cancel(boolean b) { return false; }
            @Override public boolean isCancelled() { return false; }
            @Override public boolean isDone() { return result.isDone(); }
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
            result.whenComplete((b, e) -> target.post(() -> callback.run(future)));
        }
        return future;
    }
}
