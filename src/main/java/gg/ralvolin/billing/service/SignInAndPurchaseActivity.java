/*
 * Runs a sign-in-then-buy flow for a game's purchase request and hands the purchase result back to
 * whoever started it. The request comes in as intent extras. The activity either shows
 * LoginToBuyFragment or logs into the game on a background thread. Login callbacks arrive through
 * LoginCompletionListener and hop to the UI thread. On success the activity launches
 * PurchaseActivity and copies that activity's result back out. On failure it returns
 * INTERNAL_ERROR. attachBaseContext records the host's orientation before onCreate, which uses it
 * to pick a theme, lock orientation and fill the extra passed to PurchaseActivity.
 */
package gg.ralvolin.billing.service;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.databinding.ActivityLoginBinding;
import gg.ralvolin.billing.service.logintobuy.LoginToBuyFragment;
import gg.ralvolin.billing.service.logintobuy.LoginToBuyHost;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.LoginCompletionListener;
import gg.ralvolin.billing.service.utils.LoginUtil;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Utils;

public class SignInAndPurchaseActivity extends AppCompatActivity implements LoginCompletionListener, LoginToBuyHost {

    private static final String TAG = SignInAndPurchaseActivity.class.getSimpleName();
    /**
     * Request fields copied from the launching intent in onCreate and forwarded unchanged to
     * PurchaseActivity.
     */
    private String packageName;
    private String skuId;
    private String skuType;
    private String developerPayload;
    /**
     * Lets the first onResume, which happens before any login can finish, pass without treating a
     * missing account as failure.
     */
    private boolean isFirstLaunch = true;

    /**
     * Set in attachBaseContext before onCreate runs. It holds the real host orientation even when
     * MOBILE resources are forced to portrait.
     */
    private int hostOrientationAtEntry = Configuration.ORIENTATION_UNDEFINED;

