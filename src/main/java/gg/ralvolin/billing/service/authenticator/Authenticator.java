/*
 * Android account authenticator that turns AccountManager requests into backend calls.
 * getAuthToken checks the requested token type, stores the caller's response in a per-thread slot
 * and hands off to authorizeUser. authorizeUser sends the cached access token as a Bearer header
 * and copies any returned code, token, authorization_code or id_token into the result Bundle. On a
 * 401 with an expired, invalid or unauthorized token code, it trades the refresh token kept as the
 * account password for a new access token and retries once; if that fails it either reports the
 * account status or deletes the account and returns an intent to AuthenticatorActivity for a fresh
 * sign-in. All network calls run synchronously on the calling thread, and addAccount likewise
 * answers with an intent for that activity.
 */
package gg.ralvolin.billing.service.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bugsnag.android.Bugsnag;
import com.google.gson.Gson;

import gg.ralvolin.billing.network.APIHelper;
import gg.ralvolin.billing.network.api.BackendApiCallService;
import gg.ralvolin.billing.pojo.AuthRequest;
import gg.ralvolin.billing.pojo.AuthResponse;
import gg.ralvolin.billing.pojo.TokenRequest;
import gg.ralvolin.billing.pojo.TokenRespone;
import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.AuthenticatorActivity;
import gg.ralvolin.billing.service.Network.APIClient;
import gg.ralvolin.billing.service.customException.AccountsTaskFailedException;
import gg.ralvolin.billing.service.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

class Authenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "Authenticator";
    private final Context mContext;
    /**
     * Holds the caller's response from getAuthToken so that reLoginOnError, reached on the same
     * thread through the synchronous authorizeUser chain, can pass it to the relogin intent; a
     * read on any other thread sees null.
     */
    final ThreadLocal<AccountAuthenticatorResponse> mResponse = new ThreadLocal<>();

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Timber.tag(TAG).d("addAccount");
        // Runs before the device-type check below; when that check is false no intent is built and
        // the method returns null.
        ApplicationSDK.getInstance().setPlayerTypeDeviceType(mContext);
        if(ApplicationSDK.isBluestacksOrMobile()) {
            Intent intent = new Intent(mContext, AuthenticatorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

            // Returning the intent under KEY_INTENT lets AccountManager launch the sign-in screen,
            // which receives the response object so it can deliver the new account.
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Timber.tag(TAG).v("confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Timber.tag(TAG).v("editProperties()");
        throw new UnsupportedOperationException();
    }

    /**
     * reLogin allows one token refresh on a 401: the retry after a successful refresh passes
     * false, so a second 401 falls through to errorCase with the server message instead of
     * looping.
     */
    private Bundle authorizeUser(Account account, String authTokenType, Bundle options, boolean reLogin) {
        Bugsnag.leaveBreadcrumb("authroizeUser");
        final BackendApiCallService apiService =
                APIClient.getInstance().getBackendRetrofit().create(BackendApiCallService.class);

        final AuthRequest request = new AuthRequest();
        request.setResponse_type(authTokenType);
        String client_id = options.getString("client_id");
        // re_login defaults to true when the options omit it; it only decides whether a lost or
        // unusable refresh token yields a relogin intent or a plain error Bundle.
        boolean re_login = options.getBoolean("re_login", true);
        request.setClient_id(client_id);

        Utils.logIfRunningOnNowgg(TAG, "authroizeUser: request is " + request);
        AccountManager am = AccountManager.get(mContext);
        // Reads the cached access token without a network call; generateTokenFromRefreshTokenSync
        // stores its result under the same "accessToken" type, so the retry picks the new token up
        // here.
        String accessToken = am.peekAuthToken(account, "accessToken");
        Call<AuthResponse> authResponseCall = apiService.auth(request,"Bearer "+accessToken);

        try {
            // Blocks until the call finishes; an IOException lands in the catch at the end and
            // becomes an error Bundle carrying the exception message.
            Response<AuthResponse> response = APIHelper.executeWithRetry(authResponseCall);
            if (response.isSuccessful()) {
                AuthResponse authResponse = response.body();
                if (authResponse != null) {
                    // The success Bundle always carries the account name, the type "ralvolin.gg"
                    // and KEY_BOOLEAN_RESULT true, then adds only the credential fields the server
                    // filled; for example, a reply with just a code yields a code key and no token
                    // keys.
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, "ralvolin.gg");
                    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                    result.putString("hostUrl", Utils.getHostUrl(mContext));
                    if (!TextUtils.isEmpty(authResponse.getCode())) {
                        result.putString("code", authResponse.getCode());
                    }
                    if (!TextUtils.isEmpty(authResponse.getToken())) {
                        result.putString("token", authResponse.getToken());
                    }
                    if (!TextUtils.isEmpty(authResponse.getAuthorization_code())) {
                        result.putString("authorization_code", authResponse.getAuthorization_code());
                    }
                    if (!TextUtils.isEmpty(authResponse.getId_token())) {
                        result.putString("id_token", authResponse.getId_token());
                    }
                    return result;
                } else {
                    return errorCase(account, authTokenType, "authResponse is null");
                }
            } else {
                Gson gson = new Gson();
                // Gson returns null for an empty body, so the fallback stands in for an
                // unsuccessful reply with a null code; a 401 then reaches errorCase with a null
                // message.
                TokenRespone error = gson.fromJson(response.errorBody().charStream(), TokenRespone.class);
                if (error == null) error = new TokenRespone(false, null, null, null, null, null);
                if (response.code() == 401 && reLogin) {
                    Timber.tag(TAG).d("on 401 onResponse: %s", response.errorBody());
                    Timber.tag(TAG).d("on 401 onResponse: error  %s", error);
                    // Only these three codes trigger a refresh; a 401 with any other code is
                    // returned as the error message.
                    if (!error.isSuccess() && ("EXPIRED_TOKEN".equals(error.getCode()) || "INVALID_TOKEN".equals(error.getCode()) || "INVALID_AUTHORIZATION".equals(error.getCode()))) {
                        // The refresh token is kept as the account password.
                        String refreshToken = am.getPassword(account);
                        if (refreshToken == null) {
                            Timber.tag(TAG).d("onResponse: refreshToken is lost ");
                            // When isBluestacksOrMobile is false, the failure is only reported and
                            // an error Bundle returned; otherwise the stored account is removed
                            // first and, if re_login allows, the caller gets a relogin intent
                            // instead.
                            if(!ApplicationSDK.isBluestacksOrMobile()){
                                Utils.reportAccountStatus(Utils.getAuthUserId(), false, "refreshToken lost");
                            } else {
                                Utils.deleteOldAccount(mContext);
                                if(re_login){
                                    return reLoginOnError(account, authTokenType, client_id, "refreshToken lost");
                                }
                            }
                            return errorCase(account, authTokenType, "refreshToken lost");
                        }
                        //also do token exchange to get new valid access token
                        boolean success = generateTokenFromRefreshTokenSync(account, refreshToken);
                        if (success) {
                            // Retry with reLogin false so the refreshed token gets exactly one
                            // more attempt.
                            return authorizeUser(account, authTokenType, options, false);
                        } else {
                            if(!ApplicationSDK.isBluestacksOrMobile()){
                                Utils.reportAccountStatus(Utils.getAuthUserId(), false, "unable to create access token from refresh token");
                            } else {
                                Utils.deleteOldAccount(mContext);
                                if (re_login) {
                                    return reLoginOnError(account, authTokenType, client_id, "unable to create access token from refresh token");
                                }
                            }

                            return errorCase(account, authTokenType, "unable to create access token from refresh token");
                        }
                    } else {
                        return errorCase(account, authTokenType, error.getCode());
                    }
                } else {
                    Timber.tag(TAG).d("onResponse: %s", response.errorBody());
                    return errorCase(account, authTokenType, error.getMsg());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return errorCase(account, authTokenType, e.getMessage());
        }
    }

    /**
     * Exchanges a refresh token for a new access token using the client credentials from Utils,
     * stores it with setAuthToken and returns true. Any unsuccessful reply or IOException returns
     * false and leaves the cached token as it was. The error body is parsed only so it can be
     * logged.
     */
    public boolean generateTokenFromRefreshTokenSync(Account account, String refreshToken) {
        final BackendApiCallService apiService =
                APIClient.getInstance().getBackendRetrofit().create(BackendApiCallService.class);

        final TokenRequest request = new TokenRequest();
        request.setClient_id(Utils.getClientId());
        request.setClient_secret(Utils.getClientSecret());
        request.setGrant_type("refresh_token");
        request.setToken_type("token");
        request.setRefresh_token(refreshToken);

        // the request and response carry the client secret and tokens, so they are not logged
        Utils.logIfRunningOnNowgg(TAG, "onStartCommand: requesting token refresh");
        Call<TokenRespone> responseCall = apiService.generateToken(request);
        try {
            Response<TokenRespone> response = APIHelper.executeWithRetry(responseCall);
            if (response.isSuccessful()) {
                Utils.logIfRunningOnNowgg(TAG, "onResponse: token refreshed");
                // The token is stored as returned, without an emptiness check.
                String accessToken = response.body().getToken();
                AccountManager am = AccountManager.get(mContext);
                am.setAuthToken(account, "accessToken", accessToken);
                return true;
            } else {
                if (response.errorBody() != null) {
                    Timber.tag(TAG).d("on 401 onResponse: %s", response.errorBody());
                    Gson gson = new Gson();
                    TokenRespone error = gson.fromJson(response.errorBody().charStream(), TokenRespone.class);
                    Timber.tag(TAG).d("on 401 onResponse: error  %s", error);
                }
                Timber.tag(TAG).d("onResponse: %s", response.body());
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every failure path ends here: it reports a non-fatal event to Bugsnag and returns
     * KEY_BOOLEAN_RESULT false with the message, account name, token type and host URL, so the
     * caller gets a result Bundle rather than an exception.
     */
    private Bundle errorCase(Account account, String authTokenType, String response) {
        Bugsnag.leaveBreadcrumb("authroizeUser with authTokenType: " + authTokenType + " ,response: " + response);
        Bugsnag.notify(new AccountsTaskFailedException("authroizeUser"));
        Timber.tag(TAG).d("errorCase() called with: account = [" + account + "], authTokenType = [" + authTokenType + "], response = [" + response + "]");
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ERROR_MESSAGE, response);
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        result.putString("username", account.name);
        result.putString("authtokenType", authTokenType);
        result.putString("hostUrl", Utils.getHostUrl(mContext));
        return result;
    }

    /**
     * Unlike errorCase, this returns no result data: the KEY_INTENT Bundle makes AccountManager
     * start AuthenticatorActivity with action RELOGIN_ON_TOKEN_LOST, the client id, the token type
     * and the response stored by getAuthToken.
     */
    private Bundle reLoginOnError(Account account, String authTokenType, String client_id, String response) {
        Bugsnag.leaveBreadcrumb("authroizeUser with authTokenType: " + authTokenType + " ,response: " + response);
        Bugsnag.notify(new AccountsTaskFailedException("authroizeUser"));
        Timber.tag(TAG).d("reLoginOnError() called with: account = [" + account + "], authTokenType = [" + authTokenType + "], response = [" + response + "]");

        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.setAction("RELOGIN_ON_TOKEN_LOST");
        intent.putExtra("client_id", client_id);
        intent.putExtra("token_type", authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mResponse.get());

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options) {
        Timber.v("getAuthToken()");

        // Accepts any type containing "token" or "code", such as "id_token" or
        // "authorization_code"; a type like "access" is rejected with an error message and no
        // boolean result.
        if (!(authTokenType.contains("token") || authTokenType.contains("id_token") || authTokenType.contains("code"))) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }
        // Must be set before authorizeUser, because reLoginOnError reads it further down the same
        // call.
        mResponse.set(response);
        return authorizeUser(account, authTokenType, options, true);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Timber.tag(TAG).d("getAuthTokenLabel() called with: authTokenType = [" + authTokenType + "]");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Timber.v("hasFeatures()");
        final Bundle result = new Bundle();
        // Reports every requested feature as unsupported.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Timber.tag(TAG).v("updateCredentials()");
        return null;
    }
}
