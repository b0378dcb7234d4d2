/*
 * Robolectric tests of the store activity against the local backend. ShadowBrowserPage fetches the
 * page and logs scripts, ShadowDownloadService lets download cursors be read as doubles, and
 * ShadowBinderReceiver keeps sign-in receivers the same object. Each test opens StoreActivity
 * through a kept ActivityController and waits for the web view to become visible. It then calls
 * the page's gmApi bridge directly or sends intents, pushes and links. Finally it checks the
 * page's script log, the activities started and the reports the backend received. Because the
 * started-activity queue is shared, tests take the welcome tab off it before checking later
 * starts.
 */
package gg.ralvolin.billing.service.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import gg.ralvolin.billing.service.AuthenticatorActivity;
import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.SecureLoginService;
import gg.ralvolin.billing.service.ShadowBinderReceiver;
import gg.ralvolin.billing.service.ShadowBrowserPage;
import gg.ralvolin.billing.service.ShadowDownloadService;
import gg.ralvolin.billing.service.StandIn;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.deeplink.DeepLinkUpdateActivity;
import gg.ralvolin.billing.service.fcm.FcmRepository;
import gg.ralvolin.billing.service.service.MyFirebaseMessagingService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import standin.PaymentBackend;

/** The store: the launcher's web page, its gmApi bridge, APK downloads, pushes and deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBrowserPage.class, ShadowBinderReceiver.class, ShadowDownloadService.class})
public class StoreTest {
    private static final String EMAIL = "player@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private PaymentBackend backend;
    private ActivityController<StoreActivity> controller;

    @Before
    public void start() throws Exception {
        // Started before any activity, so the app's hosts already point at this backend.
        backend = StandIn.start();
        // one storage, as on a device: the public Download folder lies in it
        ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    @After
    public void stop() {
        // offline is static on the shadow, so it is reset here or later tests would load nothing.
        ShadowBrowserPage.offline = false;
        backend.stop();
    }

    private StoreActivity open(Intent intent) {
        // setup runs the store through create, start and resume; the controller is kept for later
        // lifecycle calls and newIntent.
        controller = Robolectric.buildActivity(StoreActivity.class, intent).setup();
        return controller.get();
    }

    private StoreActivity openLoaded(Intent intent) throws InterruptedException {
        StoreActivity store = open(intent);
        // The web view becomes visible only after a load that succeeds; the offline test shows the
        // other case.
        StandIn.await(() -> store.getAppCenterWebView().getVisibility() == View.VISIBLE);
        return store;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StoreActivity.class);
    }

    private static ShadowBrowserPage page(StoreActivity store) {
        // The shadow of the activity's web view, where its last URL, script log and interfaces
        // live.
        return Shadow.extract(store.getAppCenterWebView());
    }

    private static WebAppInterface gmApi(StoreActivity store) {
        // Returns the object the activity registered under the name gmApi, read back from the
        // shadow.
        return (WebAppInterface) page(store).getJavascriptInterface("gmApi");
    }

    /** The reports that reached a path of the stand-in, by their event names. */
    private List<String> reported(String path, String field) {
        // events is filled from the backend's request threads, so it is read under its lock. A
        // report that has a data object is matched inside that object and any other at top level;
        // the field's values come back as strings in arrival order.
        synchronized (backend.events) {
            return backend.events.stream().filter(event -> path.equals(event.get("path").getAsString()))
                    .map(event -> event.has("data") ? event.getAsJsonObject("data") : event)
                    .filter(event -> event.has(field)).map(event -> event.get(field).getAsString())
                    .collect(Collectors.toList());
        }
    }

    private List<String> storeEvents() {
        return reported("/recordStoreEvents", "event_name");
    }

    private Intent nextStarted() throws InterruptedException {
        // Peeking waits without consuming, then the intent is taken off the queue so the next call
        // sees the following start.
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theLauncherOpensTheStorePageAndWelcomesOnlyOnce() throws Exception {
        StoreActivity store = openLoaded(launcher());
        assertEquals(backend.url() + "/bluestacksStore", page(store).getLastLoadedUrl());
        // The splash animation has stopped once the page is shown.
        assertFalse(((com.airbnb.lottie.LottieAnimationView) store.findViewById(R.id.splash_screen_animation)).isAnimating());
        Intent welcome = nextStarted();
        assertEquals(Intent.ACTION_VIEW, welcome.getAction());
        assertEquals(backend.url() + "/mobile/welcome?device_uuid="
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), welcome.getDataString());
        StandIn.await(() -> storeEvents().containsAll(List.of("mobile_store_first_launched", "mobile_store_opened")));

        // The store is destroyed and reopened in the same process, and nothing starts the second
        // time, so the first launch was remembered.
        controller.pause().stop().destroy();
        openLoaded(launcher());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineTheStoreShowsTheNoInternetViewAndReloadTriesAgain() throws Exception {
        // Set before opening, so the first load already fails.
        ShadowBrowserPage.offline = true;
        StoreActivity store = open(launcher());
        View noInternet = store.findViewById(R.id.no_internet_layout);
        StandIn.await(() -> noInternet.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, store.getAppCenterWebView().getVisibility());

        ShadowBrowserPage.offline = false;
        // Reload tries the load again now that the flag is off.
        store.findViewById(R.id.reload_webview).performClick();
        StandIn.await(() -> store.getAppCenterWebView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    @Test
    public void theBridgeAnswersThePage() throws Exception {
        StandIn.installGame("com.example.quest");
        StoreActivity store = openLoaded(launcher());
        // Taken off the queue so later nextStarted calls return the bridge's own starts.
        nextStarted(); // the welcome tab
        WebAppInterface gmApi = gmApi(store);

        assertEquals("2.2.11", gmApi.gmGetVersionName());
        assertEquals(265, gmApi.gmGetVersionCode());
        assertEquals("gg.ralvolin.billing.service2", gmApi.gmGetPackageName());
        assertEquals("common", gmApi.gmGetFlavorInfo());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), gmApi.gmAndroidId());
        // The installed apps come back as a string holding quoted package names; the whole string
        // is the failure message.
        assertTrue(gmApi.gmGetInstalledApps(), gmApi.gmGetInstalledApps().contains("\"com.example.quest\""));

        gmApi.gmChangeStatusBarColor("#112233");
        // "#112233" is parsed to an opaque ARGB int, 0xFF112233.
        assertEquals(0xFF112233, store.getWindow().getStatusBarColor());
        gmApi.gmOpenGoogleSearch("racing");
        assertEquals("market://search?q=racing", nextStarted().getDataString());
        gmApi.gmInstallAppGoogle("icon.png", "Racer", "market://details?id=com.example.racer", "com.example.racer");
        assertEquals("market://details?id=com.example.racer", nextStarted().getDataString());
        gmApi.gmOpenGuestUrl("https://guest.example/play");
        assertEquals("https://guest.example/play", nextStarted().getDataString());
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Compose";
        // Registers a mail handler for the mailto SENDTO intent, so the send-email call has an
        // activity to resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        gmApi.gmSendEmail("help@example.com", "Hi", "Body");
        Intent email = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("help@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Robolectric has not granted the permission, so it reads as missing and the request is
        // recorded on the activity.
        assertFalse(gmApi.gmCheckIfNotificationPermissionGranted());
        gmApi.gmRequestPostNotificationPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(store).getLastRequestedPermission().requestedPermissions[0]);

        // the id the page sets goes with the store's reports
        gmApi.gmSetNowGGId("ngg-42");
        // The upgrade click both opens its URL and sends a store report, which must carry the id
        // set just before.
        gmApi.gmHandleUpgradeClick("https://store.example/upgrade.apk");
        assertEquals("https://store.example/upgrade.apk", nextStarted().getDataString());
        StandIn.await(() -> reported("/recordStoreEvents", "nowgg_id").contains("ngg-42"));
    }

    /** The device's download service: fetches the file the request names, half then all of it. */
    private File download(String packageName, StoreActivity store) throws Exception {
        ShadowDownloadManager downloads = (ShadowDownloadManager) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request may be enqueued after the call returns, so the test polls for it.
        StandIn.await(() -> request(downloads, packageName) != null);
        DownloadManager.Request request = request(downloads, packageName);
        assertEquals(backend.url() + "/apk/" + packageName + ".apk", shadowOf(request).getUri().toString());
        // Robolectric's download service fetches nothing, so the file is written where the request
        // asks, from the backend's URL.
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        // The byte counts set on the request are what the service's query cursor then reports to
        // the app.
        shadowOf(request).setTotalSize(file.length());
        shadowOf(request).setBytesSoFar(file.length() / 2);
        // For a 1000-byte file this gives 500 * 100 / 1000 = 50; for 1001 bytes, 500 * 100 / 1001
        // = 49, because integer division rounds down.
        String half = "setFleDownloadProgress(" + (int) (file.length() / 2 * 100 / file.length()) + ", '" + packageName + "'";
        StandIn.await(() -> page(store).scripts.stream().anyMatch(script -> script.startsWith(half)));
        shadowOf(request).setBytesSoFar(file.length());
        // At full size the download counts as done, and the installer is then started with the APK
        // MIME type.
        StandIn.await(() -> page(store).scripts.contains("setFleInstallationState('downloaded','" + packageName + "');"));
        Intent installer = nextStarted();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        return file;
    }

    private static DownloadManager.Request request(ShadowDownloadManager downloads, String packageName) {
        // Scans only ids 0 to 9; the first request whose URI contains the package name wins, or
        // null if none does.
        for (long id = 0; id < 10; id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request != null && shadowOf(request).getUri().toString().contains(packageName)) return request;
        }
        return null;
    }

    /** The package installer's part: the package is on the device, and the system says so. */
    private void installed(String packageName) {
        StandIn.installGame(packageName);
        // Idling delivers the broadcast to the store's receiver before the caller checks the page.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aGameIsDownloadedInstalledUpdatedOrCancelledForThePage() throws Exception {
        StandIn.installGame("com.example.quest");
        StoreActivity store = openLoaded(launcher());
        nextStarted(); // the welcome tab
        WebAppInterface gmApi = gmApi(store);
        gmApi.gmGetInstalledApps();

        gmApi.gmInstallApk("com.example.racer", "Racer", "a1", "home");
        // Checked without waiting, so the downloading state is reported during the install call
        // itself.
        assertTrue(page(store).scripts.contains("setFleInstallationState('downloading','com.example.racer');"));
        File racer = download("com.example.racer", store);
        installed("com.example.racer");
        assertTrue(page(store).scripts.contains("setFleInstallationState('completed','com.example.racer');"));
        // The APK file is deleted once the install is reported.
        assertFalse(racer.exists());
        StandIn.await(() -> storeEvents().containsAll(List.of("mobile_store_game_install_started",
                "mobile_store_game_downloaded", "mobile_store_game_installed")));

        // an installed game is started instead
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.racer";
        main.activityInfo.name = "com.example.racer.Main";
        // A launcher entry for the racer package makes it launchable, so a second install call
        // starts it instead of downloading.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.racer"), main);
        gmApi.gmInstallApk("com.example.racer", "Racer", "a2", "home");
        assertEquals(new ComponentName("com.example.racer", "com.example.racer.Main"), nextStarted().getComponent());

        // The already installed quest game goes through a full download again as an update.
        gmApi.gmUpdateApk("com.example.quest", "Quest", "a3", "details");
        ShadowDownloadManager downloads = (ShadowDownloadManager) Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        StandIn.await(() -> request(downloads, "com.example.quest") != null);
        // Leaving and coming back while the download is queued checks that progress still reaches
        // the page afterwards.
        controller.pause().stop().restart().resume(); // the user leaves the store and comes back
        download("com.example.quest", store);
        installed("com.example.quest");
        StandIn.await(() -> storeEvents().containsAll(List.of("mobile_store_game_update_started", "mobile_store_game_updated")));

        gmApi.gmInstallApk("com.example.flyer", "Flyer", "a4", "home");
        StandIn.await(() -> request(downloads, "com.example.flyer") != null);
        gmApi.gmCancelInstall("com.example.flyer");
        // Idling lets the cancel run before the request is looked up again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The request is removed from the download service, not only marked as cancelled.
        assertNull(request(downloads, "com.example.flyer"));
        assertTrue(page(store).scripts.contains("setFleInstallationState('cancelled','com.example.flyer');"));
    }

    @Test
    public void usageGoesToTheStatsServiceOnlyWithTheUsageAccessPermission() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED denies usage access to this app's uid, so the store reports the permission
        // as disabled.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        openLoaded(launcher());
        StandIn.await(() -> reported("/bluestacks-mobile/app-stats", "event").contains("app_usage_access_permission_disabled"));
        controller.pause().stop().destroy();

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Each package gets 120000 ms in the foreground between an hour ago and a minute ago.
        long now = System.currentTimeMillis();
        for (String played : new String[] {"com.example.racer", "com.example.other"}) {
            shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(played)
                            .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 60_000).setTotalTimeInForeground(120_000).build());
        }
        StoreActivity again = openLoaded(launcher());
        ShadowBrowserPage page = page(again);
        StandIn.await(() -> page.scripts.contains("getRelevantPackages();"));
        // Answers the page's script callback with a JSON string naming two packages.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"com.example.racer|com.example.quest\"");
        StandIn.await(() -> reported("/bluestacks-mobile/app-stats", "event").contains("app_usage"));
        JsonObject usage = backend.events.stream().filter(event -> event.has("event") && "app_usage".equals(event.get("event").getAsString()))
                .findFirst().get();
        // One entry only: com.example.other is not in the page's list and com.example.quest has no
        // usage stats.
        assertEquals(1, usage.getAsJsonArray("usage_report").size());
        JsonObject racer = usage.getAsJsonArray("usage_report").get(0).getAsJsonObject();
        assertEquals("com.example.racer", racer.get("app_pkg").getAsString());
        // 120000 ms of foreground time reported in seconds is 120.
        assertEquals(120, racer.get("cumulative_duration_seconds").getAsLong());
    }

    @Test
    public void thePageGetsTheLoginTokenAfterSigningInAndFromTheCompanionApp() throws Exception {
        StoreActivity store = openLoaded(launcher());
        nextStarted(); // the welcome tab
        WebAppInterface gmApi = gmApi(store);

        gmApi.gmLoginNowgg();
        Intent signIn = nextStarted();
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("IAP_ADD_ACCOUNT", signIn.getAction());
        StandIn.addAccount(backend, EMAIL);
        // The account's password is the refresh token addAccount stored; the same token is then
        // put in the account preferences.
        String refreshToken = AccountManager.get(app).getPassword(new Account(EMAIL, "ralvolin.gg"));
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("account_refresh_token", refreshToken).commit();
        ((android.os.ResultReceiver) signIn.getParcelableExtra("resultReceiver")).send(0, new android.os.Bundle());
        // The page receives the token through a script call once the sign-in receiver has fired.
        StandIn.await(() -> page(store).scripts.contains("setNowggRefreshToken('success','" + refreshToken + "');"));
        assertEquals(refreshToken, gmApi.gmGetRefreshToken());

        // the saved token gone, the device account's is given at once, with no second sign-in
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().remove("account_refresh_token").commit();
        page(store).scripts.clear();
        gmApi.gmLoginNowgg();
        StandIn.await(() -> page(store).scripts.contains("setNowggRefreshToken('success','" + refreshToken + "');"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        // a token the companion app hands over is given to the page when the store comes back
        SecureLoginService secureLogin = Robolectric.setupService(SecureLoginService.class);
        // Maps the uid to the companion package so that the service's caller check sees that
        // package.
        shadowOf(app.getPackageManager()).setPackagesForUid(10124, "gg.ralvolin.companion.lite");
        ShadowBinder.setCallingUid(10124);
        gg.ralvolin.billing.service.ISecureLoginService.Stub.asInterface(secureLogin.onBind(new Intent()))
                .setLoginToken("companion-refresh", EMAIL);
        // The handed-over token reaches the page on resume; the check after needs no wait because
        // the script is recorded during resume.
        controller.pause().resume();
        assertTrue(page(store).scripts.contains("setNowggRefreshToken('success','companion-refresh');"));
    }

    @Test
    public void backGoesBackInThePageThenAsksAndASecondBackLeaves() throws Exception {
        StoreActivity store = openLoaded(launcher());
        // With page history present, back goes back in the page instead of leaving.
        shadowOf(store.getAppCenterWebView()).setCanGoBack(true);
        store.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(store.getAppCenterWebView()).getGoBackInvocations());
        assertFalse(store.isFinishing());

        shadowOf(store.getAppCenterWebView()).setCanGoBack(false);
        store.getOnBackPressedDispatcher().onBackPressed();
        // With no history, the first back only shows a toast; the second finishes the store and
        // sends a store event.
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(store.isFinishing());
        store.getOnBackPressedDispatcher().onBackPressed();
        StandIn.await(store::isFinishing);
        assertTrue(storeEvents().contains("back_pressed_from_store_activity"));
    }

    @Test
    public void aPushBecomesANotificationThatOpensTheStoreAtItsPath() throws Exception {
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        messaging.onMessageReceived(new RemoteMessage.Builder("offers@fcm").addData("title", "New game")
                .addData("body", "Race now").addData("redirectPath", "/games/racer").build());
        // The notification is looked up under id 0.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("gg.ralvolin.billing.service2firebase_channel", notification.getChannelId());
        assertEquals("New game", notification.extras.getString(Notification.EXTRA_TITLE));

        // The notification's saved intent opens the store, which then sends the pushed path to the
        // page.
        StoreActivity store = openLoaded(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(page(store).scripts.contains("navigateToPath('/games/racer');"));
        StandIn.await(() -> storeEvents().contains("mobile_store_notification_clicked"));
        assertEquals(backend.url() + "/mobile/welcome?device_uuid="
                + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), nextStarted().getDataString());

        // a new token is kept, and goes to the offers service for the signed-in user
        messaging.onNewToken("fcm-2");
        Context context = app;
        // onNewToken stores the token in the store preferences at once.
        assertEquals("fcm-2", context.getSharedPreferences("bst_store_prefs", Context.MODE_PRIVATE).getString("fcm_token", ""));
        // Sending is done by hand here, with an access token taken fresh from the backend.
        new FcmRepository(app).sendTokenToCloud("fcm-2", backend.signIn(EMAIL)[0]);
        // The send has succeeded once the backend maps the token to the user's email and the
        // current app version is saved.
        StandIn.await(() -> EMAIL.equals(backend.pushTokens.get("fcm-2")) && Constants.Store.APP_VERSION.equals(
                context.getSharedPreferences("bst_store_prefs", Context.MODE_PRIVATE).getString("store_app_version", "")));
        assertEquals("true", context.getSharedPreferences("bst_store_prefs", Context.MODE_PRIVATE).getString("access_token_send_cloud", ""));
    }

    @Test
    public void anUpdateLinkOpensTheStoreAtTheGamesPageOnMobileAndTheGameCenterOnTheAppPlayer() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ngg://update?package=com.example.racer&update=1"));
        // The link activity forwards the link and finishes during setup.
        assertTrue(Robolectric.buildActivity(DeepLinkUpdateActivity.class, link).setup().get().isFinishing());
        Intent toStore = nextStarted();
        // The update link is rewritten to the bsmobile scheme, keeping its query.
        assertEquals("ngg://bsmobile?package=com.example.racer&update=1", toStore.getDataString());
        StoreActivity store = openLoaded(toStore);
        assertTrue(page(store).scripts.contains("navigateToPath('/app-details?app_pkg=com.example.racer');"));

        // while the page is open: an install link, and one the store doesn't know
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ngg://bsmobile?package=com.example.flyer")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page(store).scripts.contains("startInstallAfterRedirection('com.example.flyer');"));
        int before = page(store).scripts.size();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ngg://bsmobile?campaign=x")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A link with no package adds no script.
        assertEquals(before, page(store).scripts.size());

        // With both hardware features present, the same link goes to the game center package
        // instead of the store.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nowgg", true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluestacks", true);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(DeepLinkUpdateActivity.class, link).setup();
        Intent gameCenter = nextStarted();
        assertEquals("com.bluestacks.gamecenter", gameCenter.getPackage());
        assertTrue(gameCenter.getDataString(), gameCenter.getDataString().startsWith("bluestacks://gamecenter?redirect="));
        // The original query is URL-encoded inside the redirect parameter, so = becomes %3D and &
        // becomes %26.
        assertTrue(gameCenter.getDataString().endsWith("pkg%3Dcom.example.racer%26update%3D1"));
    }
}