    ActivityLoginBinding binding;
    private LoginToBuyFragment loginToBuyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and inflation so the views pick it up. For
        // example, a MOBILE host in landscape gets Theme_SDKDialog_Mobile, while a MOBILE host in
        // portrait gets the BS5 theme.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            if (hostOrientationAtEntry == Configuration.ORIENTATION_PORTRAIT) {
                setTheme(R.style.Theme_SDKDialog_BS5);
            } else {
                setTheme(R.style.Theme_SDKDialog_Mobile);
            }
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            setTheme(R.style.Theme_SDKDialog_BS5);
        }else {
            setTheme(R.style.Theme_SDKDialog_Nowgg);
        }
        Utils.lockOrientation(this, hostOrientationAtEntry);
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        BillingLogger.d(TAG,"onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");

        // All four extras are required. If any one is missing, the user sees an error toast and
        // the activity finishes with no result set.
        if (getIntent().hasExtra("packageName")
                && getIntent().hasExtra("sku")
                && getIntent().hasExtra("type")
                && getIntent().hasExtra("developerPayload")) {
            packageName = getIntent().getStringExtra("packageName");
            skuId = getIntent().getStringExtra("sku");
            skuType = getIntent().getStringExtra("type");
            developerPayload = getIntent().getStringExtra("developerPayload");

            // Defaults to false, so without this extra the activity logs straight into the game.
            boolean triggerNowGGLogin = getIntent().getBooleanExtra("triggerNowGGLogin", false);
            
            // Show loading overlay initially
            binding.progressOverlay.setVisibility(android.view.View.VISIBLE);
            
            // The tag given here is the one onAccountAdded later looks up to remove the fragment.
            if (triggerNowGGLogin) {                
                // Use replace instead of add to ensure clean fragment replacement
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainLayout, LoginToBuyFragment.newInstance(skuId, packageName), "LoginToBuyFragment")
                    .addToBackStack("LoginToBuyFragment")
                    .commit();
            } else {
                // Log in to the game on a background thread, then proceed with the purchase
                BillingLogger.d(TAG, "onCreate: Not triggering NowGG login, proceeding with purchase for package: " + packageName);
                (new Thread(() -> LoginUtil.loginGame(packageName, this, this))).start();
            }
        } else {
            ToastUtil.toastToMain(this, getString(R.string.show_error));
            finish();
        }
    }


    private void startPurchaseActivity() {
        Intent intent = new Intent(SignInAndPurchaseActivity.this, PurchaseActivity.class)
                .putExtra("packageName", packageName)
                .putExtra("sku", skuId)
                .putExtra("type", skuType)
                .putExtra("developerPayload", developerPayload)
                .putExtra("hostOrientation", hostOrientationAtEntry);
        // Request code 3001 is the only one onActivityResult handles.
        startActivityForResult(intent, 3001);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLogger.d(TAG,"onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Absent extras fall back to a RESPONSE_CODE of 0 and null strings. RESULT_OK is always
        // sent, so the caller reads success or failure from RESPONSE_CODE, not from the result
        // code.
        if (requestCode == 3001) {
            // PurchaseActivity closed without a result: the game gets none either.
            if (data == null) {
                finish();
                return;
            }
            Intent intent =new Intent();
            intent.putExtra("RESPONSE_CODE", data.getIntExtra("RESPONSE_CODE",0));
            intent.putExtra("INAPP_PURCHASE_DATA", data.getStringExtra("INAPP_PURCHASE_DATA"));
            intent.putExtra("INAPP_DATA_SIGNATURE", data.getStringExtra("INAPP_DATA_SIGNATURE"));
            intent.putExtra("INAPP_PURCHASE_STATUS", data.getStringExtra("INAPP_PURCHASE_STATUS"));
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    /**
     * Shows the progress overlay, then removes the login fragment on the UI thread.
     * commitAllowingStateLoss keeps the removal from throwing if the activity state has already
     * been saved. The login outcome itself arrives separately through onLoginSuccess or
     * onLoginFailure.
     */
    @Override
    public void onAccountAdded() {
        BillingLogger.i(TAG, "onAccountAdded() called");
        showProgress(); // Show progress overlay while processing login
        
        runOnUiThread(() -> {
            // Remove the LoginToBuyFragment using its tag
            loginToBuyFragment = (LoginToBuyFragment) getSupportFragmentManager().findFragmentByTag("LoginToBuyFragment");
            if (loginToBuyFragment != null) {
                getSupportFragmentManager().beginTransaction()
                    .remove(loginToBuyFragment)
                    .commitAllowingStateLoss();
            }
        });
    }

    /**
     * May be called from the background login thread, so hiding the overlay and starting
     * PurchaseActivity are posted to the UI thread.
     */
    @Override
    public void onLoginSuccess() {
        BillingLogger.i(TAG,"onLoginSuccess() called");
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide progress overlay
                binding.progressOverlay.setVisibility(android.view.View.GONE);
                
                // Start the purchase activity
                startPurchaseActivity();
            }
        });
    }

    /**
     * Ends the flow with RESULT_OK and ErrorCode.INTERNAL_ERROR in RESPONSE_CODE. This runs on the
     * UI thread whichever thread reports the failure.
     */
    @Override
    public void onLoginFailure() {
        BillingLogger.i(TAG,"onLoginFailure() called");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("RESPONSE_CODE", ErrorCode.INTERNAL_ERROR.getErrorCode());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Orientation is re-locked to whatever the configuration reports on each resume. After the
     * first resume, a missing account ends the flow. For example, returning to this activity with
     * no account added calls onLoginFailure, while a present account leaves the flow waiting for
     * the login callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.lockOrientation(SignInAndPurchaseActivity.this, getResources().getConfiguration().orientation);
        BillingLogger.d(TAG,"onResume() called");

        Account nggAccount = LoginUtil.getNGGAccount(getApplicationContext());
        if (nggAccount != null) {
            BillingLogger.d(TAG,"onResume: nggAccount is not null, userId: " + nggAccount.name);

        }else {
            if (!isFirstLaunch) {
                BillingLogger.d(TAG,"onResume: nggAccount is null");
                onLoginFailure();
            }else {
                BillingLogger.d(TAG,"onResume: nggAccount is null, but this is the first launch, waiting for login");
            }
        }
        // Cleared on every resume, so only the very first resume is exempt.
        isFirstLaunch = false;
    }

    @Override
    public void finish() {
        super.finish();
        BillingLogger.d(TAG,"finish() called");

    }

    /**
     * Both overlay toggles post to the UI thread, so they may be called from any thread.
     */
    @Override
    public void showProgress() {
        runOnUiThread(() -> binding.progressOverlay.setVisibility(android.view.View.VISIBLE));
    }

    @Override
    public void hideProgress() {
        runOnUiThread(() -> binding.progressOverlay.setVisibility(android.view.View.GONE));
    }

    @Override
    public void onLoginRequested(String packageName, String source) {
        BillingLogger.d(TAG, "onLoginRequested() called with packageName: " + packageName);
        try {
            LoginUtil.triggerLogin(this, packageName, source, this);
            BillingLogger.d(TAG, "Login trigger completed successfully");
        } catch (Exception e) {
            BillingLogger.e(TAG, "Error triggering login: " + e.getMessage());
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED and
     * no extras.
     */
    @Override
    public void onLoginToBuyDismissed() {
        BillingLogger.d(TAG,"onLoginToBuyDismissed() called");
        finish();
    }

    /**
     * Runs before onCreate. It records the orientation first, so it still holds the host's real
     * value even after MOBILE forces portrait. MOBILE gets a copied configuration with portrait
     * orientation, so resources resolve as portrait while the real orientation stays recorded.
     * Other player types attach the base context unchanged.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        hostOrientationAtEntry = newBase.getResources().getConfiguration().orientation;
        Configuration config = new Configuration(newBase.getResources().getConfiguration());

        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            // Force portrait so resources resolve for portrait
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            Context portraitContext = newBase.createConfigurationContext(config);
            super.attachBaseContext(portraitContext);
        }else {
            super.attachBaseContext(newBase);
        }
    }
}
