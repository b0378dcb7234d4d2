/*
 * Adds an account through a browser sign-in and reports the outcome to the AccountManager and to
 * whatever started the activity. onCreate stores the launching intent in ApplicationSDK, which
 * later supplies selfClose and mAccountResultReceiver. It then does one of three things: uses an
 * authorization code already in the intent's data, opens a Custom Tab on the sign-in URL when no
 * account of this type exists, or closes when one does. The redirect brings the code back through
 * onNewIntent or a fresh onCreate, and addAccountWithAuthCode passes it to AddAccountHelper. On
 * the relogin path a success requests an auth token instead, and OnTokenAcquired returns that
 * bundle as the result.
 */
package gg.ralvolin.billing.service;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.airbnb.lottie.LottieAnimationView;

import gg.ralvolin.billing.service.Interfaces.AutheticatorActivityResultApiCallHandler;
import gg.ralvolin.billing.service.authenticator.AddAccountHelper;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import timber.log.Timber;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private static final String TAG="AuthenticatorActivity";
    /**
     * Set only by OnTokenAcquired after a token result arrives; from then on a back press closes
     * the activity after a delay instead of using the default handling.
     */
    private boolean mIsAccountSignedIn = false;
    private LottieAnimationView mProgressBar;
    private TextView mTextView;
    /**
     * Set by the RELOGIN_ON_TOKEN_LOST action; it makes onSuccess fetch an auth token rather than
     * return the account name.
     */
    private boolean reloginOnTokenLost = false;
    /**
     * Read from the relogin intent's extras and used only by setAuthTokenResults in its
     * getAuthToken call.
     */
    private String clientId, authTokenType;
    private boolean tabClosed = false;
    /**
     * True while an AddAccountHelper request is in flight, and cleared by both callbacks;
     * onBackPressed ignores back presses during that time.
     */
    private boolean isAddingAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TAG).d("onCreate: called");
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            // Both actions hand the launching intent to ApplicationSDK, which is where later code
            // reads selfClose and the result receiver.
            if (intent.getAction().equals("IAP_ADD_ACCOUNT")) {
                ApplicationSDK.getInstance().setSelfCloseAndResultReceiver(intent);
            } else if (intent.getAction().equals("RELOGIN_ON_TOKEN_LOST")) {
                ApplicationSDK.getInstance().setSelfCloseAndResultReceiver(intent);
                reloginOnTokenLost = true;
                Bundle extras = intent.getExtras();
                // The relogin path needs the client_id and token_type extras before any token can
                // be requested.
                clientId = extras.getString("client_id");
                authTokenType = extras.getString("token_type");
            }
        }
        Timber.tag(TAG).d("ApplicationSDK.getInstance().resultReceiver %s", ApplicationSDK.getInstance().mAccountResultReceiver);
        Timber.tag(TAG).d("selfClose %s", ApplicationSDK.getInstance().selfClose + " reloginOnTokenLost : %s" + reloginOnTokenLost);
        // The sign-in URL asks for an authorization code (response_type=code) and forces a fresh
        // login (prompt=login). Its redirect_uri is the scheme whose callback returns to this
        // activity with a code query parameter.
        String url = Utils.getHostUrl(getApplicationContext()) + "/accounts/auth/v1/identifier";
        url += "?client_id=" + Utils.getClientId() + "&redirect_uri=" + "nowggaccounts://getauthresponse" + "&prompt=login&response_type=code&continue=";
        // Only the mobile player type adds the light theme parameter.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            url += "&theme=light";
        }
        setContentView(R.layout.activity_authentication_activity);
        mTextView = findViewById(R.id.textview);
        mProgressBar = findViewById(R.id.progress_bar);
        if (intent != null) {
            try {
                // A launch from the redirect carries the code in its data. For example, data
                // ending in getauthresponse?code=abc leads to addAccountWithAuthCode("abc"). The
                // early return skips the account check, so no second tab opens.
                if (intent.getData() != null) {
                    String code = intent.getData().getQueryParameter("code");
                    if (code != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                        mTextView.setText(getString(R.string.adding_account));
                        addAccountWithAuthCode(code);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mTextView.setText(getString(R.string.existing_account));
        // A Custom Tab is launched only when the device has no account of this type. The sign-in
        // result comes back as a redirect intent.
        if (AccountManager.get(getApplicationContext()).getAccountsByType("ralvolin.gg").length == 0) {
            Timber.tag(TAG).d("No now.gg accounts found, adding a new one. url %s", url);
            mTextView.setVisibility(View.GONE);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Location", Utils.locationHeader());
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            // The location header value travels to the tab only as an intent extra.
            customTabsIntent.intent.putExtra("X-Location", Utils.locationHeader());
            // NO_HISTORY keeps the tab's activity out of the history stack once the user leaves
            // it.
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            customTabsIntent.launchUrl(this, Uri.parse(url));
        } else {
            Timber.tag(TAG).d("ralvolin.gg account already exists");
            // An existing account ends the flow. With selfClose set, the activity closes after
            // 2000 ms and reports that account; without it, the activity stays open.
            if (ApplicationSDK.getInstance().selfClose) {
                closeActivity(2000);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.tag(TAG).d("onNewIntent() called with: " + "intent = [" + intent + "]");
        tabClosed = false;
        mProgressBar.setVisibility(View.VISIBLE);
        if (intent != null) {
            try {
                String code = intent.getData().getQueryParameter("code");
                addAccountWithAuthCode(code);
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        } else {
            Timber.tag(TAG).e("Intent is null");
            showError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!tabClosed) {
            tabClosed = true;
        }
    }

    /**
     * The flag is set before the request so that back presses are ignored until one of the
     * callbacks clears it.
     */
    private void addAccountWithAuthCode(String authCode) {
        isAddingAccount = true;
        new AddAccountHelper(this, new AutheticatorActivityResultApiCallHandler() {
            @Override
            public void onSuccess(String userName) {
                Timber.tag(TAG).d("onSuccess() called with: userName = [" + userName + "]" + ApplicationSDK.getInstance().selfClose + " reloginOnTokenLost " + reloginOnTokenLost);
                isAddingAccount = false;
                Bundle bundle = new Bundle();
                // On relogin no account bundle is set here; OnTokenAcquired sets the token bundle
                // as the result later.
                if (reloginOnTokenLost) {
                    setAuthTokenResults();
                } else {
                    bundle.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                    bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "ralvolin.gg");
                    bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                    // AccountAuthenticatorActivity delivers this bundle to the AccountManager
                    // response when the activity finishes.
                    setAccountAuthenticatorResult(bundle);
                    mTextView.setText(getString(R.string.account_added));
                    mProgressBar.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                    // Without selfClose the activity stays open showing the added-account text.
                    // With it, the receiver gets code 0 with the name and type, and the caller
                    // gets RESULT_OK.
                    if (ApplicationSDK.getInstance().selfClose) {
                        Timber.tag(TAG).d("self close true, result set");
                        Bundle result = new Bundle();
                        result.putString(AccountManager.KEY_ACCOUNT_NAME, userName);
                        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "ralvolin.gg");
                        if (ApplicationSDK.getInstance().mAccountResultReceiver != null)
                            ApplicationSDK.getInstance().mAccountResultReceiver.send(0, result);
                        Intent intent = new Intent();
                        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userName);
                        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "ralvolin.gg");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure() {
                Timber.tag(TAG).d("onFailure() called");
                isAddingAccount = false;

                Bundle bundle = new Bundle();
                // A failure reports error code 1 with "Remote error" to the AccountManager
                // response.
                bundle.putInt(AccountManager.KEY_ERROR_CODE, 1);
                bundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Remote error");
                bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
                setAccountAuthenticatorResult(bundle);
                showError();
                // With selfClose set, the receiver gets -1 with an empty bundle and the caller
                // gets RESULT_CANCELED.
                if (ApplicationSDK.getInstance().selfClose) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    Bundle result = new Bundle();
                    if (ApplicationSDK.getInstance().mAccountResultReceiver != null)
                        ApplicationSDK.getInstance().mAccountResultReceiver.send(-1, result);
                    finish();
                }
            }
        }).addAccount(authCode);
    }
    /**
     * After sign-in, back closes the activity after a 1000 ms delay. While an account is being
     * added, back is ignored. Otherwise the default handling applies.
     */
    @Override
    public void onBackPressed() {
        if (mIsAccountSignedIn) {
            closeActivity(1000);
        } else {
            if(!isAddingAccount) {
                super.onBackPressed();
            }
        }
    }

    /**
     * The Handler uses the calling thread's looper, so the close runs on that thread after
     * delayMillis.
     */
    private void closeActivity(int delayMillis) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A self-closing start answers with the account the device has, as onSuccess does.
                Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("ralvolin.gg");
                // If selfClose is unset or no account exists, the activity finishes without
                // setting any result. Otherwise the first account returned is the one reported.
                if (ApplicationSDK.getInstance().selfClose && accounts.length > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts[0].name);
                    intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "ralvolin.gg");
                    if (ApplicationSDK.getInstance().mAccountResultReceiver != null)
                        ApplicationSDK.getInstance().mAccountResultReceiver.send(0, intent.getExtras());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }, delayMillis);
    }

    /**
     * Requests a token for the first account of this type, passing client_id and re_login=false as
     * options. Passing this activity lets the authenticator show its own UI if it needs to. With a
     * null handler, AccountManager runs OnTokenAcquired on the main thread.
     */
    private void setAuthTokenResults() {
        Timber.tag(TAG).d("setAuthTokenResults()");
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("ralvolin.gg");
        Bundle options = new Bundle();
        options.putString("client_id", clientId);
        options.putBoolean("re_login", false);
        AccountManager.get(getApplicationContext()).getAuthToken(accounts[0], authTokenType, options, this, new OnTokenAcquired(), null);
    }

    private void showError() {
        mTextView.setText(getString(R.string.show_error));
        mProgressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the token request completes. The result bundle becomes the authenticator result
     * before finish() so that it is delivered. Any of the three exceptions shows the error text
     * and leaves the activity open.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Timber.tag(TAG).d("OnTokenAcquired");
            try {
                // Get the result of the operation from the AccountManagerFuture.
                Bundle accountManagerResult = future.getResult();
                setAccountAuthenticatorResult(accountManagerResult);
                finish();
                mIsAccountSignedIn = true;
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                showError();
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                showError();
            } catch (IOException e) {
                e.printStackTrace();
                showError();
            }
        }
    }
}
