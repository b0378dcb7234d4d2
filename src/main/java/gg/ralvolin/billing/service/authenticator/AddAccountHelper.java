/*
 * Turns either an authorization code or a refresh token into a signed-in account of type
 * "ralvolin.gg" in the AccountManager. The auth-code path in addAccount(String) may first fetch
 * instance user data. It then swaps the code for access and refresh tokens and calls getUserInfo.
 * The refresh-token path in the three-argument addAccount either uses the given access token or
 * gets one through generateTokenFromRefreshToken. getUserInfo feeds onAuthenticationResult, which
 * calls finishLogin to replace any existing account, store the credentials and notify other
 * components. The tokens and the result handler are static fields shared by all instances, and
 * every failure goes through failureCase, which reports it, answers a waiting handler and
 * broadcasts the stop signal.
 */
package gg.ralvolin.billing.service.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bugsnag.android.Bugsnag;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import gg.ralvolin.billing.network.APIHelper;
import gg.ralvolin.billing.network.api.BackendApiCallService;
import gg.ralvolin.billing.network.api.MetaDataService;
import gg.ralvolin.billing.pojo.InstanceUserData;
import gg.ralvolin.billing.pojo.TokenRequest;
import gg.ralvolin.billing.pojo.TokenRespone;
import gg.ralvolin.billing.pojo.UserInfoResponse;
import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.Interfaces.AutheticatorActivityResultApiCallHandler;
import gg.ralvolin.billing.service.Interfaces.BackendApiCallResponseHandler;
import gg.ralvolin.billing.service.Network.APIClient;
import gg.ralvolin.billing.service.customException.AccountsIllegalStateException;
import gg.ralvolin.billing.service.fcm.FcmRepository;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.Utils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class AddAccountHelper {
    private static final String TAG = "AuthenticationResponse";
    /**
     * Static, so a token written by one helper is seen by any later one. It is set by
     * generateTokenFromAuthcode, generateTokenFromRefreshToken and the three-argument addAccount,
     * and finishLogin saves it as the account's "accessToken" auth token.
     */
    private static String mAccessToken;
    /**
     * Static refresh token that finishLogin stores as the account password. When it is null,
     * getUserInfo falls back to the password of the stored account before it refreshes.
     */
    private static String mRefreshToken;
    /**
     * Static and set only by the two-argument constructor. returnResultToActivity dereferences it,
     * so every caller first checks mReturnResult.
     */
    private static AutheticatorActivityResultApiCallHandler mAutheticatorActivityResultApiCallHandler;
    /**
     * Written only by addAccount(String). finishLogin saves it under "auth_code" after a
     * successful add. On the refresh-token path it stays null.
     */
    private String mAuthCode;
    private final Context mContext;
    private final AccountManager mAccountManager;
    /**
     * True only for a helper built with a handler. It decides whether outcomes go to the handler
     * or, off ApplicationSDK.isBluestacksOrMobile(), to Utils.reportAccountStatus.
     */
    private boolean mReturnResult;
    private final SharedPreferences mSharedPreferences;
    /**
     * Set by the refresh-token addAccount so that finishLogin tags its host message with caller
     * "bsx" instead of "android".
     */
    private boolean addAccountWithRefreshToken = false;
    APIClient apiClient = APIClient.getInstance();
    /**
     * Public and static; in this class it is only written, by getInstanceUserDataAndAddAccount
     * from the instance data response.
     */
    public static String AUTH_TOKEN = "";
    /**
     * Built while fields are initialised, before the constructor body runs, from the shared
     * APIClient backend Retrofit.
     */
    public BackendApiCallService backendApiCallService = apiClient.getBackendRetrofit().create(BackendApiCallService.class);

    /**
     * Without a handler mReturnResult stays false, so outcomes are reported through
     * Utils.reportAccountStatus instead of a callback.
     */
    public AddAccountHelper(Context mContext) {
        this.mContext = mContext;
        mAccountManager = AccountManager.get(mContext);
        mSharedPreferences = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * The handler goes into a static field, so creating another helper with a handler replaces the
     * one that earlier helpers answer.
     */
    public AddAccountHelper(Context mContext, AutheticatorActivityResultApiCallHandler autheticatorActivityResultApiCallHandler) {
        this.mContext = mContext;
        mAccountManager = AccountManager.get(mContext);
        mReturnResult = true;
        mSharedPreferences = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
        AddAccountHelper.mAutheticatorActivityResultApiCallHandler = autheticatorActivityResultApiCallHandler;
    }

    /**
     * Empty codes go to failureCase. A code equal to the last one saved by a successful
     * finishLogin is ignored: if "x" already produced an account, a second call with "x" only
     * broadcasts the stop signal and returns, with no request and no handler answer.
     */
    public void addAccount(String authCode) {
        if(TextUtils.isEmpty(authCode)) {
            Timber.tag(TAG).d("addAccount:  authCode is null or empty");
            failureCase("addAccount: authCode is null or empty", "authCode is null or empty");
            return;
        }
        mAuthCode = authCode;

        String prevAuthCode = mSharedPreferences.getString("auth_code", "");
        if(!TextUtils.isEmpty(prevAuthCode) && prevAuthCode.equals(mAuthCode)) {
            Timber.tag(TAG).e("authCode is already used, Not sending request again");
            Utils.sendStopAuthCodeServiceBroadcast(mContext);
            return;
        }
        // On these runtimes the code is exchanged at once; elsewhere instance user data is fetched
        // first so that AUTH_TOKEN is filled.
        if(ApplicationSDK.isBluestacksOrMobile() || ApplicationSDK.isNowgg()) {
            generateTokenFromAuthcode(authCode);

        } else {
            getInstanceUserDataAndAddAccount(authCode);
        }
    }

    /**
     * Success, an unsuccessful response and a network failure all continue to
     * generateTokenFromAuthcode. The metadata call only fills AUTH_TOKEN and leaves a breadcrumb,
     * so its failure never stops the login.
     */
    public void getInstanceUserDataAndAddAccount(final String authCode) {
        MetaDataService metaDataService = apiClient.getMetaDataRetrofit().create(MetaDataService.class);
        APIHelper.enqueueWithRetry(metaDataService.getUserData(), new Callback<InstanceUserData>() {
            @Override
            public void onResponse(Call<InstanceUserData> call, Response<InstanceUserData> response) {
                Timber.tag(TAG).e("onResponse() called with: call = [" + call + "], response = [" + response + "]");
                if(response.isSuccessful() && response.body() != null) {
                    InstanceUserData instanceUserData = response.body();
                    AddAccountHelper.AUTH_TOKEN = instanceUserData.getToken();
                    Bugsnag.leaveBreadcrumb("Instance user data populated : instanceId "
                        + instanceUserData.getNowInstanceId());
                    generateTokenFromAuthcode(authCode);
                } else {
                    Timber.tag(TAG).e("onResponse: is not isSuccessful for getUserData cannot proceed ");
                    generateTokenFromAuthcode(authCode);
                }
            }

            @Override
            public void onFailure(Call<InstanceUserData> call, Throwable t) {
                Timber.tag(TAG).e("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                generateTokenFromAuthcode(authCode);
            }
        });
    }

    /**
     * If an account with the same name already exists, only its password is updated when it
     * differs, and the method ends without adding again. A different or null name, or no account
     * at all, lets the login continue, and finishLogin then deletes the old account.
     */
    public void addAccount(String refreshToken, String accessToken, String userName) {
        if(TextUtils.isEmpty(refreshToken)) {
            Timber.tag(TAG).d("addAccount: refreshToken is null or empty");
            failureCase("addAccount: refreshToken is null or empty", "refreshToken is null or empty");
            return;
        }
        Account[] accounts = AccountManager.get(mContext.getApplicationContext())
            .getAccountsByType("ralvolin.gg");
        if(accounts.length > 0) {
            /* Login scenario when user with same or with different token came */
            String prevAcntUserName = accounts[0].name;
            // This reads the stored password into the static field for the comparison; if the
            // login continues, it is set to the new token further down.
            mRefreshToken = mAccountManager.getPassword(accounts[0]);
            if (prevAcntUserName != null && prevAcntUserName.equals(userName)) {
                if (mRefreshToken != null && mRefreshToken.equals(refreshToken)) {
                    Timber.tag(TAG).d("addAccount: account credential hasn't changed, returning.");
                } else {
                    mRefreshToken = refreshToken;
                    AccountManager.get(mContext).setPassword(accounts[0], mRefreshToken);
                    Timber.tag(TAG).d("addAccount: updating refreshToken.");
                }
                Utils.sendStopAuthCodeServiceBroadcast(mContext);
                return;
            } else if (prevAcntUserName == null) {
                Timber.tag(TAG).e("addAccount: account name is null.");
            }
        }
        // From here the refresh-token login always continues, and the flag changes the caller tag
        // in finishLogin.
        addAccountWithRefreshToken = true;
        mRefreshToken = refreshToken;

        // With no access token, one is made from the refresh token, and getUserInfo then runs with
        // callGenerateToken false, so a 401 there does not start another refresh.
        if(TextUtils.isEmpty(accessToken)) {
            Timber.tag(TAG).d("addAccount: calling generateTokenFromRefreshToken");
            Bugsnag.leaveBreadcrumb("addAccount: calling generateTokenFromRefreshToken");
            // Cleared so an earlier helper's access token is not kept;
            // generateTokenFromRefreshToken fills it on success before this handler calls
            // getUserInfo.
            mAccessToken = "";

            generateTokenFromRefreshToken(mRefreshToken, new BackendApiCallResponseHandler() {
                @Override
                public <T> void callFailed(Call<T> call) {
                }

                @Override
                public <T> void failedResponse(Response<T> response) {
                }

                @Override
                public <T> void successfulResponse(Response<T> response) {
                }
            });

            generateTokenFromRefreshToken(mRefreshToken, new BackendApiCallResponseHandler() {
                @Override
                public <T> void successfulResponse(Response<T> response) {
                    // The handler interface is generic, so the body is cast back to TokenRespone.
                    // A null response or body counts as a failure.
                    if (response != null && response.body() != null) {
                        TokenRespone tokenRespone = (TokenRespone) response.body();
                        getUserInfo(tokenRespone.getToken(), false);
                    } else {
                        Timber.tag(TAG).d("successfulResponse: can't complete addAccount%s", response);
                        failureCase("addAccount + generateTokenFromRefreshToken response.body() is not valid ",
                            "addAccount is not Successful generateTokenFromRefreshToken is response.body() is not valid");
                    }
                }

                @Override
                public <T> void failedResponse(Response<T> response) {
                    failureCase("addAccount + generateTokenFromRefreshToken failedResponse",
                            "addAccount is not Successful generateTokenFromRefreshToken failedResponse");
                }

                @Override
                public <T> void callFailed(Call<T> call) {
                    failureCase("addAccount + generateTokenFromRefreshToken callFailed",
                            "addAccount is not Successful generateTokenFromRefreshToken callFailed");
                }
            });
        } else {
            Timber.tag(TAG).d("addAccount: calling getUserInfo");
            Bugsnag.leaveBreadcrumb("addAccount: calling getUserInfo");
            // With an access token given, getUserInfo may refresh once on a 401, using the refresh
            // token set above.
            mAccessToken = accessToken;
            getUserInfo(mAccessToken, true);
        }
    }

    /**
     * A non-null name is passed as success and null as failure. The static handler must have been
     * set by the two-argument constructor.
     */
    public void returnResultToActivity(String accountName) {
        Timber.tag(TAG).d("returnResultToActivity");
        if(accountName != null)
            mAutheticatorActivityResultApiCallHandler.onSuccess(accountName);
        else
            mAutheticatorActivityResultApiCallHandler.onFailure();
    }

    /**
     * Sends the client id, secret and code. On success it stores both tokens in the static fields
     * and the "account" preferences, starts the FCM token upload, and goes on to getUserInfo with
     * callGenerateToken true. A non-2xx status, a null body or a network failure ends in
     * failureCase.
     */
    private void generateTokenFromAuthcode(String authCode) {
        Timber.tag(TAG).d("generateTokenFromAuthcode() called ");
        Bugsnag.leaveBreadcrumb("generateTokenFromAuthcode");
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setClient_id(Utils.getClientId());
        tokenRequest.setClient_secret(Utils.getClientSecret());
        tokenRequest.setCode(authCode);
        Utils.logIfRunningOnNowgg(TAG, "onStartCommand: request is " + tokenRequest);

        APIHelper.enqueueWithRetry(backendApiCallService.generateToken(tokenRequest), new Callback<TokenRespone>() {
            @Override
            public void onResponse(Call<TokenRespone> call, Response<TokenRespone> response) {
                if (response.isSuccessful()) {
                    Utils.logIfRunningOnNowgg(TAG, "onResponse: " + response.body());
                    if (response.body() != null) {
                        mRefreshToken = response.body().getRefresh_token();
                        mAccessToken = response.body().getToken();

                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
                        // Each apply() writes asynchronously; getUserInfo below does not read
                        // these preference keys.
                        sharedPreferences.edit().putString("account_access_token", mAccessToken).apply();
                        sharedPreferences.edit().putString("account_refresh_token", mRefreshToken).apply();

                        // The thread only starts the asynchronous FCM token request. The listener
                        // reads the static mAccessToken when it fires, not when the thread starts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Timber.tag(TAG).d("sending firebase token to cloud after login");
                                FirebaseMessaging.getInstance().getToken()
                                        .addOnCompleteListener(task -> {
                                            if (!task.isSuccessful()) {
                                                Timber.tag(TAG).w(task.getException(), "FCM Fetching FCM registration token failed");
                                                return;
                                            }
                                            // pass the token to the persistent cloud
                                            FcmRepository repository = new FcmRepository(mContext);
                                            repository.sendTokenToCloud(task.getResult(), mAccessToken);
                                        });
                            }
                        })
                        .start();

                        Bugsnag.leaveBreadcrumb("generateTokenFromAuthcode success");
                        getUserInfo(response.body().getToken(), true);
                    } else {
                        failureCase("generateTokenFromAuthcode response.body() is null",
                                "unable to generate token from AUTH_CODE response.body() is null with Successful response");
                    }
                } else {
                    // The error body is parsed only to log it. The failure reason carries the HTTP
                    // status, for example "generateTokenFromAuthcode :: 400".
                    if (response.errorBody() != null) {
                        TokenRespone tokenRespone = new Gson().fromJson(response.errorBody().charStream(), TokenRespone.class);
                        Timber.tag(TAG).d("generateTokenFromAuthcode error  %s", tokenRespone);
                    }
                    failureCase("generateTokenFromAuthcode :: " + response.code(),
                            "unable to generate token from AUTH_CODE with response code " + response.code());
                }
            }

            @Override
            public void onFailure(Call<TokenRespone> call, Throwable t) {
                failureCase("generateTokenFromAuthcode :: cail failed",
                        "unable to generate token from AUTH_CODE with error" + t.getMessage());
            }
        });
    }

    /**
     * Keeps at most one account of this type: an existing one is deleted first. If that deletion
     * fails, the login stops with an AccountsIllegalStateException report and a null result for a
     * waiting handler. The refresh token becomes the account password and the access token its
     * "accessToken" auth token.
     */
    private void finishLogin(String accountName, String userId) {
        Timber.tag(TAG).i("finishLogin()");

        final Context appContext = mContext.getApplicationContext();
        final Account[] accounts = AccountManager.get(appContext)
            .getAccountsByType("ralvolin.gg");
        if (accounts.length > 0) {
            /* Login scenario when user with same or with different token came
               Remove old account*/
            if(!Utils.deleteOldAccount(appContext)) {
                // We could not delete old account
                Utils.sendStopAuthCodeServiceBroadcast(appContext);
                Timber.tag(TAG).d("addAccount: Only one now.gg account supported");
                Bugsnag.notify(new AccountsIllegalStateException("finishLogin: Only one now.gg account supported"));
                if (mReturnResult) {
                    returnResultToActivity(null);
                }
                return;
            } else {
                Bugsnag.leaveBreadcrumb("old account deleted, will be adding new");
                Timber.tag(TAG).d("addAccount: old account deleted, will be adding new");
            }
        }

        Account account = new Account(accountName, "ralvolin.gg");

        boolean result = mAccountManager.addAccountExplicitly(account, mRefreshToken, null);
        Timber.tag(TAG).d("finishLogin: account add result %s", result);

        // On a false result only failureCase runs; the auth code, tokens and timestamp are not
        // saved.
        if (result) {
            // Saving the code only after a successful add is what lets addAccount(String) skip a
            // repeated code without blocking a retry after a failure.
            mSharedPreferences.edit().putString("auth_code", mAuthCode).apply();
            mAccountManager.setAuthToken(account, "accessToken", mAccessToken);
            //Save account creds for gg.ralvolin.player
            sendIntentForNowggAccountInfo(accountName, "ralvolin.gg", mRefreshToken, mAccessToken);
            saveTimeStampToDisk();
            // The host service gets the account message on isBluestacksOrMobile or when a handler
            // waits; otherwise the result goes to Utils.reportAccountStatus.
            if (ApplicationSDK.isBluestacksOrMobile() || mReturnResult) {
                String message = "";
                // The system property is set inside the try, so if it or the JSON building throws,
                // the message stays empty and the intent is still sent with an empty "response"
                // extra.
                try {
                    JSONObject jsonObject = new JSONObject();
                    SystemPropertiesProxy.set(appContext,"bst.account.refresh_token", mRefreshToken);
                    jsonObject.put("Token", mRefreshToken);
                    jsonObject.put("UserId", userId);
                    jsonObject.put("email", accountName);
                    if (addAccountWithRefreshToken)
                        jsonObject.put("addAccountCaller", "bsx");
                    else
                        jsonObject.put("addAccountCaller", "android");
                    message = jsonObject.toString();
                } catch (Exception e) {
                    Timber.tag(TAG).d("json exception while passing account added event to host");
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.bluestacks.BstCommandProcessor",
                        "com.bluestacks.BstCommandProcessor.BstCommandProcessorService"));
                intent.setAction("nowggAccountAdded");
                intent.putExtra("response", message);
                appContext.startService(intent);
                Utils.sendAccountAddedBroadcast(appContext);
            } else {
                Utils.reportAccountStatus(userId, true, "success");
            }
            if (mReturnResult) {
                returnResultToActivity(accountName);
            }
            // Sent on every success path, after a waiting handler has been answered.
            Utils.sendStopAuthCodeServiceBroadcast(appContext);

        } else {
            failureCase("addAccountExplicitly failed", "AccountManager.addAccountExplicitly failed");
        }
    }

    /**
     * Stores the wall-clock time of the add, in milliseconds, under "account_add_time".
     */
    private void saveTimeStampToDisk() {
        final SharedPreferences sp =
                mContext.getApplicationContext()
                        .getSharedPreferences(
                                "account", Context.MODE_PRIVATE);
        sp.edit()
                .putLong("account_add_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Succeeds only when the body and its user data are both present. The email becomes the
     * account name and the user id goes to finishLogin. Exceptions thrown inside finishLogin are
     * caught and turned into failureCase.
     */
    public void onAuthenticationResult(UserInfoResponse userInfoResponse) {
        boolean authenticationResult = userInfoResponse != null && userInfoResponse.getUserData() != null;
        Timber.tag(TAG).i("onAuthenticationResult(" + authenticationResult + ")");
        try {
            if (authenticationResult) {
                finishLogin(userInfoResponse.getUserData().getEmail(), userInfoResponse.getUserData().getUserId());
            } else {
                failureCase("getUserInfo::userInfoResponse is not vaild", userInfoResponse.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            failureCase("getUserInfo::userInfoResponse is not vaild", e.getMessage());
        }
    }

    /**
     * Always leaves a breadcrumb, notifies Bugsnag and broadcasts the stop signal. The reason
     * becomes the exception message, for example "onAuthenticationFailure: getUserInfo :: 500".
     * Status is reported only by a helper without a handler and off isBluestacksOrMobile, and a
     * waiting handler gets null.
     */
    public void failureCase(String reason, String breadCrumb) {
        Bugsnag.leaveBreadcrumb(breadCrumb);
        Bugsnag.notify(new IllegalStateException("onAuthenticationFailure: " + reason));

        if (!ApplicationSDK.isBluestacksOrMobile() && !mReturnResult)
            Utils.reportAccountStatus(Utils.getAuthUserId(), false, reason);
        if(mReturnResult) {
            returnResultToActivity(null);
        }
        Utils.sendStopAuthCodeServiceBroadcast(mContext);
    }

    /**
     * Uses the refresh_token grant. On success it sets the static mAccessToken before handing the
     * response to the handler. A non-2xx status goes to failedResponse after the parsed error is
     * logged, and a network failure goes to callFailed; the handler decides what happens next.
     */
    public void generateTokenFromRefreshToken(String refreshToken, BackendApiCallResponseHandler backendApiCallResponseHandler) {
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setClient_id(Utils.getClientId());
        tokenRequest.setClient_secret(Utils.getClientSecret());
        tokenRequest.setGrant_type("refresh_token");
        tokenRequest.setToken_type("token");
        tokenRequest.setRefresh_token(refreshToken);
        Utils.logIfRunningOnNowgg(TAG, "generateTokenFromRefreshToken: request is " + tokenRequest);

        APIHelper.enqueueWithRetry(backendApiCallService.generateToken(tokenRequest), new Callback<TokenRespone>() {
            @Override
            public void onResponse(Call<TokenRespone> call, Response<TokenRespone> response) {
                if (response.isSuccessful()) {
                    Timber.tag(TAG).d("onResponse: generateToken is successful");
                    mAccessToken = response.body().getToken();
                    backendApiCallResponseHandler.successfulResponse(response);
                } else {
                    if (response.errorBody() != null) {
                        Timber.tag(TAG).d("on 401 onResponse: %s", response.errorBody());
                        TokenRespone tokenRespone = new Gson().fromJson(response.errorBody().charStream(), TokenRespone.class);
                        Timber.tag(TAG).d("on 401 onResponse: error  %s", tokenRespone);
                    }
                    Timber.tag(TAG).d("onResponse: %s", response.body());
                    backendApiCallResponseHandler.failedResponse(response);
                }
            }

            @Override
            public void onFailure(Call<TokenRespone> call, Throwable t) {
                Timber.tag(TAG).d("onFailure: %s", t.getMessage());
                backendApiCallResponseHandler.callFailed(call);
            }
        });
    }

    /**
     * On success it saves the email and login token, then passes the body to
     * onAuthenticationResult. On a 401 with callGenerateToken true and code EXPIRED_TOKEN,
     * INVALID_TOKEN or INVALID_AUTHORIZATION, it refreshes the token and retries with
     * callGenerateToken false, so at most one refresh-and-retry happens. Every other outcome ends
     * in failureCase.
     */
    public void getUserInfo(String token, boolean callGenerateToken) {
        Bugsnag.leaveBreadcrumb("getUserInfo");
        APIHelper.enqueueWithRetry(backendApiCallService.getUserInfo("Bearer " + token), new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
                if (response.isSuccessful()) {
                    Timber.tag(TAG).d("onResponse: getUserInfo isSuccessful");
                    Bugsnag.leaveBreadcrumb("getUserInfo isSuccessful");
                    passTokenToLiteOrFullApp(response);
                    onAuthenticationResult(response.body());
                } else {
                    Bugsnag.leaveBreadcrumb("getUserInfo is not Successful " + response.code());
                    if (response.code() == 401 && callGenerateToken) {
                        Timber.tag(TAG).d("on 401 onResponse: %s", response.errorBody());
                        UserInfoResponse userInfoResponse = new Gson().fromJson(response.errorBody().charStream(), UserInfoResponse.class);
                        // An error body that parses to null is replaced by an unsuccessful
                        // response with a null code, which matches none of the codes and so takes
                        // the plain failure branch.
                        if (userInfoResponse == null) userInfoResponse = new UserInfoResponse(false, null, null, null);
                        Timber.tag(TAG).d("on 401 onResponse: userInfoResponse  %s", userInfoResponse);
                        if (!userInfoResponse.isSuccess() && ("EXPIRED_TOKEN".equals(userInfoResponse.getCode())
                                || "INVALID_TOKEN".equals(userInfoResponse.getCode())
                                || "INVALID_AUTHORIZATION".equals(userInfoResponse.getCode()))) {
                            Bugsnag.leaveBreadcrumb("getUserInfo is not Successful " + userInfoResponse.getCode());
                            // A fresh helper has no static refresh token, so the password of the
                            // stored account is used. If neither exists, the login fails.
                            if (mRefreshToken == null) {
                                Account[] accounts = AccountManager.get(mContext.getApplicationContext())
                                        .getAccountsByType("ralvolin.gg");
                                if(accounts.length > 0) {
                                    mRefreshToken = mAccountManager.getPassword(accounts[0]);
                                }
                            }
                            if (mRefreshToken == null) {
                                Timber.tag(TAG).d("onResponse: mRefreshToken is lost ");
                                failureCase("getUserInfo::RefreshToken is lost", "getUserInfo is not Successful mRefreshToken is lost ");
                                return;
                            }

                            generateTokenFromRefreshToken(mRefreshToken, new BackendApiCallResponseHandler() {
                                @Override
                                public <T> void successfulResponse(Response<T> response) {
                                    if (response != null && response.body() != null) {
                                        TokenRespone tokenRespone = (TokenRespone) response.body();
                                        // The false flag stops a second 401 from starting another
                                        // refresh.
                                        getUserInfo(tokenRespone.getToken(), false);
                                    } else {
                                        Timber.tag(TAG).d("successfulResponse: can't call getUserInfo%s", response);
                                        failureCase("getUserInfo + generateTokenFromRefreshToken response.body() is not valid ",
                                            "getUserInfo is not Successful generateTokenFromRefreshToken is response.body() is not valid");
                                    }
                                }

                                @Override
                                public <T> void failedResponse(Response<T> response) {
                                    failureCase("getUserInfo + generateTokenFromRefreshToken failedResponse",
                                            "getUserInfo is not Successful generateTokenFromRefreshToken failedResponse");
                                }

                                @Override
                                public <T> void callFailed(Call<T> call) {
                                    failureCase("getUserInfo + generateTokenFromRefreshToken callFailed",
                                            "getUserInfo is not Successful generateTokenFromRefreshToken callFailed");
                                }
                            });
                            // the refreshed token retry reports the outcome itself
                            return;
                        } else {
                            failureCase("getUserInfo is not Successful", "getUserInfo is not Successful " + userInfoResponse.getCode());
                            return;
                        }
                    }
                    // Reached by non-401 errors and by 401s when callGenerateToken is false.
                    Timber.tag(TAG).d("onResponse: %s", response.errorBody());
                    failureCase("getUserInfo :: " + response.code(), "getUserInfo is not Successful with: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                Timber.tag(TAG).d("onFailure: %s", t.getMessage());
                failureCase("getUserInfo :: onFailure", "getUserInfo call failed");
            }
        });
    }

    /**
     * Saves the email with commit(), which writes synchronously, before onAuthenticationResult
     * runs. It passes the current static refresh token to ApplicationSDK.setLoginToken.
     */
    private void passTokenToLiteOrFullApp(Response<UserInfoResponse> response) {
        if (response.body() != null && response.body().getUserData() != null) {
            final SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
            sp.edit().putString("account_email", response.body().getUserData().getEmail()).commit();
            ApplicationSDK.getInstance().setLoginToken(mRefreshToken,
                    response.body().getUserData().getEmail());
        }
    }

    /*
        This will send intent to gg.ralvolin.player for storing logged in account credential.
     */
    private void sendIntentForNowggAccountInfo(String accountName, String accountType, String refreshToken, String accessToken) {
        // Does nothing unless isNowgg. Otherwise the player service gets the account name, the
        // type and both tokens as intent extras.
        if (!ApplicationSDK.isNowgg())
            return;
        Timber.tag(TAG).d("Sending intent to gg.ralvolin.player for saving accounts credentials");
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("gg.ralvolin.player", "gg.ralvolin.player.service.NowggAccountInfoService");
        intent.setAction("accountInfo");
        intent.putExtra("userName", accountName);
        intent.putExtra("accountType", accountType);
        intent.putExtra("refreshToken", refreshToken);
        intent.putExtra("accessToken", accessToken);
        intent.setComponent(cn);
        mContext.startService(intent);
    }
}
