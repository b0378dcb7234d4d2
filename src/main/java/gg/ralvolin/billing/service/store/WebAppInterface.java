/*
 * Bridges JavaScript in the store WebView to native actions, with each @JavascriptInterface method
 * callable from the page. Most methods forward to StoreActivity, UtilSingleton, shared preferences
 * or AccountManager. Results reach the page either as return values or, for outcomes that come
 * later, by calling page functions such as setFleInstallationState and setNowggRefreshToken
 * through evaluateJavascript. The WebView runs these methods on a background thread, so anything
 * that touches the window or the WebView is posted with runOnUiThread. Two preference files are
 * shared: one holds values the page sends in, and "account" caches the refresh token that the
 * token and login methods both read and fill.
 */
package gg.ralvolin.billing.service.store;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.ViewModelProvider;

import gg.ralvolin.billing.service.AuthenticatorActivity;
import gg.ralvolin.billing.service.authenticator.UserRepository;
import gg.ralvolin.billing.service.utils.LoginResultListener;
import gg.ralvolin.billing.service.utils.LoginResultReceiver;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.utils.UtilSingleton;

import java.util.List;

import timber.log.Timber;

class WebAppInterface {
    private static final String TAG = "WebAppInterface";

    private final StoreActivity storeActivity;

    /**
     * Used only as the identifier passed with the store events recorded in gmHandleUpgradeClick.
     */
    private final String uuid;

    private final UserRepository userRepository;

    WebAppInterface(StoreActivity storeActivity, String uuid) {
        this.storeActivity = storeActivity;
        this.uuid = uuid;
        // Built from the Application rather than the activity; gmGetRefreshToken is its only
        // reader and uses it only to see whether an access token is already held.
        userRepository = new UserRepository(storeActivity.getApplication());

    }
    @JavascriptInterface
    public void gmInstallAppGoogle(String appIcon, String appName,String playStoreUrl, String packageName) {
        Utils.logForTest("WebAppInterface", "gmInstallAppGoogle() called with: appIcon = [" + appIcon + "], appName = [" + appName + "], playStoreUrl = [" + playStoreUrl + "], packageName = [" + packageName + "]");
        UtilSingleton.getInstance().openWebPage(storeActivity, playStoreUrl);
    }

    @JavascriptInterface
    public void gmOpenGoogleSearch(String query) {
        Utils.logForTest("WebAppInterface", "gmOpenGoogleSearch() called with: query = [" + query + "]");
        storeActivity.playStoreSearch(query);
    }

