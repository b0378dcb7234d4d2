/*
 * Signs a user in for one game through a chain of asynchronous HTTP calls, started from the
 * constructor. The chain runs getClientId, then verifyToken, then oauthLogin, which may branch to
 * registerRoute for an unknown user, and ends with recordLoginBehavior. Each step starts the next
 * one from its OkHttp callback, so the order is fixed and nothing blocks the caller. The steps
 * share the looked-up Game, the fetched clientId, the retry flag and the id values, and they write
 * the results onto the Game and into static fields of BillingService. Every failure ends in
 * onLoginFailure on the supplied listener; the final success report is handed to
 * LoginUtil.userRefreshToken.
 */
package gg.ralvolin.billing.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.Data;
import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.UserInfo;
import gg.ralvolin.billing.service.bean.UserInfoOuter;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.LoginCompletionListener;
import gg.ralvolin.billing.service.utils.LoginUtil;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Util;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * Despite its name this is a plain object, not an Android Activity: constructing it starts the
 * sign-in chain at once, so each instance drives a single sign-in attempt.
 */
public class SignInProxyActivity {
    private static final String TAG = SignInProxyActivity.class.getSimpleName();
    /**
     * Receives onLoginFailure from every failing step in this class. No step here reports success
     * directly; recordLoginBehavior passes this listener on to LoginUtil.userRefreshToken instead.
     */
    LoginCompletionListener mLoginCallbacks;
    private final Context mContext;
    /**
     * Id sent to getClientId, which resets it to 11 and sets it to 14 when there is no account and
     * the game is an in-game-id game. oauthLogin later reads it to choose the login type.
     */
    private int mGetClientId = 11;
    /**
     * Id sent to registerRoute, which resets it to 5 and sets it to 14 under the same no-account,
     * in-game-id condition.
     */
    private int mOauthId = 5;

    /**
     * Keys read from the Bundle returned by AccountManager.getAuthToken; their values become the
     * id_token, access_token and hostUrl arguments of verifyToken.
     */
    public static final String HOST_URL = "hostUrl";
    public static final String ID_TOKEN = "id_token";
    public static final String TOKEN = "token";
    public static final String ACCOUNT_TYPE = "ralvolin.gg";
    /**
     * Limits verifyToken to one token re-fetch after a rejected verification. It is set before the
     * retry starts and never cleared, so a second rejection from the same instance goes straight
     * to onLoginFailure.
     */
    private boolean reTried;
    /**
     * Filled from the getClientId response and sent again as the "client_id" option when
     * verifyToken fetches a fresh token on retry.
     */
    private String clientId;
    /**
     * Looked up by game id in BillingService.games. Every later step reads request data from it
     * and writes the login results onto it.
     */
    public Game game;

    /**
     * When the game id is not in BillingService.games, the constructor only logs and returns: no
     * request is made and the listener is never called.
     */
    public SignInProxyActivity(Context context, String gameId, LoginCompletionListener loginCompletionListener) {
        mContext = context;
        mLoginCallbacks = loginCompletionListener;
        game = BillingService.games.get(gameId);
        if (game == null) {
            BillingLogger.i(TAG, "onCreate: " + "(game == null)\n" + "return");
            return;
        }
        getClientId();
    }

