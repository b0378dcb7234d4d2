/*
 * Holds the store screen's state and connects the activity, its web view and the repositories. The
 * constructor sets up the environment, builds the first StoreUiState from the resolved uuid and
 * store URL, records a first launch if there is one, and starts fetching the advertising id on a
 * background executor. Incoming intents become navigation or install events; each is posted at
 * once if the web view has loaded, and otherwise parked in a pending field until onWebViewLoaded
 * emits it. Events go out as one-shot Event wrappers, while the UI state is replaced as a whole
 * through its with* copies. Two concurrent maps track downloads: active ones are saved through the
 * repository on every change, and downloaded apps are kept only in memory.
 */
package gg.ralvolin.billing.service.store;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.messaging.FirebaseMessaging;

import gg.ralvolin.billing.service.authenticator.UserRepository;
import gg.ralvolin.billing.service.fcm.FcmRepository;
import gg.ralvolin.billing.service.utils.AppExecutors;
import gg.ralvolin.billing.service.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

import timber.log.Timber;

public class StoreViewModel extends AndroidViewModel {

    private static final String TAG = "StoreViewModel";

    private final StoreRepository repository;
    private final FcmRepository fcmRepository;
    private final UserRepository userRepository;
    /**
     * Created once by the repository and passed to every analytics call that takes a bundle.
     */
    private final Bundle analyticsBundle;

    private final MutableLiveData<StoreUiState> uiStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Event<StoreEvent>> eventsLiveData = new MutableLiveData<>();

    /**
     * Keyed by package name. After every put or remove the whole map is written out, so the stored
     * copy matches it.
     */
    private final ConcurrentHashMap<String, PackageData> activeDownloads = new ConcurrentHashMap<>();
    /**
     * Never persisted here, so its entries last only as long as this view model.
     */
    private final ConcurrentHashMap<String, PackageData> downloadedApps = new ConcurrentHashMap<>();

    /**
     * Holds at most one deep link. A second link that arrives before the page loads replaces the
     * first.
     */
    private StoreEvent pendingDeepLinkEvent;
    private String pendingRedirectPath;
    /**
     * Starts empty and is written from the network executor thread. advertisingIdOrNull turns the
     * empty value into null.
     */
    private String advertisingId = "";
    /**
     * Null until setAlreadyInstalledPackages runs. onPackageInstalled treats null as "not
     * installed before".
     */
    private HashSet<String> alreadyInstalledPackages;

    public StoreViewModel(Application application) {
        super(application);
        this.repository = new StoreRepository(application.getApplicationContext());
        this.fcmRepository = new FcmRepository(application.getApplicationContext());
        this.userRepository = new UserRepository(application.getApplicationContext());

        repository.initializeEnvironment();
        this.analyticsBundle = repository.createAnalyticsBundle();

        StoreRepository.UuidResult uuidResult = repository.resolveUuid();
        // setValue stores the state synchronously, so every later getValue in this class sees a
        // non-null state. It also means the view model must be constructed on the main thread.
        uiStateLiveData.setValue(StoreUiState.initial(repository.resolveStoreUrl(), uuidResult.getUuid()));

        // The advertising id fetch has not started yet, so the first-launch event always receives
        // null for it.
        if (uuidResult.isFirstLaunch()) {
            repository.recordFirstLaunch(analyticsBundle, uuidResult.getUuid(), advertisingIdOrNull());
        }

        fetchAdvertisingId();
    }

    LiveData<StoreUiState> getUiState() {
        return uiStateLiveData;
    }

    LiveData<Event<StoreEvent>> getEvents() {
        return eventsLiveData;
    }

    /**
     * Returns the live map, not a copy. Writes made through it skip the persistence that
     * registerDownload and removeDownload perform.
     */
    Map<String, PackageData> getActiveDownloads() {
        return activeDownloads;
    }

    Map<String, PackageData> getDownloadedApps() {
        return downloadedApps;
    }

    /**
     * The first intent and any later one go through the same handling, so deep links and
     * notification redirects behave the same on a cold start and on a warm one.
     */
    void initialize(Intent intent) {
        handleIntent(intent);
    }