    @JavascriptInterface
    public void setWebAppVersion(String webAppVersion) {
        Utils.logForTest("WebAppInterface", "setWebAppVersion() called with: url = [" + webAppVersion + "]");
        
        // Store webAppVersion in shared preferences
        SharedPreferences sharedPreferences = storeActivity.getSharedPreferences(
                "gg.ralvolin.billing.service2",
                Context.MODE_PRIVATE);
        // Shares its preference file with gmSetNowGGId. apply() writes asynchronously, so the page
        // gets control back before the value is on disk.
        sharedPreferences.edit().putString("app_center_web_app_version", webAppVersion).apply();
    }
    @JavascriptInterface
    public void gmSetNowGGId(String nowggId) {
        Timber.tag(TAG).d("setNowGGId() called with: nowggId: %s", nowggId);
        SharedPreferences sharedPreferences = storeActivity.getSharedPreferences(
                "gg.ralvolin.billing.service2",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("nowgg_id", nowggId).apply();
    }

    @JavascriptInterface
    public void gmOpenGuestUrl(String url) {
        Utils.logForTest("WebAppInterface", "openGuestUrl() called with: url = [" + url + "]");
        UtilSingleton.getInstance().openWebPage(storeActivity, url);
    }
    @JavascriptInterface
    public void gmChangeStatusBarColor(String color) {
        Utils.logForTest("WebAppInterface", "gmChangeStatusBarColor() called with: color = [" + color + "]");
        // Window changes must happen on the UI thread, hence the post. parseColor takes forms such
        // as "#RRGGBB", "#AARRGGBB" or a color name; any other string throws
        // IllegalArgumentException inside the posted runnable, on the UI thread.
        storeActivity.runOnUiThread(() -> storeActivity.getWindow().setStatusBarColor(Color.parseColor(color)));
    }

    @JavascriptInterface
    public void gmSendEmail(String recipientAddress, String subject, String body) {
        Timber.tag(TAG).d("gmSendEmail() called with: email = [" + recipientAddress + "], subject = [" + subject + "], body = [" + body + "]");
        // Intent to open email client
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits the choice to email handlers, so the
        // recipient has to travel in EXTRA_EMAIL, which takes an array.
        emailIntent.setData(Uri.parse("mailto:"));  // Only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipientAddress});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        // Verify that the intent will resolve to an activity
        if (emailIntent.resolveActivity(storeActivity.getPackageManager()) != null) {
            // When no activity resolves the intent, nothing starts and the page receives no signal
            // either way.
            storeActivity.startActivity(emailIntent);
        }
    }

    @JavascriptInterface
    public void gmInstallApk(String packageNameJS, String appLabelJS, String attemptId, String source) {
        Utils.logForTest("WebAppInterface", "installApk() called with: packageNameJS = [" + packageNameJS + "], appLabelJS = [" + appLabelJS + "], attemptId = [" + attemptId + "], source = [" + source + "]");
        // attemptId and source are only logged. An app that is already installed is launched
        // rather than downloaded again, so tapping install on it just opens it.
        boolean isPackageInstalled = UtilSingleton.getInstance().isPackageInstalled(packageNameJS, storeActivity.getPackageManager());
        if (isPackageInstalled) {
            UtilSingleton.getInstance().launchInstalledApp(storeActivity, packageNameJS);
        } else {
            storeActivity.runOnUiThread(() -> {
                Timber.tag(TAG).d("setFleInstallationState called");
                // The package name is spliced between single quotes into the script text.
                // evaluateJavascript must run on the UI thread, while the download below starts on
                // its own thread, so the two are not ordered against each other.
                storeActivity.getAppCenterWebView().evaluateJavascript("setFleInstallationState('downloading','" + packageNameJS + "');", null);
            });

            // Use a worker thread to download and install the apk
            new Thread(() -> storeActivity.installApk(packageNameJS, appLabelJS)).start();
        }
    }

    @JavascriptInterface
    public void gmCancelInstall(String packageNameJS) {
        Utils.logForTest("WebAppInterface", "gmCancelInstall() called with: packageNameJS = [" + packageNameJS + "]");
        // The page is told 'cancelled' only when cancelDownload returns non-null; otherwise its
        // installation state is left unchanged.
        if (storeActivity.cancelDownload(packageNameJS) != null) {
            storeActivity.runOnUiThread(() -> storeActivity.getAppCenterWebView().evaluateJavascript("setFleInstallationState('cancelled','" + packageNameJS + "');", null));
        }
    }

    @JavascriptInterface
    public void gmUpdateApk(String packageNameJS, String appLabelJS, String attemptId, String source) {
        Utils.logForTest("WebAppInterface", "updateApk() called with: packageNameJS = [" + packageNameJS + "], appLabelJS = [" + appLabelJS + "], attemptId = [" + attemptId + "], source = [" + source + "]");
        // Unlike gmInstallApk, there is no installed check, no state callback and no worker thread
        // here; updateApk is called directly on the bridge thread.
        storeActivity.updateApk(packageNameJS, appLabelJS);
    }
    @JavascriptInterface
    public String gmGetInstalledApps() {
        Utils.logForTest("WebAppInterface", "gmGetInstalledApps() called");
        List<ApplicationInfo> installedApps = UtilSingleton.getInstance().getInstalledApps(storeActivity);
        // hand the installed apps to the view model
        StoreViewModel viewModel = new ViewModelProvider(storeActivity).get(StoreViewModel.class);
        viewModel.setAlreadyInstalledPackages(installedApps);

        // The same list feeds both the ViewModel and the JSON string that the page gets back
        // synchronously.
        String installedAppsJson = UtilSingleton.getInstance().getInstalledAppsJson(installedApps, storeActivity);
        return installedAppsJson;
    }

    @JavascriptInterface
    public void gmMessageLogcat(String message) {
        Timber.tag(TAG).d("gmMessageLogcat() called with: message = [" + message + "]");
        Utils.logForTest("WebAppInterface", message);
    }

    @JavascriptInterface
    public String gmLocale() {
        Timber.tag(TAG).d("gmLocale() called");
        return UtilSingleton.getInstance().getLocale();
    }

    @JavascriptInterface
    public String gmCountry() {
        Timber.tag(TAG).d("gmCountry() called");
        return UtilSingleton.getInstance().getCountry();
    }

    @JavascriptInterface
    public String gmAndroidId() {
        Timber.tag(TAG).d("gmAndroidId() called");
        return UtilSingleton.getInstance().getDeviceId(storeActivity);
    }

    @JavascriptInterface
    public String gmGetVersionName() {
        Timber.tag(TAG).d("gmGetVersionName() called");
        // The version name and the code below are constants here and do not come from the
        // installed package's metadata.
        return "2.2.11";
    }

    @JavascriptInterface
    public int gmGetVersionCode() {
        Timber.tag(TAG).d("gmGetVersionCode() called");
        return 265;
    }

    @JavascriptInterface
    public String gmGetRefreshToken() {
        Timber.tag(TAG).d("gmGetRefreshToken() called");
        SharedPreferences sharedPreferences = storeActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
        // The empty default means nothing is cached. When a token is cached, it is returned
        // whatever happens next; the branch only decides whether an access-token fetch is started.
        String refreshToken = sharedPreferences.getString("account_refresh_token", "");
        if (!refreshToken.isEmpty()) {
            // A null access token and an empty one both count as missing and lead to the fetch.
            if (userRepository.getAccessToken() != null && !userRepository.getAccessToken().isEmpty()) {
                Timber.tag(TAG).d("Access token is already available, no need to refresh.");
            } else {
                Timber.tag(TAG).d("Access token is not available, refreshing.");
                // Access token is not available, we need to get it from the server
                StoreViewModel viewModel = new ViewModelProvider(storeActivity).get(StoreViewModel.class);
                viewModel.getAccessTokenAndUpdateFcmToken(refreshToken);

            }
        } else {
            AccountManager accountManager = AccountManager.get(storeActivity);

            // get first now.gg account
            Account[] accounts = accountManager.getAccountsByType("ralvolin.gg");
            // This is the fallback when nothing is cached. The first account of the type is used,
            // its password serves as the refresh token, and that token is copied into the cache so
            // later calls take the first branch. With no account, the empty string is returned and
            // no fetch starts.
            if (accounts.length > 0) {
                Account account = accounts[0];
                refreshToken = accountManager.getPassword(account);

                // Save refreshToken to shared preferences
                sharedPreferences.edit().putString("account_refresh_token", refreshToken).apply();
                // Get access token from the server
                StoreViewModel viewModel = new ViewModelProvider(storeActivity).get(StoreViewModel.class);
                viewModel.getAccessTokenAndUpdateFcmToken(refreshToken);

            }
        }

        return refreshToken;
    }

    @JavascriptInterface
    public boolean gmHasUsageStatsPermission() {
        return storeActivity.hasUsageStatsPermission();
    }

    @JavascriptInterface
    public String gmGetGoogleAdvertisingId() {
        return storeActivity.getAdvertisingId();
    }

    @JavascriptInterface
    public void gmRequestUsageStatsPermission() {
        // Only starts the request; the outcome is not returned, so the page can check again
        // through gmHasUsageStatsPermission.
        storeActivity.requestUsageStatsPermission();
    }

    @JavascriptInterface
    public String gmGetFlavorInfo() {
        Timber.tag(TAG).d("gmGetFlavorInfo() called");
        return "common";
    }

    @JavascriptInterface
    public String gmGetDeviceModel() {
        Timber.tag(TAG).d("gmGetDeviceModel() called");
        return UtilSingleton.getInstance().getDeviceModel();
    }

    @JavascriptInterface
    public String gmGetPackageName() {
        Timber.tag(TAG).d("gmGetPackageName() called");
        // The same string names the preference file used above and the package that
        // gmHandleUpgradeClick checks for.
        return "gg.ralvolin.billing.service2";
    }


    @JavascriptInterface
    public boolean gmCheckIfNotificationPermissionGranted() {
        Timber.tag(TAG).d("gmCheckIfNotificationPermissionGranted() called");
        return storeActivity.checkIfNotificationPermissionGranted();
    }

    @JavascriptInterface
    public void gmRequestPostNotificationPermission() {
        Timber.tag(TAG).d("gmRequestPostNotificationPermission() called");
        // The request is posted to the UI thread and its outcome is not reported back from here;
        // the page can query gmCheckIfNotificationPermissionGranted afterwards.
        storeActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                storeActivity.requestPostNotificationPermission();
            }
        });
    }

    @JavascriptInterface
    public void gmHandleUpgradeClick(String url) {
        Timber.tag(TAG).d("gmHandleUpgradeClick() called");
        // The clicked event is recorded on every call. The downloaded event is recorded only when
        // the package is missing and the URL is opened instead.
        Util.recordStoreEvent("mobile_store_upgrade_clicked", uuid, "2.2.11", "", "", storeActivity.getAdvertisingId(), null);
        if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.service2", storeActivity.getPackageManager())) {
            Timber.tag(TAG).d("Upgrade package is installed, launching the app.");
            UtilSingleton.getInstance().launchInstalledApp(storeActivity, "gg.ralvolin.billing.service2");
        } else {
            Util.recordStoreEvent("mobile_store_upgrade_downloaded", uuid, "2.2.11", "", "", storeActivity.getAdvertisingId(), null);
            Timber.tag(TAG).d("Upgrade package is not installed, opening the URL: %s", url);
            // Open the url in the browser
            UtilSingleton.getInstance().openWebPage(storeActivity, url);
        }
    }

    @JavascriptInterface
    public void gmLoginNowgg() {
        Timber.tag(TAG).d("gmLoginNowgg() called");
        SharedPreferences sharedPreferences = storeActivity.getSharedPreferences("account", Context.MODE_PRIVATE);
        String refreshToken = sharedPreferences.getString("account_refresh_token", "");
        // There are three outcomes. A cached token is reported at once. An account with a usable
        // password is cached and reported. Anything else goes through the interactive login below.
        if (refreshToken.isEmpty()) {
            // No refresh token in shared preferences
            AccountManager accountManager = AccountManager.get(storeActivity);
            // get first now.gg account
            Account[] accounts = accountManager.getAccountsByType("ralvolin.gg");
            if (accounts.length > 0) {
                Account account = accounts[0];
                refreshToken = accountManager.getPassword(account);
                // A null or empty password leaves the account unusable, so it is removed and
                // control falls through to the login flow, which creates a fresh one.
                if (refreshToken == null || refreshToken.isEmpty()) {
                    // Account exists but has no token, so remove it and sign in again
                    accountManager.removeAccountExplicitly(account);
                } else {
                    // Save refreshToken to shared preferences
                    sharedPreferences.edit().putString("account_refresh_token", refreshToken).apply();
                    // The lambda needs an effectively final copy because refreshToken is
                    // reassigned above.
                    String accountRefreshToken = refreshToken;
                    storeActivity.runOnUiThread(() -> {
                        storeActivity.getAppCenterWebView().evaluateJavascript("setNowggRefreshToken('success','" + accountRefreshToken + "');", null);
                    });
                    // Returning here skips the login flow, since the page already has its token.
                    return;
                }
            }
            // The listener is kept on the activity and also wrapped in the receiver passed with
            // the intent. A later login request replaces the field, but each receiver keeps the
            // listener it was built with.
            storeActivity.mLoginResultListener = new LoginResultListener() {
                @Override
                public void onLoginResult(int resultCode, Bundle resultData) {
                    Timber.tag(TAG).d("onLoginResult() called with: resultCode = [" + resultCode + "], resultData = [" + resultData + "]");
                    storeActivity.runOnUiThread(() -> {
                        // A result code of 0 means success. The token is read from the preferences
                        // when the callback runs, so the page gets whatever the login flow stored
                        // under "account_refresh_token"; if nothing was stored, it gets 'success'
                        // with an empty token.
                        if (resultCode == 0) {
                            // Success, we can now get the refresh token from the shared preferences
                            storeActivity.getAppCenterWebView().evaluateJavascript("setNowggRefreshToken('success','" + sharedPreferences.getString("account_refresh_token", "") + "');", null);
                        } else {
                            // Error, we can't get the refresh token
                            storeActivity.getAppCenterWebView().evaluateJavascript("setNowggRefreshToken('failed','');", null);
                        }
                    });
                }
            };
            // launch AuthenticatorActivity
            Intent intent = new Intent(storeActivity, AuthenticatorActivity.class);
            // NEW_TASK lets the authenticator start in its own task; the action string and the
            // parcelled receiver are what it gets to report the result back.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("IAP_ADD_ACCOUNT");
            // Put the activity's LoginResultListener in the intent to be notified of the login result
            intent.putExtra("resultReceiver", Util.parcelResultReceiver(new LoginResultReceiver(storeActivity.mLoginResultListener)));
            storeActivity.startActivity(intent);
        } else {
            // Already logged in
            String savedRefreshToken = refreshToken;
            storeActivity.runOnUiThread(() -> {
                // A cached token is reported as success straight away, without any check against
                // the server or the account store.
                storeActivity.getAppCenterWebView().evaluateJavascript("setNowggRefreshToken('success','" + savedRefreshToken + "');", null);
            });
        }
    }
}
