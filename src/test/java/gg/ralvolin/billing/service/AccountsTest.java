/*
 * Robolectric tests of the ralvolin.gg account flow, run against a PaymentBackend that StandIn
 * starts before each test and that is stopped after it. Helpers drive the browser sign-in by
 * checking the Custom Tab's address and delivering the redirect to AuthenticatorActivity. They
 * also wait on work that finishes on other threads before asserting. The tests cover adding an
 * account, a failed code exchange, tokens for games with refresh and re-login, AuthCodeService's
 * three start actions, the cloud-player status report, and SecureLoginService's caller check.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import com.google.gson.JsonObject;

import gg.ralvolin.billing.service.service.AuthCodeService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.PaymentBackend;

/** The device's ralvolin.gg account: sign-in in the browser, tokens for games, the services that hand it over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class AccountsTest {
    private static final String EMAIL = "player@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager accounts = AccountManager.get(app);
    /**
     * The account every test expects; accounts compare by name and type, which assertArrayEquals
     * relies on below.
     */
    private final Account account = new Account(EMAIL, "ralvolin.gg");
    /** what the companion app's secure-login service was handed */
    private final List<String> companion = new ArrayList<>();
    private PaymentBackend backend;

    @Before
    public void companionAndBackend() throws Exception {
        backend = StandIn.start();
        // Binding to an intent with the descriptor as action and the companion package reaches
        // this stub, so the code under test can hand the companion its token without that app
        // being installed.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISecureLoginService.DESCRIPTOR).setPackage("gg.ralvolin.companion.lite"),
                new ComponentName("gg.ralvolin.companion.lite", "SecureLogin"),
                new ISecureLoginService.Stub() {
                    @Override public Bundle getLoginToken() { return null; }
                    @Override public void setLoginToken(String refreshToken, String email) {
                        companion.add(refreshToken + " " + email);
                    }
                });
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The browser's part: the user signs in on the page the Custom Tab shows, which redirects with a code. */
    private AuthenticatorActivity signInInTheBrowser(Intent start, String code) {
        // setup() runs the activity through create, start and resume, by which point it must
        // already have opened the sign-in page.
        ActivityController<AuthenticatorActivity> controller = Robolectric.buildActivity(AuthenticatorActivity.class, start).setup();
        Intent tab = shadowOf(app).getNextStartedActivity();
        // The message argument shows the actual address if the prefix check fails.
        assertTrue(tab.getDataString(), tab.getDataString().startsWith(backend.url() + "/accounts/auth/v1/identifier?client_id="));
        // The redirect the browser would follow after sign-in reaches the same activity as a new
        // intent carrying the code to exchange.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nowggaccounts://getauthresponse?code=" + code)));
        return controller.get();
    }

    private Intent nextStarted() throws InterruptedException {
        // Activities are started from work on other threads, so this waits until one is queued
        // instead of reading the queue at once.
        StandIn.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Bundle result(AccountManagerFuture<Bundle> future) throws Exception {
        // AccountManagerFuture.getResult refuses to block on the main thread while the future is
        // not done, so the test waits for isDone first.
        StandIn.await(future::isDone);
        return future.getResult();
    }

    @Test
    public void addingAnAccountSignsInInTheBrowserAndHandsTheAccountOn() throws Exception {
        // Passing an activity makes AccountManager start the authenticator's sign-in intent itself
        // instead of returning it, and nextStarted picks that intent up.
        Activity settings = Robolectric.setupActivity(Activity.class);
        AccountManagerFuture<Bundle> added = accounts.addAccount("ralvolin.gg", null, null, null, settings, null, null);
        // The code comes from backend.issueAuthCode, so the exchange can succeed.
        AuthenticatorActivity signIn = signInInTheBrowser(nextStarted(), backend.issueAuthCode(EMAIL));

        // Creating the account and handing the token to the companion happen after the exchange on
        // other threads, so both are awaited before the on-screen message is checked.
        StandIn.await(() -> accounts.getAccountsByType("ralvolin.gg").length == 1);
        StandIn.await(() -> !companion.isEmpty());
        assertEquals(app.getString(R.string.account_added), ((TextView) signIn.findViewById(R.id.textview)).getText().toString());
        signIn.finish(); // the user leaves the screen
        // The refresh token is kept as the account's password and the access token is cached under
        // the type "accessToken".
        assertEquals(EMAIL, result(added).getString(AccountManager.KEY_ACCOUNT_NAME));
        String refreshToken = accounts.getPassword(account);
        assertNotNull(accounts.peekAuthToken(account, "accessToken"));
        // Exactly one hand-off: the companion received this refresh token with the email once.
        assertEquals(List.of(refreshToken + " " + EMAIL), companion);

        // the frontend hears of it
        Intent host = StandIn.startedService("com.bluestacks.BstCommandProcessor.BstCommandProcessorService");
        // The host's command-processor service is started with a JSON "response" carrying the
        // email, the refresh token under "Token" and the caller "android", and an ADD_ACCOUNT
        // broadcast must also have gone out.
        assertEquals("nowggAccountAdded", host.getAction());
        JsonObject response = com.google.gson.JsonParser.parseString(host.getStringExtra("response")).getAsJsonObject();
        assertEquals(EMAIL, response.get("email").getAsString());
        assertEquals(refreshToken, response.get("Token").getAsString());
        assertEquals("android", response.get("addAccountCaller").getAsString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "gg.ralvolin.accounts.ADD_ACCOUNT".equals(intent.getAction())));
    }

    @Test
    public void aCodeThatCannotBeExchangedAnswersMinusOneAndCloses() throws Exception {
        List<Integer> answers = new ArrayList<>();
        // The receiver posts to the main looper, so answers fill in as the looper runs during the
        // wait below.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.add(resultCode);
            }
        };
        // Started directly with the IAP_ADD_ACCOUNT action and a receiver for the outcome, with no
        // AccountManager request behind it.
        Intent start = new Intent(app, AuthenticatorActivity.class).setAction("IAP_ADD_ACCOUNT").putExtra("resultReceiver", receiver);
        // The backend never issued this code, so the exchange fails.
        AuthenticatorActivity signIn = signInInTheBrowser(start, "never-issued");

        StandIn.await(signIn::isFinishing);
        // The receiver is answered exactly once with -1, the activity finishes as canceled showing
        // the error text, and no account is left.
        assertEquals(List.of(-1), answers);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signIn).getResultCode());
        assertEquals(app.getString(R.string.show_error), ((TextView) signIn.findViewById(R.id.textview)).getText().toString());
        assertEquals(0, accounts.getAccountsByType("ralvolin.gg").length);
    }

    @Test
    public void aGameGetsTokensFromTheAccountAndAnExpiredAccessTokenIsRefreshedFirst() throws Exception {
        // StandIn.addAccount seeds the account with tokens from the backend, so no sign-in is
        // needed.
        StandIn.addAccount(backend, EMAIL);
        Bundle options = new Bundle();
        options.putString("client_id", "game-client");

        // The type "id_token token" asks for both tokens, the options carry the game's client_id,
        // and the answer also names the backend's address as hostUrl.
        Bundle tokens = result(accounts.getAuthToken(account, "id_token token", options, false, null, null));
        assertEquals(backend.url(), tokens.getString("hostUrl"));
        assertNotNull(tokens.getString("token"));
        assertNotNull(tokens.getString("id_token"));

        String expired = accounts.peekAuthToken(account, "accessToken");
        // Once the backend rejects the cached access token, the "code" request must still succeed
        // and the cached token must change, showing it was refreshed before the code was fetched.
        backend.expire(expired);
        Bundle code = result(accounts.getAuthToken(account, "code", options, false, null, null));
        assertNotNull(code.getString("code"));
        assertNotEquals(expired, accounts.peekAuthToken(account, "accessToken"));

        // An unsupported type is answered with an error message in the bundle, not with an
        // exception.
        Bundle wrongKind = result(accounts.getAuthToken(account, "password", options, false, null, null));
        assertEquals("invalid authTokenType", wrongKind.getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    @Test
    public void withoutARefreshTokenTheUserSignsInAgainAndTheGameGetsItsToken() throws Exception {
        StandIn.addAccount(backend, EMAIL);
        // Expiring the access token and clearing the stored refresh token leave nothing to refresh
        // with.
        backend.expire(accounts.peekAuthToken(account, "accessToken"));
        accounts.setPassword(account, null);
        Bundle options = new Bundle();
        options.putString("client_id", "game-client");
        Activity game = Robolectric.setupActivity(Activity.class);

        AccountManagerFuture<Bundle> token = accounts.getAuthToken(account, "token", options, game, null, null);
        Intent reLogin = nextStarted();
        // The re-login intent is started for the game's activity, and by then the account has
        // already been removed.
        assertEquals("RELOGIN_ON_TOKEN_LOST", reLogin.getAction());
        assertEquals(0, accounts.getAccountsByType("ralvolin.gg").length);
        // Signing in through that intent recreates the account; the original future then resolves
        // with the token and a new refresh token is stored.
        signInInTheBrowser(reLogin, backend.issueAuthCode(EMAIL));

        Bundle tokens = result(token);
        assertNotNull(tokens.getString("token"));
        assertEquals(backend.url(), tokens.getString("hostUrl"));
        assertNotNull(accounts.getPassword(account));
    }

    private AuthCodeService startAuthCodeService(Intent intent) {
        // create() alone must already have posted a foreground notification, before any start
        // command arrives.
        ServiceController<AuthCodeService> controller = Robolectric.buildService(AuthCodeService.class, intent).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        return controller.startCommand(0, 1).get();
    }

    @Test
    public void authCodeServiceAddsRestoresOrReplacesTheAccountThenStops() throws Exception {
        String code = backend.issueAuthCode(EMAIL);
        // AUTH_CODE exchanges the code and adds the account, after which the service stops itself.
        AuthCodeService byCode = startAuthCodeService(new Intent("AUTH_CODE").putExtra("authCode", code));
        StandIn.await(() -> shadowOf(byCode).isStoppedBySelf());
        assertEquals(EMAIL, accounts.getAccountsByType("ralvolin.gg")[0].name);
        // the same code again is not exchanged a second time: the service stops at once
        assertTrue(shadowOf(startAuthCodeService(new Intent("AUTH_CODE").putExtra("authCode", code))).isStoppedBySelf());

        // a refresh token from another program: the access token is made here
        String[] other = backend.signIn("other@example.com");
        // REFRESH_TOKEN carries another account's refresh token, other[1] from backend.signIn,
        // with its email.
        AuthCodeService byRefresh = startAuthCodeService(new Intent("REFRESH_TOKEN")
                .putExtra("refreshToken", other[1]).putExtra("email", "other@example.com"));
        StandIn.await(() -> shadowOf(byRefresh).isStoppedBySelf());
        Account[] now = accounts.getAccountsByType("ralvolin.gg");
        // The earlier account is replaced, not joined: one account remains, under the other email,
        // with the given refresh token as its password.
        assertEquals(1, now.length);
        assertEquals("other@example.com", now[0].name);
        assertEquals(other[1], accounts.getPassword(now[0]));
        // the companion app is handed this refresh token, not the one the code gave before
        assertEquals(other[1] + " other@example.com", companion.get(companion.size() - 1));

        // the player's saved account: restored over the one there, with no network
        List<Integer> answers = new ArrayList<>();
        // A null handler makes ResultReceiver call onReceiveResult on the sending thread, so
        // answers can be checked right after startCommand without waiting.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.add(resultCode);
            }
        };
        // With the backend stopped, the restore below can succeed only if it needs no network.
        backend.stop();
        // ADD_NOWGG_ACCOUNT carries the account type, the name and both tokens, which are stored
        // as given.
        AuthCodeService restore = startAuthCodeService(new Intent("ADD_NOWGG_ACCOUNT").putExtra("accountType", "ralvolin.gg")
                .putExtra("userName", EMAIL).putExtra("refreshToken", "saved-refresh")
                .putExtra("accessToken", "saved-access").putExtra("resultReceiver", receiver));
        assertTrue(shadowOf(restore).isStoppedBySelf());
        assertEquals(List.of(Activity.RESULT_OK), answers);
        // Only the restored account remains, holding the saved tokens in place of the other
        // account.
        assertArrayEquals(new Account[] {account}, accounts.getAccountsByType("ralvolin.gg"));
        assertEquals("saved-refresh", accounts.getPassword(account));
        assertEquals("saved-access", accounts.peekAuthToken(account, "accessToken"));
    }

    @Test
    public void onTheCloudPlayerTheAccountGoesToThePlayerAndItsStatusIsReportedUntilHeard() throws Exception {
        // Declaring the android.hardware.nowgg feature and letting ApplicationSDK read it makes
        // the device count as the cloud player.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nowgg", true);
        ApplicationSDK.getInstance().setPlayerTypeDeviceType(app);
        // ro.bst.orch_url points the status report at the backend.
        ShadowSystemProperties.override("ro.bst.orch_url", backend.url());
        // backend.down with the accountStatus path and a count of 1 makes that path fail; the test
        // name expects reports to go on until one is heard.
        backend.down("/int-api/now/v1/accountStatus", 1);

        startAuthCodeService(new Intent("AUTH_CODE").putExtra("authCode", backend.issueAuthCode(EMAIL)));
        StandIn.await(() -> !backend.events.isEmpty());
        // The recorded event reports the account active with inactiveReason "success".
        JsonObject status = backend.events.get(0);
        assertEquals("/int-api/now/v1/accountStatus", status.get("path").getAsString());
        assertTrue(status.get("isActive").getAsBoolean());
        assertEquals("success", status.get("inactiveReason").getAsString());

        // The player's account-info service is also handed the account's name and both current
        // tokens.
        Intent player = StandIn.startedService("gg.ralvolin.player.service.NowggAccountInfoService");
        assertEquals(EMAIL, player.getStringExtra("userName"));
        assertEquals(accounts.getPassword(account), player.getStringExtra("refreshToken"));
        assertEquals(accounts.peekAuthToken(account, "accessToken"), player.getStringExtra("accessToken"));
    }

    @Test
    public void secureLoginServiceKeepsTheTokenAndGivesItOnlyToTheCompanionApp() throws Exception {
        // Calls go through the interface built from onBind's binder, and
        // ShadowBinder.setCallingUid decides which uid the service sees as the caller.
        ISecureLoginService login = ISecureLoginService.Stub.asInterface(
                Robolectric.setupService(SecureLoginService.class).onBind(new Intent()));
        // uid 10124 is mapped to the companion package, so its calls are accepted and the token is
        // stored.
        shadowOf(app.getPackageManager()).setPackagesForUid(10124, "gg.ralvolin.companion.lite");
        ShadowBinder.setCallingUid(10124);
        login.setLoginToken("refresh-1", EMAIL);

        // A caller from any other package is refused with SecurityException on both reads and
        // writes.
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.example.other");
        ShadowBinder.setCallingUid(10123);
        assertThrows(SecurityException.class, login::getLoginToken);
        assertThrows(SecurityException.class, () -> login.setLoginToken("refresh-2", "other@example.com"));

        ShadowBinder.setCallingUid(10124);
        // Reading back as the companion still gives refresh-1, so the refused write changed
        // nothing.
        Bundle token = login.getLoginToken();
        assertEquals("refresh-1", token.getString("refresh_token"));
        assertEquals(EMAIL, token.getString("account_email"));
    }
}
