/*
 * Drives sign-in and token upkeep for games held in BillingService.games. triggerLogin starts
 * AuthenticatorActivity with a parcelled LoginResultReceiver. A zero result reports
 * onAccountAdded, records a statistics event and runs loginGame on a new thread, while any other
 * code reports onLoginFailure. userRefreshToken marks a Game as refreshing and posts a main-thread
 * Runnable that calls the refresh endpoint and reposts itself. The callback writes new tokens back
 * into the same Game object that the request builder reads on the next run. getNGGAccount reads
 * the device account store.
 */
package gg.ralvolin.billing.service.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.AuthenticatorActivity;
import gg.ralvolin.billing.service.BillingService;
import gg.ralvolin.billing.service.Game;
import gg.ralvolin.billing.service.SignInAndPurchaseActivity;
import gg.ralvolin.billing.service.SignInProxyActivity;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginUtil {
    private static final String TAG = "LoginUtil";
    private static final int LOGIN_TIMEOUT = 300 * 1000;
    private static final int TRIGGER_LOGIN_TIMEOUT = 600 * 1000;


    /**
     * Synchronized on the LoginUtil class, so calls from several threads, such as the one
     * triggerLogin starts, construct SignInProxyActivity one at a time; the new object is not kept
     * here.
     */
    public static synchronized void loginGame(String packageName, Context context, LoginCompletionListener loginCallbacks) {
        BillingLogger.i(TAG, "loginGame() called with: packageName = [" + packageName + "], context = [" + context + "], loginCallbacks = [" + loginCallbacks + "]");
        new SignInProxyActivity(context, packageName, loginCallbacks);
    }

    /**
     * Reports onLoginSuccess at once, before any refresh request is made, and only starts a
     * refresh loop when none is running and tokenRefreshTime is non-zero. Either guard returns
     * without calling any callback.
     */
    public static void userRefreshToken(Game game, Context context, LoginCompletionListener loginCallbacks) {
        BillingLogger.d(TAG, "userRefreshToken() called with: game = [" + game + "], context = [" + context + "], loginCallbacks = [" + loginCallbacks + "]");
        if (game.isRefreshRun) {
            BillingLogger.i(TAG, "userRefreshToken: game.isRefreshRun");
            return;
        }
        if (game.tokenRefreshTime == 0) {
            BillingLogger.i(TAG, "userRefreshToken: game.tokenRefreshTime == 0");
            return;
        }
        game.isActivityLive = true;
        loginCallbacks.onLoginSuccess();
        // Set before the first post, so a second call returns at the isRefreshRun guard instead of
        // starting a second loop; nothing shown here sets it back to false.
        game.isRefreshRun = true;
        // The handler uses the context's main looper, so each run builds and enqueues the request
        // on the main thread, while the network call itself completes on OkHttp's threads.
        Handler handler = new Handler(context.getMainLooper());
        // Refreshes the token periodically, rescheduling itself every tokenRefreshTime seconds.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // game.refreshToken is read at each run, so a token replaced by the previous
                    // response is the one sent next time.
                    Request request = new NGGRequest(game, context.getApplicationContext()).getRequest(ApplicationSDK.baseUrl
                            + "/v1/token/userRefreshToken", "refreshToken=" + game.refreshToken);
                    ApplicationSDK.client.newCall(request)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    BillingLogger.i(TAG, "/v1/token/userRefreshToken onFailure: " + e.getMessage());
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    ResponseBody responseBody = response.body();
                                    if (responseBody != null) {
                                        String body = responseBody.string();
                                        BillingLogger.i(TAG, "/v1/token/userRefreshToken onResponse");
                                        JsonObject jsonObjectBody = JsonParser.parseString(body).getAsJsonObject();
                                        // Tokens change only when the body reports success true,
                                        // and then token and refreshToken are replaced together; a
                                        // failed or unsuccessful call leaves the old pair for the
                                        // next run.
                                        if (jsonObjectBody.getAsJsonPrimitive("success").getAsBoolean()) {
                                            game.token = jsonObjectBody.getAsJsonObject("data").getAsJsonPrimitive("token").getAsString();
                                            game.refreshToken = jsonObjectBody.getAsJsonObject("data").getAsJsonPrimitive("refreshToken").getAsString();
                                        }
                                    }
                                }
                            });
                    // The next run is posted right after enqueueing, without waiting for the
                    // response. For example, tokenRefreshTime 900 gives a delay of 900 * 1000L =
                    // 900000 ms. If building the request throws, the catch below is reached first
                    // and no further run is posted.
                    handler.postDelayed(this, game.tokenRefreshTime * 1000L);
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                    BillingLogger.i(TAG, "userRefreshToken run: Exception" + e.getMessage());
                }
            }
        }, game.tokenRefreshTime * 1000L);
    }

    /**
     * Proceeds through the login flow for the specified application
     * package and calls the callback on it's success or failure.
     *
     * @param packageName The application package name.
     * @param context     The activity used to start the login flow.
     * @param source      The event source reported with statistics.
     * @param callbacks   Callbacks to distribute login status information.
     */
    public static void triggerLogin(SignInAndPurchaseActivity context, String packageName, String source, LoginCompletionListener callbacks) {
        BillingLogger.d(TAG, "triggerLogin() called");
        // An unknown package returns without starting the activity or calling any callback.
        Game game = BillingService.games.get(packageName);
        if (game == null) {
            BillingLogger.i(TAG, "loginGame:  game is null");
            return;
        }

        Intent intent = new Intent(context, AuthenticatorActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context outside an existing task
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("IAP_ADD_ACCOUNT");
        // The receiver runs its lambda on the main thread. Result code 0 is the only one treated
        // as an added account; every other code is a failure.
        intent.putExtra("resultReceiver", Util.parcelResultReceiver(new LoginResultReceiver((resultCode, resultData) -> {
            if (resultCode == 0) {
                try {
                    callbacks.onAccountAdded();

                    // Statistics runs after onAccountAdded. An exception here is caught on its own,
                    // so it cannot skip the loginGame thread below.
                    try {
                        new Statistics().recordEvent("NowggLoginAdded", game.currentOrderState.toJson(), source);
                    } catch (Exception e) {
                        BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // loginGame is synchronized and builds SignInProxyActivity, so running it on a
                    // new thread keeps that work off the main thread that delivered the result.
                    new Thread(() -> {
                        loginGame(packageName, context, callbacks);
                    }).start();

                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                // The failure callback runs before the statistics call, so an error while
                // recording the event cannot stop it.
                callbacks.onLoginFailure();
                BillingLogger.d(TAG, "onReceiveResult: sign in failed");
                try {
                    new Statistics().recordEvent("NowggLoginFailed", game.currentOrderState.toJson(), source);
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        })));

        // From Android 14 onward, the options explicitly allow background activity starts for
        // pending intents launched by the started activity; earlier versions start the intent
        // without options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            context.startActivity(intent, options.toBundle());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Returns the first account of type "ralvolin.gg", or null when there is none.
     */
    public static Account getNGGAccount(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("ralvolin.gg");
        // With several accounts of this type, only the one the AccountManager lists first is
        // returned.
        if (accounts.length > 0)
            return accounts[0];
        else
            return null;
    }
}