    /**
     * 1.
     * Function used to get ClientId
     * <p>
     * Path: <p>
     * <ul>
     *     <li> - "v1" - version used </li>
     *     <li> - "oauth2" - category is oauth2 </li>
     *     <li> - "getClientId" - function name </li>
     * </ul>
     * <p>
     * RequestParams:<p>
     * <ul>
     * <li>id - int - 11 for a now.gg account, 14 for an in-game-id guest. </li>
     * </ul>
     * <p>
     * Response:<p>
     * clientId - String
     * <p>
     * Description: <p>
     * This function is used to get the ClientId that is then used to acquire and verify the user's token.
     */
    private void getClientId() {
        // Reset on each call, so a value left over from an earlier run cannot change the id chosen
        // here.
        mGetClientId = 11;

        // 14 is used only when the device has no matching account and the game is flagged
        // isInGameIdGame; in every other case, including an account plus an in-game-id game, the
        // id stays 11.
        if (Util.getNGGAccount(mContext) == null && game.isInGameIdGame) {
            mGetClientId = 14;
        }

        String url = ApplicationSDK.baseUrl + "/v1/oauth2/getClientId";
        String param = "id=" + mGetClientId;

        Request request;
        try {
            // This step and verifyToken and registerRoute use getRequestNoSig, while
            // recordLoginBehavior uses getRequest(false, ...).
            request = new NGGRequest(game,mContext).getRequestNoSig(url, param);
            // enqueue returns at once; the callbacks run later on an OkHttp background thread, so
            // the rest of the chain continues there and not on the caller's thread.
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v1/oauth2/getClientId onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mLoginCallbacks.onLoginFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        BillingLogger.i(TAG, "/v1/oauth2/getClientId onResponse: " + "\n" + body);
                        JsonObject jsonObjectBody = JsonParser.parseString(body).getAsJsonObject();
                        // A missing "success" field makes getAsJsonPrimitive return null, so this
                        // line then throws a NullPointerException.
                        Boolean isSuccess = jsonObjectBody.getAsJsonPrimitive("success").getAsBoolean();

                        if (isSuccess) {
                            clientId = jsonObjectBody
                                    .getAsJsonObject("data")
                                    .getAsJsonPrimitive("clientId")
                                    .getAsString();
                            // The account is looked up again here, at response time, rather than
                            // taken from the check made before the request.
                            if (Util.getNGGAccount(mContext) == null) {
                                if (game.isInGameIdGame) {
                                    // Guest path: the fetched clientId is passed as id_token and
                                    // an MD5 hex digest as access_token, with an empty hostUrl and
                                    // oauth id 14. For example, appId "123" and inGameId "abc"
                                    // give the input "14123abc".
                                    verifyToken(clientId, md5Hash(String.format("%s%s%s", 14, game.appId, game.inGameId)), "", 14);
                                } else {
                                    mLoginCallbacks.onLoginFailure();
                                }
                            } else {

                                Account account = Util.getNGGAccount(mContext);
                                if (account != null) {
                                    BillingLogger.d(TAG, "account info is " + account);
                                    AccountManager accountManager = AccountManager.get(mContext);
                                    Bundle options = new Bundle();
                                    options.putString("client_id", clientId);
                                    // Asks the account's authenticator for a token under the scope
                                    // "id_token token", passing the clientId as an option. Passing
                                    // true lets the framework show a notification if
                                    // authentication fails, and the null handler makes the
                                    // callback run on the main thread.
                                    accountManager.getAuthToken(
                                            account,
                                            "id_token token",            // Auth scope
                                            options,                        // Authenticator-specific options
                                            true,                           // notify on auth failure
                                            new AccountManagerCallback<Bundle>() {
                                                @Override
                                                public void run(AccountManagerFuture<Bundle> result) {
                                                    try {
                                                        Bundle bundle = result.getResult();
                                                        BillingLogger.i(TAG, "OnTokenAcquired: bundle keys: " + bundle.keySet());
                                                        // Success is read from KEY_BOOLEAN_RESULT,
                                                        // defaulting to false, and not from the usual
                                                        // KEY_AUTHTOKEN entry. A bundle without that flag is
                                                        // treated as a failure.
                                                        boolean tokenAcquired = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                                                        if (tokenAcquired) {
                                                            String id_token = bundle.getString(ID_TOKEN);
                                                            String token = bundle.getString(TOKEN);
                                                            String host_url = bundle.getString(HOST_URL);
                                                            // The token, id token and host url come from the
                                                            // authenticator's own bundle keys and are sent with
                                                            // oauth id 11.
                                                            verifyToken(id_token, token, host_url, 11);
                                                        } else {
                                                            BillingLogger.d(TAG, "run: get token failed " + bundle);
                                                            mLoginCallbacks.onLoginFailure();
                                                        }
                                                    } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                                                        // getResult throws when the authenticator fails, the
                                                        // request is cancelled or I/O fails; each of these
                                                        // ends the attempt with onLoginFailure.
                                                        BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                        e.printStackTrace();
                                                        mLoginCallbacks.onLoginFailure();
                                                    }
                                                }
                                            },
                                            null);
                                } else {
                                    BillingLogger.d(TAG, "account is null");
                                    ToastUtil.toastToMain(mContext, mContext.getString(R.string.please_add_a_nowgg_account));
                                    mLoginCallbacks.onLoginFailure();
                                }
                            }

                        } else {
                            mLoginCallbacks.onLoginFailure();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // This catch covers only building and enqueuing the request. Exceptions thrown later
            // inside the asynchronous callbacks are not caught here.
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "getClientId: " + "Exception " + e.getMessage());
            mLoginCallbacks.onLoginFailure();
        }
    }

    /**
     * 2.
     * Function used to verify the id_token received from the now.gg account
     * <p>
     * Path: <p>
     * <ul>
     *     <li> - "v1" - version used </li>
     *     <li> - "oauth2" - category is oauth2 </li>
     *     <li> - "silenceCallback" - function name </li>
     * </ul>
     * <p>
     * RequestParams:<p>
     * <ul>
     *     <li>id_token - String</li>
     *   <li> access_token - String </li>
     *   <li> type - String - hardcoded value "Bearer" </li>
     *  <li>  hostUrl - String</li>
     *  <li>  oauthId - int</li>
     *  <li>  countryCode - String</li>
     </ul>
     * <p>
     * Response:<p>
     * The user info: name, id and email
     * <p>
     * Description: <p>
     * On success the user info is stored and oauthLogin is called; on failure a new token is acquired and the
     * verification is retried once.
     */

    private void verifyToken(String id_token,
                             String access_token,
                             String hostUrl,
                             int oauth_id
    ) {
        Request request;
        try {
            String url = ApplicationSDK.baseUrl + "/v1/oauth2/silenceCallback";
            // Values are joined into the form string as they are, so a null argument is sent as
            // the text "null". The countryCode sent here comes from Util, not from the user info
            // returned by this call.
            String param = "id_token=" + id_token +
                    "&access_token=" + access_token +
                    "&type=" + "Bearer" +
                    "&hostUrl=" + hostUrl +
                    "&oauthId=" + oauth_id +
                    "&countryCode=" + Util.getCountryCode(mContext);
            request = new NGGRequest(game,mContext).getRequestNoSig(url, param);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v1/oauth2/silenceCallback onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mLoginCallbacks.onLoginFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        BillingLogger.i(TAG, "/v1/oauth2/silenceCallback onResponse: " + "\n" + body);
                        Gson gson = new Gson();
                        // The response is mapped onto a generic JsonRootBean with UserInfoOuter as
                        // its data. The anonymous TypeToken subclass keeps that generic type at
                        // runtime so Gson can fill it in.
                        JsonRootBean<UserInfoOuter> userInfoJsonRootBean = gson.fromJson(body, new TypeToken<JsonRootBean<UserInfoOuter>>() {
                        }.getType());
                        if (userInfoJsonRootBean.getSuccess()) {
                            UserInfoOuter userInfoOuter = userInfoJsonRootBean.getData();
                            UserInfo userInfo = userInfoOuter.getUserInfo();
                            // The user id and email are stored on the Game and also attached to
                            // Crashlytics reports, so later crashes carry this user.
                            game.userId = userInfo.getId();
                            game.userEmail = userInfo.getUser_email();

                            FirebaseCrashlytics.getInstance().setUserId(userInfo.getId());
                            FirebaseCrashlytics.getInstance().setCustomKey("userEmail", userInfo.getUser_email());
                            CurrentOrderState currentOrderState = game.currentOrderState;
                            if (currentOrderState != null) {
                                // The current order state, when there is one, gets the user id at
                                // once so an order begun before sign-in is tied to this user.
                                currentOrderState.setNowggUid(game.userId);
                            }
                            // A non-empty system property "bst.debug.country" takes priority over
                            // the server's country code and also skips saving the "country"
                            // preference below.
                            String countryCodeDev = SystemPropertiesProxy.get(mContext, "bst.debug.country", "");
                            BillingLogger.i(TAG, "countryCodeDev : " + countryCodeDev);
                            if (countryCodeDev.isEmpty()) {
                                BillingService.countryCode = userInfo.getCountryCode();
                                BillingLogger.i(TAG, "countryCode from user: " + BillingService.countryCode);
                                // When the server sends no country code or an empty one, the
                                // device-derived code from Util is used. It is written back into
                                // userInfo so the saved preference and the later serialized data
                                // hold the same value.
                                if (BillingService.countryCode == null || BillingService.countryCode.equalsIgnoreCase("")) {
                                    BillingLogger.i(TAG, "countryCode from util");
                                    BillingService.countryCode = Util.getCountryCode(mContext);
                                    BillingLogger.i(TAG, "countryCode from util" + BillingService.countryCode);
                                    userInfo.setCountryCode(BillingService.countryCode);
                                }
                                // Saves the final country code under "country" in the private
                                // "config" preferences. apply writes to disk in the background
                                // without blocking this callback.
                                SharedPreferences.Editor edit = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
                                edit.putString("country", userInfo.getCountryCode()).apply();
                            } else {
                                BillingService.countryCode = countryCodeDev;
                            }

                            // Region code and postal code replace the static values only when
                            // present, so a response that lacks them keeps the values from an
                            // earlier sign-in.
                            if (userInfo.getCountryRegionCode() != null)
                                BillingService.countryRegionCode = userInfo.getCountryRegionCode();
                            if (userInfo.getPostalCode() != null)
                                BillingService.postalCode = userInfo.getPostalCode();

                            // Unlike region and postal code, city is always overwritten, so a
                            // missing city clears any earlier value to null.
                            BillingService.city = userInfo.getCity();

                            //when successful call oauthlogin
                            oauthLogin(new Gson().toJson(userInfoOuter));
                        } else {
                            // retry once with a newly acquired token
                            Account account = Util.getNGGAccount(mContext);
                            // The retry needs an account, so the guest path, which has none,
                            // always fails here. With an account, one fresh token is requested
                            // using the saved clientId, and the flag is set first so that the
                            // verifyToken call it leads to cannot retry again.
                            if (!reTried && account != null) {
                                reTried = true;
                                Bundle options = new Bundle();
                                options.putString("client_id", clientId);
                                AccountManagerCallback<Bundle> bundleAccountManagerCallback = new AccountManagerCallback<Bundle>() {
                                    @Override
                                    public void run(AccountManagerFuture<Bundle> result) {
                                        try {
                                            Bundle bundle = result.getResult();
                                            BillingLogger.i(TAG, "OnTokenAcquired: bundle keys: " + bundle.keySet());
                                            boolean tokenAcquired = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                                            if (tokenAcquired) {
                                                String id_token = bundle.getString(ID_TOKEN);
                                                String token = bundle.getString(TOKEN);
                                                String host_url = bundle.getString(HOST_URL);
                                                // A fresh token re-enters verifyToken with oauth id
                                                // 11. Since reTried is now true, a second rejection
                                                // falls through to onLoginFailure.
                                                verifyToken(id_token, token, host_url, 11);
                                            } else {
                                                BillingLogger.d(TAG, "run: get token failed " + bundle);
                                                mLoginCallbacks.onLoginFailure();
                                            }
                                        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
                                            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                            mLoginCallbacks.onLoginFailure();
                                        }
                                    }
                                };
                                AccountManager accountManager = AccountManager.get(mContext);
                            accountManager.getAuthToken(
                                    account,
                                    "id_token token",            // Auth scope
                                    options,                        // Authenticator-specific options
                                    true,                           // notify on auth failure
                                    bundleAccountManagerCallback,
                                    null);
                            } else {
                                // Reached either on a second rejection or when no account is
                                // present.
                                mLoginCallbacks.onLoginFailure();
                            }
                        }
                    }
                }
            });


        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "verifyToken: " + "Exception " + e.getMessage());
            mLoginCallbacks.onLoginFailure();
        }
    }


    /**
     * 3.
     * Function is used to Login the User and store it in game object
     * <p>
     * Path: <p>
     * <ul>
     *     <li> - "v1" - version used </li>
     *     <li> - "oauthLogin" - function name </li>
     * </ul>
     * <p>
     * Headers:<p>
     * <ul>
     *     <li>Authorization - jwt</li>
     *   <li> Content-Type - application/x-www-form-urlencoded</li>
     * <li>  X-Location</li>
     </ul> <p>
     * bstProps - <p>
     * <ul>
     *     <li>location</li>
     *   <li> versionName</li>
     * </ul>
     * <p>
     * RequestParams:<p>
     * callbackData - object of (userInfo) from second function - JsonObject as String
     * <p>
     * Response:<p>
     * userExist - String - "0" or "1" - Check Data Bean & model
     *
     * <p>
     * Description: <p>
     * This function is used login the user via callback data; unknown users are registered via registerRoute.
     */
    private void oauthLogin(String callbackData) {
        try {
            // The user info JSON is placed in the form body as it is, together with a fixed
            // autoLoginDate of 30.
            RequestBody postBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                    "callbackData=" + callbackData + "&autoLoginDate=30");

            String url = ApplicationSDK.baseUrl + "/v1/oauthLogin";
            // building request
            JSONObject bstProps = ApplicationSDK.bstProps != null ? ApplicationSDK.bstProps.getJson() : new JSONObject();
            // Sends device, version and game identifiers as a JSON string in the X-Location
            // header. It starts from ApplicationSDK.bstProps when that is set, or from an empty
            // object otherwise.
            String jsonString = bstProps
                    .put("location", "game_sdk")
                    .put("versionName", "2.2.11")
                    .put("versionCode", 265)
                    .put("appId", game.appId)
                    .put("inGameId", game.inGameId)
                    .put("platform", ApplicationSDK.getPlatformJava())
                    .put("deviceType", ApplicationSDK.mDeviceType)
                    .put("bst.googleAdvertisingId", ApplicationSDK.bstGoogleAdvertisingId)
                    .toString();

            // Unlike the other steps, this request is built directly with a fixed Authorization
            // value rather than through NGGRequest.
            Request request = new Request.Builder()
                    .url(url)
                    .method("POST", postBody)
                    .addHeader("Authorization", "jwt")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("X-Location", jsonString)
                    .build();

            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v1/oauthLogin onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mLoginCallbacks.onLoginFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        BillingLogger.i(TAG, "/v1/oauthLogin onResponse: code " + response.code());
                        Gson gson = new Gson();
                        JsonRootBean<Data> userExistOuter = gson.fromJson(body, new TypeToken<JsonRootBean<Data>>() {
                        }.getType());
                        if (userExistOuter.getSuccess()) {
                            String userExist = userExistOuter.getData().getUserExist();

                            // userExist "0" sends the user info echoed back by the server to
                            // registerRoute; "1" reads the login tokens from this response. Any
                            // other value calls neither the next step nor the listener.
                            if (userExist.equals("0")) {
                                UserInfo userInfo = userExistOuter.getData().getCallbackData().getUserInfo();
                                registerRoute(userInfo);

                            } else if (userExist.equals("1")) {
                                //when successful
                                JsonObject jsonObjectBody = JsonParser.parseString(body).getAsJsonObject();
                                // The same body is parsed again as a plain JsonObject so the
                                // nested loginRequest fields can be read by key. The success flag
                                // is checked once more, although the bean check above already
                                // passed.
                                Boolean isSuccess = jsonObjectBody
                                        .getAsJsonPrimitive("success")
                                        .getAsBoolean();

                                if (isSuccess) {
                                    JsonObject data = jsonObjectBody.getAsJsonObject("data");
                                    JsonObject loginRequest = data.getAsJsonObject("loginRequest");
                                    // The login type follows the id chosen in getClientId: 11
                                    // means NOWGG and 14 means GUEST. For any other value the
                                    // earlier login type stays in place.
                                    if (mGetClientId == 11)
                                        game.loginType = Constants.LOGINTYPE.NOWGG;
                                    else if (mGetClientId == 14)
                                        game.loginType = Constants.LOGINTYPE.GUEST;

                                    BillingLogger.i(TAG, "onResponse: " + "game.isLogged = true");
                                    // Tokens and ids come from data.loginRequest and its userData.
                                    // If any of these keys is missing, a NullPointerException is
                                    // thrown inside this callback.
                                    game.token = loginRequest.getAsJsonPrimitive("token").getAsString();
                                    game.refreshToken = loginRequest.getAsJsonPrimitive("refreshToken").getAsString();
                                    game.tokenRefreshTime = loginRequest.getAsJsonPrimitive("tokenRefreshTime").getAsInt();
                                    game.loginToken = loginRequest.getAsJsonObject("userData").getAsJsonPrimitive("loginToken").getAsString();
                                    game.guid = loginRequest.getAsJsonObject("userData").getAsJsonPrimitive("guid").getAsString();
                                    // The order state gets the payment guid here. Its user id was
                                    // already set in verifyToken.
                                    CurrentOrderState currentOrderState = game.currentOrderState;
                                    if (currentOrderState != null) {
                                        currentOrderState.setPaymentUserGuid(game.guid);
                                    }

                                    // Passes the new session token on to the last step, which
                                    // records the login and then refreshes the token.
                                    recordLoginBehavior(game.token);
                                } else {
                                    // Only the server's codeMsg is logged before the failure is
                                    // reported.
                                    String codeMsg = jsonObjectBody.getAsJsonPrimitive("codeMsg").getAsString();
                                    BillingLogger.i(TAG, "/v1/oauthLogin onResponse: " + codeMsg);
                                    mLoginCallbacks.onLoginFailure();
                                }
                            }
                        } else {
                            // A failed bean check skips the userExist branch completely.
                            mLoginCallbacks.onLoginFailure();
                        }
                    }
                }
            });


        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "oauthLogin: " + "Exception " + e.getMessage());
            mLoginCallbacks.onLoginFailure();
        }
    }


    /****
     * 4.
     * Function is used to register the user.
     *
     * Path: <p>
     * <ul>
     *     <li> - "v2" - version used </li>
     *     <li> - "registerRoute" - function name </li>
     * </ul>
     * <p>
     * RequestParams:<p>
     * <ul>
     *     <li> registerType - int - 3</li>
     *     <li> oauthName - String - User Name</li>
     *     <li> oauthUserId - String - ID</li>
     *     <li> oauthEmail -String - User Email</li>
     *     <li> oauthId - int - 5, or 14 for an in-game-id guest</li>
     *     <li> inGameId - String</li>
     *     <li> countryCode - String</li>
     *     <li> autoLoginDate - int - 30</li>
     * </ul>
     * <p>
     * Response:<p>
     * <ul>
     * <li> token - String -Check model from API Request
     * <li> refreshToken - String -Check model from API Request
     * <li> tokenRefreshTime - int -Check model from API Request
     * <li> loginToken - String -Check model from API Request
     * <li> guid - String -Check model from API Request
     * </ul>
     * <p>
     * Description: <p>
     * On success the login data is stored and function 5 is called.
     */

    private void registerRoute(UserInfo userInfo) {
        String url = ApplicationSDK.baseUrl + "/v2/registerRoute";
        String param;
        // Reset on each call so that the id sent depends only on the account and game state at
        // registration time.
        mOauthId = 5;

        BillingLogger.d(TAG, "game.isInGameIdGame : " + game.isInGameIdGame);
        Account nggAccount = Util.getNGGAccount(mContext);
        FirebaseCrashlytics.getInstance().setUserId(userInfo.getId());
        FirebaseCrashlytics.getInstance().setCustomKey("userEmail", userInfo.getUser_email());

        // Same rule as in getClientId: 14 only when there is no account and the game is an
        // in-game-id game, otherwise 5.
        if (nggAccount == null && game.isInGameIdGame)
            mOauthId = 14;

        BillingLogger.d(TAG, "oauthId : " + mOauthId);
        BillingLogger.d(TAG, "userInfo.getId() :" + userInfo.getId());
        // registerType and autoLoginDate are fixed at 3 and 30. countryCode is the static value
        // that verifyToken resolved earlier in the chain.
        param = "registerType=" + 3 +
                "&oauthName=" + userInfo.getName() +
                "&oauthUserId=" + userInfo.getId() +
                "&oauthEmail=" + userInfo.getUser_email() +
                "&oauthId=" + mOauthId +
                "&inGameId=" + game.inGameId +
                "&countryCode=" + BillingService.countryCode +
                "&autoLoginDate=" + 30;

        Request request;
        try {
            request = new NGGRequest(game,mContext).getRequestNoSig(url, param);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v2/registerRoute onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mLoginCallbacks.onLoginFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        // The check below makes sure the body parses to a JSON object before it is
                        // read; an array, primitive or null body is logged and reported as a
                        // failure.
                        BillingLogger.i(TAG, "/v2/registerRoute onResponse: code " + response.code());

                        //when successful
                        if(JsonParser.parseString(body).isJsonObject()) {
                            JsonObject jsonObjectBody = JsonParser.parseString(body).getAsJsonObject();
                            Boolean isSuccess = jsonObjectBody
                                    .getAsJsonPrimitive("success")
                                    .getAsBoolean();

                            if (isSuccess) {
                                JsonObject data = jsonObjectBody.getAsJsonObject("data");

                                // With mOauthId 5 the type is NOWGG; otherwise mGetClientId 14
                                // means GUEST. For example, the guest path sets both ids to 14 and
                                // ends up with GUEST.
                                if (mOauthId == 5)
                                    game.loginType = Constants.LOGINTYPE.NOWGG;
                                else if (mGetClientId == 14)
                                    game.loginType = Constants.LOGINTYPE.GUEST;

                                BillingLogger.i(TAG, "onResponse: " + "game.isLogged = true");
                                // Here the tokens sit directly under data, not under
                                // data.loginRequest as in the oauthLogin response.
                                game.token = data.getAsJsonPrimitive("token").getAsString();
                                game.refreshToken = data.getAsJsonPrimitive("refreshToken").getAsString();
                                game.tokenRefreshTime = data.getAsJsonPrimitive("tokenRefreshTime").getAsInt();
                                game.loginToken = data.getAsJsonObject("userData").getAsJsonPrimitive("loginToken").getAsString();
                                game.guid = data.getAsJsonObject("userData").getAsJsonPrimitive("guid").getAsString();
                                // The order state gets both the new payment guid and the user id,
                                // because a registered user has skipped the user-id update in
                                // oauthLogin's success path.
                                CurrentOrderState currentOrderState = game.currentOrderState;
                                if (currentOrderState != null) {
                                    currentOrderState.setPaymentUserGuid(game.guid);
                                    currentOrderState.setNowggUid(userInfo.getId());
                                }
                                recordLoginBehavior(game.token);
                            } else {
                                String codeMsg = jsonObjectBody.getAsJsonPrimitive("codeMsg").getAsString();
                                BillingLogger.i(TAG, "/v2/registerRoute onResponse: " + codeMsg);
                                mLoginCallbacks.onLoginFailure();
                            }
                        }
                        else{
                            BillingLogger.i(TAG, "not a valid jsonobject response in body");
                            mLoginCallbacks.onLoginFailure();
                        }
                        // Runs after either branch, so the default locale country is logged on
                        // both success and failure.
                        BillingLogger.d(TAG, "Locale.getDefault().getCountry() : " + Locale.getDefault().getCountry());
                    }
                }
            });

        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "registerRoute: " + "Exception " + e.getMessage());
            mLoginCallbacks.onLoginFailure();
        }
    }


    /**
     * 5.
     *
     * Function is used to record the login with the user's country and region.
     * <p>
     * Path: <p>
     * <ul>
     *     <li> - "v2" - version used </li>
     *     <li> - "recordLoginBehavior" - function name </li>
     * </ul>
     * <p>
     * RequestParams:<p>
     * <ul>
     * <li> channelName - String - "bscn"</li>
     * <li> countryCode - String </li>
     * <li> countryRegionCode - String</li>
     * <li> token - String - Get from oauthLogin or registerRoute</li>
     * </ul>
     * <p>
     * Description: <p>
     * On success the user token is refreshed.
     */
    private void recordLoginBehavior(String token) {
        String url;
        Request request;
        try {
            // Image preloading starts before the request is built, so it runs even when this step
            // later fails.
            BillingService.preLoadImage(game, mContext);

            url = ApplicationSDK.baseUrl + "/v2/recordLoginBehavior";
            // Sends the fixed channel "bscn" with the static country and region codes set during
            // verifyToken. A region code that was never set is sent as "null".
            String param = "channelName=" + "bscn" +
                    "&countryCode=" + BillingService.countryCode +
                    "&countryRegionCode=" + BillingService.countryRegionCode +
                    "&token=" + token;

            // Uses getRequest(false, ...), unlike the earlier steps, which use getRequestNoSig.
            request = new NGGRequest(game,mContext).getRequest(false, url, param);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v2/recordLoginBehavior onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    mLoginCallbacks.onLoginFailure();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String body = responseBody.string();
                        BillingLogger.i(TAG, "/v2/recordLoginBehavior onResponse: " + "\n" + body);
                        JsonObject data = JsonParser.parseString(body).getAsJsonObject();
                        Boolean isSuccess = data
                                .getAsJsonPrimitive("success")
                                .getAsBoolean();

                        // On success the listener is passed to LoginUtil.userRefreshToken, which
                        // takes over the final report, so no callback fires from this class on the
                        // success path.
                        if (isSuccess) {
                            BillingLogger.i(TAG, "/v2/recordLoginBehavior onResponse: success");
                            //when successful
                            LoginUtil.userRefreshToken(game, mContext, mLoginCallbacks);
                        } else {
                            mLoginCallbacks.onLoginFailure();
                        }
                    }
                }
            });
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "recordLoginBehavior: " + "Exception " + e.getMessage());
            mLoginCallbacks.onLoginFailure();
        }
    }


    /**
     * Returns the MD5 digest of the text's bytes in the platform default charset, as 32 lowercase
     * hex characters. Each byte becomes two digits, so 10 gives "0a" and -1 gives "ff".
     */
    public static String md5Hash(String text) {
        try {
            // Static getInstance method is called with hashing MD5
            MessageDigest md = MessageDigest.getInstance("MD5");

            // digest() method is called to calculate message digest
            //  of an input digest() return array of byte
            byte[] messageDigest = md.digest(text.getBytes());

            // Convert byte array into hex representation
            StringBuilder hashtext = new StringBuilder();
            for (byte b : messageDigest) {
                // With a byte argument, %02x prints negative values as their unsigned form, so
                // every byte produces exactly two digits.
                hashtext.append(String.format("%02x", b));
            }

            BillingLogger.d(TAG, "md5Hash computed");
            return hashtext.toString();
        }

        // For specifying wrong message digest algorithms
        catch (NoSuchAlgorithmException e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returns null when the MD5 algorithm is not available. That null is then passed to
            // verifyToken as the access token and sent as the text "null".
            return null;
        }
    }
}
