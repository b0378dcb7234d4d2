/*
 * Shared test helpers: they start the local payment backend and point the app's host settings at
 * its URL, install and bind games, add a signed-in device account, and drive the UI by finding
 * pay-method rows, the current purchase fragment and started services. await is the point every
 * test uses to synchronise. It advances the main looper's clock while real threads answer HTTP,
 * and fails after 200 rounds.
 */
package gg.ralvolin.billing.service;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PaymentBackend;

/** Starts the backend stand-in and points the app's settings at it, after the app's own start. */
public final class StandIn {
    public static PaymentBackend start() throws Exception {
        // a new device session: Robolectric restarts the clock, but keeps the last tap's time
        Field lastTap = DoubleClickUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, Long.MIN_VALUE / 2);
        PaymentBackend backend = PaymentBackend.start();
        String url = backend.url();
        // Both host overrides and the reporting URL point at the same backend, so every request
        // the app makes during the test reaches it.
        ShadowSystemProperties.override("nowgg.debug.hosturl", url);
        Util.setEnvironment(RuntimeEnvironment.getApplication());
        ApplicationSDK.mPaymentsEventReportingUrl = url;
        ShadowSystemProperties.override("nowgg.debug.accounts.hosturl", url);
        return backend;
    }

    /** Binds the billing service as a game does. */
    public static IInAppBillingService bind(String packageName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingService.class)
                .putExtra("packageName", packageName).putExtra("sdkType", "unity");
        // create runs the service's onCreate, and onBind is called by hand. asInterface on a local
        // binder returns the stub itself, so calls run synchronously on the test thread.
        BillingService billing = Robolectric.buildService(BillingService.class, intent).create().get();
        return IInAppBillingService.Stub.asInterface(billing.onBind(intent));
    }

    /** A game bound to the service, its player signed in with the device's account, its SKUs fetched. */
    public static IInAppBillingService signedIn(PaymentBackend backend, String packageName) throws Exception {
        installGame(packageName);
        addAccount(backend, "player@example.com");
        IInAppBillingService service = bind(packageName);
        // An empty in-game id with a device account present leads to the account login that is
        // awaited next.
        service.isBillingSupported(3, packageName, "1001", "");
        Game game = BillingService.games.get(packageName);
        await(() -> game.loginType == Constants.LOGINTYPE.NOWGG && game.isRefreshRun);
        service.getSkuDetails(3, packageName, "inapp", null);
        return service;
    }

    /** The next service started of this class, past the others the app started (Firebase's own, say). */
    public static Intent startedService(String className) {
        // This drains the started-services queue, so the services it passes over are gone for
        // later calls.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && className.equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError(className + " not started");
    }

    /** The screen the purchase screen shows. */
    public static Fragment screen(PurchaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /** The device account as the sign-in screen leaves it: the refresh token as its password. Returns the access and refresh tokens. */
    public static String[] addAccount(PaymentBackend backend, String email) {
        String[] tokens = backend.signIn(email);
        // Index 0 is the access token and index 1 the refresh token, as the two calls below store
        // them.
        Account account = new Account(email, "ralvolin.gg");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addAccountExplicitly(account, tokens[1], null);
        accounts.setAuthToken(account, "accessToken", tokens[0]);
        return tokens;
    }

    /** Clicks the pay method row with this name on the purchase screen. */
    public static void choose(PurchaseActivity activity, String method) {
        row(activity, method).performClick();
    }

    /** The pay-method list's row of this method. */
    public static View row(PurchaseActivity activity, String method) {
        RecyclerView list = activity.findViewById(R.id.purchase_method_list);
        // Robolectric does no layout pass of its own, so the list is measured and laid out by hand
        // in a 1000 by 10000 box, which makes it bind rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The visible name must match exactly; the first matching row wins.
            if (((TextView) row.findViewById(R.id.purchase_method_name)).getText().toString().equals(method)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + method);
    }

    /**
     * The window manager's part: Android shows a started activity's window; Robolectric leaves it
     * hidden, so drawables such as Lottie's never run.
     */
    public static <T extends Activity> T shown(T activity) {
        // Must be called after setup, once the decor view is attached to a view root.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return activity;
    }

    /** A game installed on the device, as the games that bind the service are. */
    public static void installGame(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Every installed game gets the same label, which the buy screen shows as the game name.
        info.applicationInfo.name = "Example Quest";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper, its clock going on, until the condition holds (the HTTP answers
     * arrive on other threads).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 200 ms and sleeps 50 ms of real time for network
        // threads. At most 200 rounds give about 40 s of looper time and 10 s of wall time before
        // the final check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // A last idle runs what the final round posted, so the effects of the condition are
        // settled before returning.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}