    void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    void onResume(boolean hasUsageStatsPermission) {
        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState == null) {
            return;
        }

        // The store-opened event is recorded on every resume, even before the page has loaded.
        repository.recordMobileStoreOpened(analyticsBundle, uiState.getUuid(), advertisingIdOrNull());
        // The usage stats request targets the loaded page, so it is skipped until onWebViewLoaded
        // has set the flag.
        if (!uiState.isWebViewLoaded()) {
            return;
        }

        if (hasUsageStatsPermission) {
            eventsLiveData.postValue(new Event<>(StoreEvent.requestUsageStats()));
        } else {
            repository.recordUsagePermissionDisabledEvent(uiState.getUuid(), advertisingIdOrNull());
        }
    }

    void onWebViewLoaded(boolean hasUsageStatsPermission) {
        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState == null) {
            return;
        }

        // The flag is posted, so it only lands after this method returns. The pending fields below
        // are emitted directly and do not rely on it.
        uiStateLiveData.postValue(uiState.withWebViewLoaded(true));

        // Set, not posted: events posted together reach the screen as the last one alone
        if (pendingDeepLinkEvent != null) {
            eventsLiveData.setValue(new Event<>(pendingDeepLinkEvent));
            // Cleared after it is emitted, so a later page load does not replay the same link.
            pendingDeepLinkEvent = null;
        }
        if (!TextUtils.isEmpty(pendingRedirectPath)) {
            eventsLiveData.setValue(new Event<>(StoreEvent.navigateToPath(pendingRedirectPath)));
            pendingRedirectPath = null;
        }
        // onCustomTabShown marks the tab as shown through the repository, and that marking is what
        // shouldShowCustomTab consults.
        if (repository.shouldShowCustomTab()) {
            eventsLiveData.setValue(new Event<>(StoreEvent.showCustomTab()));
        }
        if (hasUsageStatsPermission) {
            eventsLiveData.setValue(new Event<>(StoreEvent.requestUsageStats()));
        } else {
            repository.recordUsagePermissionDisabledEvent(uiState.getUuid(), advertisingIdOrNull());
        }
    }

    void onWebViewError() {
        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState == null) {
            return;
        }
        // The error flag stays set until onWebViewReloadRequested clears it.
        uiStateLiveData.postValue(uiState.withLoadingError(true));
    }

    void onWebViewReloadRequested() {
        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState == null) {
            return;
        }
        uiStateLiveData.postValue(uiState.withLoadingError(false));
    }

    void onCustomTabShown() {
        repository.markCustomTabShown();
    }

    void onPackageInstalled(String packageName) {
        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState == null) {
            return;
        }

        // Uses the snapshot from setAlreadyInstalledPackages. For example, if "com.example.game"
        // was in that list, the install is reported as a reinstall.
        boolean alreadyInstalled = alreadyInstalledPackages != null && alreadyInstalledPackages.contains(packageName);
        String versionName = "";
        try {
            // If the package cannot be found, versionName stays "" and the install is still
            // recorded.
            versionName = getApplication().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.tag(TAG).d(e, "Package not found: %s", packageName);
        }

        repository.recordGameInstalled(analyticsBundle,
                uiState.getUuid(),
                advertisingIdOrNull(),
                packageName,
                versionName,
                alreadyInstalled);
    }

    void onRelevantPackagesPayload(String payload) {
        StoreUiState uiState = uiStateLiveData.getValue();
        // The payload is the string the page returned for its relevant-packages request.
        if (uiState == null || TextUtils.isEmpty(payload)) {
            return;
        }

        // An empty list after parsing, for example from a payload of only quotes or separators,
        // records nothing.
        List<String> packages = parseRelevantPackages(payload);
        if (packages.isEmpty()) {
            return;
        }

        repository.recordAppUsageStats(packages, uiState.getUuid(), advertisingIdOrNull());
    }

    void registerDownload(String packageName, PackageData packageData) {
        activeDownloads.put(packageName, packageData);
        repository.persistDownloads(activeDownloads);
    }

    void restoreDownloads() {
        // Clearing first drops entries that are no longer stored. Refilling the same instance
        // keeps references handed out by getActiveDownloads valid.
        Map<String, PackageData> downloads = repository.loadStoredDownloads();
        activeDownloads.clear();
        activeDownloads.putAll(downloads);
    }

    void removeDownload(String packageName) {
        activeDownloads.remove(packageName);
        repository.persistDownloads(activeDownloads);
    }

    void registerDownloadedApp(String packageName, PackageData packageData) {
        downloadedApps.put(packageName, packageData);
    }

    /**
     * Removes the entry, so a second call for the same package returns null.
     */
    PackageData consumeDownloadedApp(String packageName) {
        return downloadedApps.remove(packageName);
    }

    PackageData getDownloadedApp(String packageName) {
        return downloadedApps.get(packageName);
    }

    String getAdvertisingId() {
        return advertisingIdOrNull();
    }

    String getUuid() {
        StoreUiState uiState = uiStateLiveData.getValue();
        // Returns "" rather than null when no state exists.
        return uiState == null ? "" : uiState.getUuid();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        handleDeepLink(intent.getData());
        handleNotificationIntent(intent);
    }

    private void handleNotificationIntent(Intent intent) {
        boolean fromNotification = intent.getBooleanExtra("fromNotification", false);
        String redirectPath = intent.getStringExtra("redirectPath");
        String notificationId = intent.getStringExtra("notificationId");
        String notificationType = intent.getStringExtra("notificationType");

        // A notification intent without a redirect path is ignored entirely, including its click
        // analytics.
        if (!fromNotification || TextUtils.isEmpty(redirectPath)) {
            return;
        }

        // The click is recorded before navigation, whether the path is sent now or parked.
        recordNotificationClicked(notificationId, notificationType);

        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState != null && uiState.isWebViewLoaded()) {
            eventsLiveData.postValue(new Event<>(StoreEvent.navigateToPath(redirectPath)));
        } else {
            // Only the latest redirect is kept. onWebViewLoaded sends it once and then clears it.
            pendingRedirectPath = redirectPath;
        }
    }

    private void recordNotificationClicked(String notificationId, String notificationType) {
        // Any exception from recording is logged and swallowed, so an analytics failure never
        // stops the redirect.
        try {
            StoreUiState uiState = uiStateLiveData.getValue();
            String uuid = uiState != null ? uiState.getUuid() : "";
            String advertisingId = advertisingIdOrNull();

            Timber.tag(TAG).d("Recording notification clicked event for uuid: %s", uuid);

            Util.recordStoreNotificationEvent(
                    "mobile_store_notification_clicked",
                    uuid,
                    "2.2.11",
                    "",
                    null,
                    advertisingId,
                    notificationId,
                    notificationType,
                    null
            );
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Error recording notification clicked event");
        }
    }

    private void handleDeepLink(Uri uri) {
        if (uri == null) {
            return;
        }
        StoreEvent event = createDeepLinkEvent(uri);
        // URIs that match none of the recognised forms are dropped silently.
        if (event == null) {
            return;
        }
        StoreUiState uiState = uiStateLiveData.getValue();
        if (uiState != null && uiState.isWebViewLoaded()) {
            eventsLiveData.postValue(new Event<>(event));
        } else {
            pendingDeepLinkEvent = event;
        }
    }

    private void fetchAdvertisingId() {
        // AdvertisingIdClient blocks and refuses to run on the main thread, so the lookup runs on
        // the network executor.
        AppExecutors.getInstance().networkIO().execute(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplication().getApplicationContext());
                if (info == null) {
                    return;
                }
                String id = info.getId();
                // A missing or empty id leaves both the field and the UI state unchanged.
                if (TextUtils.isEmpty(id)) {
                    return;
                }
                advertisingId = id;
                // read and replaced on the main thread, so a state posted there meanwhile is kept
                new Handler(Looper.getMainLooper()).post(() -> {
                    StoreUiState uiState = uiStateLiveData.getValue();
                    if (uiState != null) {
                        uiStateLiveData.setValue(uiState.withAdvertisingId(id));
                    }
                });
            } catch (IOException | IllegalStateException | GooglePlayServicesRepairableException |
                     GooglePlayServicesNotAvailableException e) {
                Timber.tag(TAG).d(e, "Failed to fetch advertising id");
            }
        });
    }

    private StoreEvent createDeepLinkEvent(Uri uri) {
        // Rules are checked in order. An "update" parameter with any value wins. For example,
        // "?update&package=com.example.game" becomes the path
        // "/app-details?app_pkg=com.example.game". An update link without a package returns null
        // and does not fall through.
        if (uri.getQueryParameterNames().contains("update")) {
            String packageName = uri.getQueryParameter("package");
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }
            return StoreEvent.navigateToPath("/app-details?app_pkg=" + packageName);
        }

        // A package without "update" starts the install flow for that package instead.
        String packageName = uri.getQueryParameter("package");
        if (!TextUtils.isEmpty(packageName)) {
            return StoreEvent.startInstallAfterRedirection(packageName);
        }

        String uriString = uri.toString();
        // The path is taken raw from the full URI string, with no decoding, up to its end. For
        // example, "...?path=/games/top&x=1" yields "/games/top&x=1".
        int pathIndex = uriString.indexOf("path=");
        if (pathIndex == -1) {
            return null;
        }
        // 5 is the length of "path=", so the substring starts just after the equals sign.
        int pathStart = pathIndex + 5;
        // Catches a URI that ends with "path=" and has nothing after it.
        if (pathStart >= uriString.length()) {
            return null;
        }
        String pathString = uriString.substring(pathStart);
        if (TextUtils.isEmpty(pathString)) {
            return null;
        }
        return StoreEvent.navigateToPath(pathString);
    }

    private List<String> parseRelevantPackages(String payload) {
        String raw = payload.trim();
        // evaluateJavascript returns results JSON-encoded, so a string result arrives wrapped in
        // double quotes.
        if (raw.startsWith("\"") && raw.endsWith("\"")) {
            raw = raw.substring(1, raw.length() - 1);
        }
        if (TextUtils.isEmpty(raw)) {
            return new ArrayList<>();
        }
        // The split works like this: "\"a.b|c.d||e\"" becomes "a.b|c.d||e", then
        // ["a.b","c.d","","e"], and the empty part is skipped, giving [a.b, c.d, e].
        String[] parts = raw.split("\\|");
        List<String> packages = new ArrayList<>(parts.length);
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                packages.add(part.trim());
            }
        }
        return packages;
    }

    private String advertisingIdOrNull() {
        // Downstream calls receive null rather than "" when no id has been fetched.
        return TextUtils.isEmpty(advertisingId) ? null : advertisingId;
    }

    /**
     * Replaces any earlier set completely. Only installs reported after this call are compared
     * against it.
     */
    public void setAlreadyInstalledPackages(List<ApplicationInfo> alreadyInstalledPackages) {
        HashSet<String> set = new HashSet<>();
        for (ApplicationInfo applicationInfo : alreadyInstalledPackages) {
            set.add(applicationInfo.packageName);
        }
        this.alreadyInstalledPackages = set;
    }

    /**
     * Generates an access token from the given refresh token and, on success,
     * sends the FCM token to the cloud with it.
     */
    public void getAccessTokenAndUpdateFcmToken(String refreshToken) {
        Timber.d("getAccessTokenAndUpdateFcmToken() called");
        
        // The callback returns Unit.INSTANCE because it implements a Kotlin function type. A null
        // or empty access token leaves the cached token unchanged and sends nothing.
        userRepository.generateAccessToken(refreshToken, accessToken -> {
            if (!TextUtils.isEmpty(accessToken)) {
                // Cache the access token for future use
                userRepository.setAccessToken(accessToken);
                
                // Use the access token to get and send FCM token
                sendFcmTokenToCloud(accessToken);
            }
            return Unit.INSTANCE;
        });
    }

    private void sendFcmTokenToCloud(String accessToken) {
        Timber.d("sendFcmTokenToCloud() called");
        // The token arrives asynchronously. On failure or an empty token nothing is sent and
        // nothing is logged. The access token is captured by the listener.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    if (!TextUtils.isEmpty(token)) {
                        fcmRepository.sendTokenToCloud(token, accessToken);
                    }
                }
            });
    }
}
