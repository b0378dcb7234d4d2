/*
 * Robolectric tests of buying while no account is signed in. Each test starts the local payment
 * backend, installs and binds a game, and primes billing support and SKU details. A sign-in is
 * imitated by adding a device account and firing the ResultReceiver carried in the sign-in intent,
 * which works because ShadowBinderReceiver keeps that receiver the same object. The tests then
 * wait on the game's fields in BillingService.games and on the activities that were started. After
 * each test the backend stops and the static games map is emptied so that no game carries over.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.TextView;


import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.PaymentBackend;

/** A game with no signed-in player: sign in first, then buy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAccountService.class, ShadowBinderReceiver.class})
public class SignInAndPurchaseTest {
    private static final String GAME = "com.example.game";
    private PaymentBackend backend;
    private IInAppBillingService service;

    /** A game that is registered and knows its SKUs, with no player signed in. */
    @Before
    public void gameWithoutPlayer() throws Exception {
        backend = StandIn.start();
        StandIn.installGame(GAME);
        service = StandIn.bind(GAME);
        // An empty in-game id leaves the game with no player; a later test passes a non-empty id
        // to get a guest.
        service.isBillingSupported(3, GAME, "1001", "");
        service.getSkuDetails(3, GAME, "inapp", null);
    }

    @After
    public void stop() {
        backend.stop();
        BillingService.games.clear();
    }

    @Test
    public void buyAsksForTheAccountThenOpensThePurchaseAndHandsBackItsResult() throws Exception {
        Intent buy = buyIntent();

        SignInAndPurchaseActivity activity = Robolectric.buildActivity(SignInAndPurchaseActivity.class, buy).setup().get();
        // The product name arrives from the backend asynchronously, so waiting for it proves the
        // SKU details reached the screen.
        StandIn.await(() -> "100 gems".equals(text(activity, R.id.textViewProductName)));
        assertEquals("Example Quest", text(activity, R.id.textViewGameName));

        activity.findViewById(R.id.buttonBuyNotLoggedIn).performClick();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("IAP_ADD_ACCOUNT", signIn.getAction());

        // the sign-in screen adds the account and answers 0
        StandIn.addAccount(backend, "player@example.com");
        // Because of ShadowBinderReceiver this is the receiver the buy screen created, so send
        // reaches its handler directly.
        ResultReceiver receiver = signIn.getParcelableExtra("resultReceiver");
        receiver.send(0, new Bundle());

        Game game = BillingService.games.get(GAME);
        // Sign-in finishes on other threads; await keeps pumping the main looper until the login
        // type changes.
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.NOWGG);
        StandIn.await(() -> game.isRefreshRun); // signed in: the purchase screen opens for a result
        ShadowActivity.IntentForResult purchase;
        // Skips any other for-result starts until it reaches the one with request code 3001.
        do {
            purchase = shadowOf(activity).getNextStartedActivityForResult();
        } while (purchase.requestCode != 3001);
        assertEquals(PurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());

        // the purchase screen closed without a result: the game gets none either
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the view is not in the current layout, so await keeps polling instead
        // of throwing.
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void signingInDuringThePurchaseReopensItSignedIn() throws Exception {
        Game game = BillingService.games.get(GAME);
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", "gems_100").putExtra("type", "inapp")
                .putExtra("developerPayload", "p");
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class, buy).setup();
        PurchaseActivity activity = controller.get();
        // The purchase screen swaps fragments in mainLayout; the pay-method list must show before
        // a method can be chosen.
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);
        StandIn.choose(activity, "nowBux");
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof NowbuxPaymentsDetailFragment);
        // With no account, the details fragment shows its not-logged-in block and button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotLoggedIn).getVisibility());

        activity.findViewById(R.id.buttonBuyNotLoggedIn).performClick();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("IAP_ADD_ACCOUNT", signIn.getAction());
        StandIn.addAccount(backend, "player@example.com");
        ((ResultReceiver) signIn.getParcelableExtra("resultReceiver")).send(0, new Bundle());

        // back from the sign-in screen: the game signs in and the purchase starts over, signed in
        controller.pause().resume();
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.NOWGG && game.isRefreshRun);
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);
        // The email is the one on the device account added above.
        assertEquals("player@example.com", game.userEmail);
    }

    @Test
    public void closingTheSignInScreenEndsItAndAFailedSignInGives1000() throws Exception {
        Intent buy = buyIntent();
        SignInAndPurchaseActivity asked = Robolectric.buildActivity(SignInAndPurchaseActivity.class, buy).setup().get();
        StandIn.await(() -> asked.findViewById(R.id.iv_close) != null);
        asked.findViewById(R.id.iv_close).performClick();
        // Closing finishes the screen asynchronously, so the test waits rather than checking at
        // once.
        StandIn.await(asked::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(asked).getResultCode());

        // signed in directly, with the backend gone
        backend.stop();
        // Without this extra the screen signs in directly instead of first asking for an account.
        buy.removeExtra("triggerNowGGLogin");
        // The backend was stopped above, so the first sign-in request already fails.
        assertEquals(1000, signInDirectly(buy));
    }

    /** The intent the game's buy PendingIntent starts. */
    private Intent buyIntent() throws Exception {
        // getBuyIntent returns a bundle whose BUY_INTENT is a PendingIntent; its saved intent is
        // what starting it would deliver, so the test can launch the screen itself.
        return shadowOf((android.app.PendingIntent) service.getBuyIntent(3, GAME, "gems_100", "inapp", "p")
                .getParcelable("BUY_INTENT")).getSavedIntent();
    }

    /** Starts the screen without asking for the account first, and returns the game's response code. */
    private int signInDirectly(Intent buy) throws InterruptedException {
        SignInAndPurchaseActivity direct = Robolectric.buildActivity(SignInAndPurchaseActivity.class, buy).setup().get();
        // setup runs the screen from onCreate to onResume; the direct sign-in then finishes it
        // once its requests settle.
        StandIn.await(direct::isFinishing);
        // -1 marks a result intent that carries no response code.
        return shadowOf(direct).getResultIntent().getIntExtra("RESPONSE_CODE", -1);
    }

    @Test
    public void eachSignInStepTheBackendRefusesEndsTheDirectSignInWith1000() throws Exception {
        Intent buy = buyIntent();
        buy.removeExtra("triggerNowGGLogin");
        // no account, and no in-game id to sign in as a guest with
        assertEquals(1000, signInDirectly(buy));
        // a guest whose game token is refused has no account to try again with
        service.isBillingSupported(3, GAME, "1001", "player-7");
        Game game = BillingService.games.get(GAME);
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.GUEST && game.isRefreshRun);
        backend.down("/v1/oauth2/silenceCallback", 1);
        assertEquals(1000, signInDirectly(buy));

        StandIn.addAccount(backend, "player@example.com");
        // With an account present, each listed step is refused once in turn, and the step name
        // becomes the assertion's failure message.
        for (String step : new String[] {"/v2/recordLoginBehavior", "/v1/oauthLogin"}) {
            backend.down(step, 1);
            assertEquals(step, 1000, signInDirectly(buy));
        }
        backend.down("/v1/oauth2/silenceCallback", 2); // refused again after the one retry
        assertEquals(1000, signInDirectly(buy));
    }
}
