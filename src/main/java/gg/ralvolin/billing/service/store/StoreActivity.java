/*
 * Hosts the store web page in a WebView and connects it to native features. The view model
 * supplies UI state to renderState and one-shot events to handleStoreEvent, which hands work to
 * StoreWebViewBridge or opens a custom tab. APK downloads go through StoreDownloadManager. While
 * there are active downloads and the activity is started, a background thread running
 * DownloadRunnable watches them, and a package-added receiver calls handlePackageAdded to mark an
 * install completed and delete its apk. The WebView client callbacks switch between the splash,
 * content and offline layouts, using isLoadingError as shared state.
 */
package gg.ralvolin.billing.service.store;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieDrawable;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.BackPressHandler;
import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.customtabs.CustomTabActivityHelper;
import gg.ralvolin.billing.service.databinding.ActivityStoreBinding;
import gg.ralvolin.billing.service.utils.LoginResultListener;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.billing.service.utils.Utils;
import gg.ralvolin.utils.UtilSingleton;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class StoreActivity extends AppCompatActivity {

    static final String TAG = "StoreActivity";
    /**
     * Request code matched in onRequestPermissionsResult; only the notification request uses it.
     */
    private static final int NOTIFICATION_PERMISSION_CODE = 1223;
    /**
     * Request code for the file chooser. Helpers read it through getFileChooserRequestCode, and
     * onActivityResult matches it to answer uploadMessage.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1001;

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity is started. The result runs whichever granted or denied runnable was set last, and
     * does nothing when that runnable is null.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    if (this.onCameraPermissionGranted != null) {
                        this.onCameraPermissionGranted.run();
                    }
                } else {
                    if (this.onCameraPermissionDenied != null) {
                        this.onCameraPermissionDenied.run();
                    }
                }
            });
    /**
     * Read once when the activity is constructed; setWebViewSettings uses it to decide whether
     * WebView contents debugging is turned on.
     */
    private final boolean isDebugging = ApplicationSDK.isDebuggingOn();
    LoginResultListener mLoginResultListener;
    private ActivityStoreBinding binding;
    private StoreViewModel viewModel;
    /**
     * Null or a dead thread means no monitor is running; only ensureDownloadMonitor and
     * stopDownloadMonitor write this field.
     */
    private Thread downloadMonitorThread;
    private StoreWebViewBridge webBridge;
    private StoreDownloadManager downloadManager;
    private BackPressHandler backPressHandler;
    /**
     * Latest state from the view model. It stays null until the first emission, so the reload
     * click and onResume check it first.
     */
    private StoreUiState currentUiState;
    /**
     * Set by onWebViewReceivedError, cleared by the reload button and overwritten by every
     * renderState call. While true, onWebViewPageFinished keeps the page hidden.
     */
    private boolean isLoadingError;
    /**
     * Keeps renderState from reloading the store URL on every later state emission.
     */
    private boolean isWebViewInitialized;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private final PackageAddedReceiver packageAddedReceiver = new PackageAddedReceiver(this);
    private CustomTabActivityHelper customTabActivityHelper;
    /**
     * Pending file-chooser callback; onActivityResult answers it once and then clears it.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private Runnable onCameraPermissionGranted;
    private Runnable onCameraPermissionDenied;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TAG).d("onCreate() called with: savedInstanceState = [%s]", savedInstanceState);
        // Window features have to be requested before setContentView, so this comes before the
        // layout is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        binding = ActivityStoreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewModel = new ViewModelProvider(this).get(StoreViewModel.class);
        viewModel.getUiState().observe(this, this::renderState);
        // Events whose getContentIfNotHandled returns null are dropped, so an event that was
        // already consumed is not handled again.
        viewModel.getEvents().observe(this, event -> {
            StoreEvent storeEvent = event.getContentIfNotHandled();
            if (storeEvent != null) {
                handleStoreEvent(storeEvent);
            }
        });
        // Downloads are restored here, before the check at the end of onCreate decides whether to
        // start the download monitor.
        viewModel.initialize(getIntent());
        viewModel.restoreDownloads();

        customTabActivityHelper = new CustomTabActivityHelper();
        // The bridge and the download manager need the binding and the view model, so they are
        // built only after both exist.
        webBridge = new StoreWebViewBridge(this, binding.appCenterView);
        downloadManager = new StoreDownloadManager(this, viewModel);

        binding.splashScreenAnimation.setRepeatCount(Constants.Store.SPLASH_REPEAT_COUNT);
        binding.splashScreenAnimation.setRepeatMode(LottieDrawable.REVERSE);
        binding.splashScreenAnimation.playAnimation();
        setWebViewSettings();
        registerPackageAddedReceiver();

        // The error flag is cleared first so that the next page-finished callback can reveal the
        // page. With no state received yet, only the view model is told about the reload.
        binding.reloadWebview.setOnClickListener(v -> {
            isLoadingError = false;
            viewModel.onWebViewReloadRequested();
            if (currentUiState != null) {
                binding.appCenterView.loadUrl(currentUiState.getStoreUrl());
            }
        });

        // Back presses go to BackPressHandler once renderState has built it, which needs a uuid.
        // Until then, back simply finishes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (backPressHandler != null) {
                    backPressHandler.handleBackPressed();
                } else {
                    finish();
                }
            }
        });

        // Applies the system-bar top and bottom insets to the WebView as both padding and margins.
        // The insets are returned unchanged so they are passed on.
        ViewCompat.setOnApplyWindowInsetsListener(binding.appCenterView, (webView, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            runOnUiThread(() -> {
                binding.appCenterView.setPadding(0, insets.top, 0, insets.bottom);
                ((ViewGroup.MarginLayoutParams) binding.appCenterView.getLayoutParams()).setMargins(0, insets.top, 0, insets.bottom);
            });
            return windowInsets;
        });

        Window window = getWindow();
        window.setStatusBarColor(Color.parseColor("#021124"));
        // If restored downloads are still active, the monitor starts right away instead of waiting
        // for the page to load.
        if (!viewModel.getActiveDownloads().isEmpty()) {
            ensureDownloadMonitor();
        }
    }

    /**
     * On API 33 and above this checks the runtime POST_NOTIFICATIONS permission. On older versions
     * it reports the system notification switch instead.
     */
    public boolean checkIfNotificationPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            return areNotificationsEnabled();
        }
    }

    /**
     * On API 33 and above the permission is requested only when missing, and the result comes back
     * through onRequestPermissionsResult. Older versions have no runtime permission, so when
     * notifications are off a dialog offers the settings screen instead.
     */
    void requestPostNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTIFICATION_PERMISSION_CODE
                );
            } else {
                Timber.tag(TAG).d("Notification permission already granted");
            }
        } else {
            if (!areNotificationsEnabled()) {
                Timber.tag(TAG).d("Notifications are disabled in system settings");
                showNotificationSettingsDialog();
            } else {
                Timber.tag(TAG).d("Notifications are enabled");
            }
        }
    }

    /**
     * Before API 24 there is no enabled check, so notifications are assumed to be on. A null
     * manager counts as disabled.
     */
    private boolean areNotificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            return manager != null && manager.areNotificationsEnabled();
        }
        return true;
    }

    /**
     * The positive button opens the per-app notification settings on API 26 and above. Older
     * versions get the app-details screen, addressed by a package: URI.
     */
    private void showNotificationSettingsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.enable_notifications)
                .setMessage(R.string.notifications_are_currently_disabled)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> {
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    } else {
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                    }
                    startActivity(intent);
                })
                .setNegativeButton(R.string.not_now, (dialog, which) -> {
                    dialog.dismiss();
                    Timber.tag(TAG).d("User declined to enable notifications");
                })
                .setCancelable(true)
                .show();
    }
    /**
     * The store URL is loaded only on the first state. BackPressHandler is created once, on the
     * first state that has a non-null uuid. Later states only update its advertising id, so a
     * changed uuid is not picked up.
     */
    private void renderState(StoreUiState uiState) {
        currentUiState = uiState;
        if (!isWebViewInitialized) {
            binding.appCenterView.loadUrl(uiState.getStoreUrl());
            isWebViewInitialized = true;
        }
        if (backPressHandler == null && uiState.getUuid() != null) {
            backPressHandler = new BackPressHandler(
                    this,
                    binding.appCenterView,
                    uiState.getUuid(),
                    uiState.getAdvertisingId(),
                    this::finish
            );
        } else if (backPressHandler != null) {
            backPressHandler.setAdvertisingId(uiState.getAdvertisingId());
        }
        // A newer state can clear an error flag that onWebViewReceivedError set.
        isLoadingError = uiState.hasLoadingError();
    }

    /**
     * Path and install events are ignored when their payload is null. REQUEST_USAGE_STATS asks the
     * page for its package names and passes them to the view model when the callback arrives.
     */
    private void handleStoreEvent(StoreEvent storeEvent) {
        switch (storeEvent.getType()) {
            case NAVIGATE_TO_PATH:
                if (storeEvent.getPayload() != null) {
                    webBridge.navigateToPath(storeEvent.getPayload());
                }
                break;
            case START_INSTALL_AFTER_REDIRECTION:
                if (storeEvent.getPayload() != null) {
                    webBridge.startInstallAfterRedirection(storeEvent.getPayload());
                }
                break;
            case SHOW_CUSTOM_TAB:
                showCustomTab();
                break;
            case REQUEST_USAGE_STATS:
                webBridge.requestRelevantPackages(packageNames -> {
                    Timber.tag(TAG).d("relevant packages from website: %s", packageNames);
                    viewModel.onRelevantPackagesPayload(packageNames);
                });
                break;
        }
    }

    private void registerPackageAddedReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so the filter has to name that
        // scheme or it matches nothing.
        intentFilter.addDataScheme("package");
        registerReceiver(packageAddedReceiver, intentFilter);
    }

    /**
     * Called from the package-added receiver. Every installed package is reported to the view
     * model, but only a package with downloaded data from consumeDownloadedApp gets the completed
     * state, download removal and apk deletion. That work is posted to the UI thread because the
     * bridge drives the WebView. A failed delete is only logged.
     */
    void handlePackageAdded(Context context, String packageName) {
        if (packageName == null) {
            return;
        }
        viewModel.onPackageInstalled(packageName);
        PackageData packageData = viewModel.consumeDownloadedApp(packageName);
        if (packageData == null) {
            Timber.tag(TAG).d("No downloaded package data for %s", packageName);
            return;
        }
        runOnUiThread(() -> {
            webBridge.setInstallationState("completed", packageData.getPackageName());
            viewModel.removeDownload(packageName);
            File fileToDelete = new File(packageData.getPath());
            if (!fileToDelete.delete()) {
                Timber.tag(TAG).w("Failed to delete apk: %s", fileToDelete.getAbsolutePath());
            }
        });
    }

    private void showCustomTab() {
        Timber.tag(TAG).d("showCustomTab() called");
        // The height is the screen height times the ratio, truncated to an int. For example, a
        // 2400-pixel screen with a ratio of 0.6 gives 1440 pixels.
        int initialHeight = (int) (Utils.getScreenHeight() * Constants.Store.CUSTOM_TAB_HEIGHT_RATIO);
        CustomTabsSession session = customTabActivityHelper.getSession();
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(session)
                .setInitialActivityHeightPx(initialHeight, CustomTabsIntent.ACTIVITY_HEIGHT_FIXED)
                .setToolbarCornerRadiusDp(Constants.Store.CUSTOM_TAB_CORNER_RADIUS_DP)
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .build();
        // The fixed height and resize behavior are also written under their raw extra keys.
        // Background interaction is turned off, so the page behind the tab cannot be used while
        // the tab is open.
        customTabsIntent.intent.putExtra(
                "androidx.browser.customtabs.extra.INITIAL_ACTIVITY_HEIGHT_IN_PIXEL", initialHeight);
        customTabsIntent.intent.putExtra(
                "androidx.browser.customtabs.extra.ACTIVITY_HEIGHT_RESIZE_BEHAVIOR", CustomTabsIntent.ACTIVITY_HEIGHT_FIXED);
        customTabsIntent.intent.putExtra(
                "androidx.browser.customtabs.extra.ENABLE_BACKGROUND_INTERACTION", false);
        // The URL is the environment base, then the constant path, then the device id. The view
        // model is told after the tab is launched.
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent, Uri.parse(ApplicationSDK.environment.getCustomTabBaseUrl() +
                Constants.Store.CUSTOM_TAB_URL_PATH + UtilSingleton.getInstance().getDeviceId(this)), null);
        viewModel.onCustomTabShown();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == NOTIFICATION_PERMISSION_CODE) {
            // An empty grantResults array, as on an interrupted request, is treated like a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
            } else {
                Toast.makeText(
                        this,
                        "Please allow us to show notification",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Timber.tag(TAG).d("onResume() called");
        // The one-time flag is cleared before the stored refresh token is sent to the page, so the
        // token goes out only on the first resume after the flag was set. A second flag then
        // records that the token was delivered this way.
        final SharedPreferences pref = getSharedPreferences("account", Context.MODE_PRIVATE);
        Timber.tag(TAG).d("set_refresh_token_aidl  " + pref.getBoolean("set_refresh_token_aidl", false)  );
        if (pref.getBoolean("set_refresh_token_aidl",false)) {
            pref.edit().putBoolean("set_refresh_token_aidl", false).commit();//just save the token once and then clear
            webBridge.setNowggRefreshToken("success", pref.getString("account_refresh_token",""));
            pref.edit().putBoolean("token_set_via_aidl", true).commit();
        }
        // Installed apps are refreshed in the view model and sent to the page as JSON only after
        // the page has loaded; before that, the page could not receive them.
        StoreUiState uiState = currentUiState;
        if (uiState != null && uiState.isWebViewLoaded()) {
            List<ApplicationInfo> installedApps = UtilSingleton.getInstance().getInstalledApps(this);
            viewModel.setAlreadyInstalledPackages(installedApps);
            webBridge.notifyResume(UtilSingleton.getInstance().getInstalledAppsJson(installedApps, this));

        }
        // Runs on every resume, so a usage-access grant made in the settings screen opened by
        // requestUsageStatsPermission is noticed when the user comes back.
        viewModel.onResume(hasUsageStatsPermission());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.tag(TAG).d("onPause() called");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The custom tabs service stays bound only while the activity is started; onStop unbinds
        // it.
        customTabActivityHelper.bindCustomTabsService(this);
        // onStop stops the download monitor; coming back starts it again
        if (!viewModel.getActiveDownloads().isEmpty()) {
            ensureDownloadMonitor();
        }
    }

    @Override
    protected void onStop() {
        // The monitor is stopped whenever the activity leaves the screen, and onStart starts it
        // again if downloads remain.
        stopDownloadMonitor();
        customTabActivityHelper.unbindCustomTabsService(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that exception is ignored here.
            unregisterReceiver(packageAddedReceiver);
        } catch (IllegalArgumentException ignore) {
        }
        // Stopping again after onStop does no harm, because stopDownloadMonitor does nothing once
        // the field is null.
        stopDownloadMonitor();
        super.onDestroy();
    }

    private void setWebViewSettings() {
        GameCenterWebView appCenterWebview = binding.appCenterView;
        appCenterWebview.setWebViewClient(new StoreWebViewClient(this));
        appCenterWebview.setWebChromeClient(new StoreWebChromeClient(this));
        if (isDebugging) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Exposes WebAppInterface to the page's JavaScript under the name gmApi, created with the
        // view model's uuid.
        appCenterWebview.addJavascriptInterface(new WebAppInterface(this, viewModel.getUuid()), "gmApi");
        appCenterWebview.clearFormData();
        appCenterWebview.setBackgroundColor(Color.parseColor("#21243B"));

        WebSettings webSettings = appCenterWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Appends a fixed token to the default WebView user agent instead of replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " BSMobileStore");
    }

    /**
     * Only MODE_ALLOWED counts as granted. Any other mode, including MODE_DEFAULT, returns false,
     * as does a missing AppOpsManager.
     */
    boolean hasUsageStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the system usage-access screen; the outcome is read when onResume runs again.
     */
    void requestUsageStatsPermission() {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Records a start event with the view model's uuid and advertising id before handing the
     * download to StoreDownloadManager.
     */
    public void installApk(String url, String packageName) {
        Util.recordStoreEvent("mobile_store_game_install_started", viewModel.getUuid(), "2.2.11", "", url, viewModel.getAdvertisingId(), null);
        downloadManager.installApk(url, packageName);
    }

    /**
     * Same as installApk, but records an update event and calls the manager's update path.
     */
    public void updateApk(String url, String packageName) {
        Util.recordStoreEvent("mobile_store_game_update_started", viewModel.getUuid(), "2.2.11", "", url, viewModel.getAdvertisingId(), null);
        downloadManager.updateApk(url, packageName);
    }

    ActivityResultLauncher<String> getRequestPermissionLauncher() {
        return requestPermissionLauncher;
    }

    ValueCallback<Uri[]> getUploadMessage() {
        return uploadMessage;
    }

    void setUploadMessage(ValueCallback<Uri[]> callback) {
        uploadMessage = callback;
    }

    void setOnCameraPermissionGranted(Runnable runnable) {
        onCameraPermissionGranted = runnable;
    }

    void setOnCameraPermissionDenied(Runnable runnable) {
        onCameraPermissionDenied = runnable;
    }

    /**
     * Turns a null advertising id into an empty string for callers.
     */
    String getAdvertisingId() {
        String advertisingId = viewModel.getAdvertisingId();
        return advertisingId == null ? "" : advertisingId;
    }

    /**
     * Returns null when the package has no active download. Otherwise it removes the system
     * download by its reference, deletes the apk if it exists, drops the entry from the view model
     * and returns the removed data.
     */
    PackageData cancelDownload(String packageName) {
        PackageData packageData = viewModel.getActiveDownloads().get(packageName);
        if (packageData == null) {
            return null;
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadManager.remove(packageData.getDownloadRef());
        }
        File fileToDelete = new File(packageData.getPath());
        if (fileToDelete.exists() && !fileToDelete.delete()) {
            Timber.tag(TAG).w("Failed to delete apk during cancel: %s", fileToDelete.getAbsolutePath());
        }
        viewModel.removeDownload(packageName);
        return packageData;
    }

    StoreWebViewBridge getWebBridge() {
        return webBridge;
    }

    GameCenterWebView getAppCenterWebView() {
        return binding.appCenterView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseResult gives null when the chooser was cancelled. The callback is still answered,
        // then cleared, so a later chooser request starts fresh.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            ValueCallback<Uri[]> callback = getUploadMessage();
            if (callback == null) {
                return;
            }
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            callback.onReceiveValue(results);
            setUploadMessage(null);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.tag(TAG).d("onNewIntent() called with: intent = [%s]", intent);
        // Replaces the stored intent so that later getIntent calls see the newest one, before the
        // view model handles it.
        setIntent(intent);
        viewModel.onNewIntent(intent);
    }

    void onWebViewPageFinished(WebView view, String url) {
        Timber.tag(TAG).d("view.getProgress() : %s", view.getProgress());
        // The page is revealed only at full progress with no error recorded, so a partial load or
        // a failed load leaves the splash or offline layout in place. Revealing the page also
        // starts the monitor if downloads are active.
        if (view.getProgress() == 100 && !isLoadingError) {
            binding.appCenterView.setVisibility(View.VISIBLE);
            binding.splashScreenAnimation.cancelAnimation();
            binding.noInternetLayout.setVisibility(View.GONE);
            binding.progressBarLayout.setVisibility(View.GONE);
            viewModel.onWebViewLoaded(hasUsageStatsPermission());
            if (!viewModel.getActiveDownloads().isEmpty()) {
                ensureDownloadMonitor();
            }
        }
        Timber.tag(TAG).d("onPageFinished() called with: view = [%s], url = [%s]", view, url);
    }

    void onWebViewReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Timber.tag(TAG).d("onReceivedError() called with: request.url = [%s], error.description = [%s], error.code = %s",
                request.getUrl(), error.getDescription(), error.getErrorCode());
        final String webViewUrl = view.getUrl();
        final String webResourceUrl = request.getUrl().toString();
        // Only errors for the main page switch to the offline view
        if (webViewUrl != null && !webViewUrl.equals(webResourceUrl)) {
            Timber.tag(TAG).d("Skipping error for subresource: webViewUrl = [%s], webResourceUrl = [%s]", webViewUrl, webResourceUrl);
            return;
        }
        binding.appCenterView.setVisibility(View.GONE);
        binding.noInternetLayout.setVisibility(View.VISIBLE);
        binding.progressBarLayout.setVisibility(View.GONE);
        binding.splashScreenAnimation.cancelAnimation();
        // Setting the flag keeps a later page-finished callback from showing the failed page; only
        // the reload button clears it.
        isLoadingError = true;
        viewModel.onWebViewError();
    }

    /**
     * Keeps at most one monitor thread. It is called from onCreate, onStart and page load whenever
     * active downloads exist.
     */
    void ensureDownloadMonitor() {
        if (downloadMonitorThread != null && downloadMonitorThread.isAlive()) {
            return;
        }
        downloadMonitorThread = new Thread(new DownloadRunnable(this, viewModel));
        downloadMonitorThread.start();
    }

    /**
     * Interrupts the thread and drops the reference, so the next ensureDownloadMonitor call
     * creates a fresh thread.
     */
    private void stopDownloadMonitor() {
        if (downloadMonitorThread != null) {
            downloadMonitorThread.interrupt();
            downloadMonitorThread = null;
        }
    }

    /**
     * Tries the market: scheme first. If no app handles it, ActivityNotFoundException falls back
     * to the Play Store web search for apps. The query is encoded in both cases.
     */
    void playStoreSearch(String query) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=" + Uri.encode(query)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(query) + "&c=apps"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    int getFileChooserRequestCode() {
        return FILE_CHOOSER_RESULT_CODE;
    }
}
