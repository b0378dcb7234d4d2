package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.vending.billing.IInAppBillingService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentBackend;

/** A game's buy intent opens the purchase screen, and the player pays; the backend is the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {
    private static final String GAME = "com.example.game";
    private PaymentBackend backend;
    private Game game;

    @Before
    public void signedInGame() throws Exception {
        backend = StandIn.start();
        StandIn.installGame(GAME);
        IInAppBillingService service = StandIn.bind(GAME);
        // Billing support is asked first, and the game entry is read from BillingService.games
        // only after that call.
        service.isBillingSupported(3, GAME, "1001", "player-7");
        game = BillingService.games.get(GAME);
        // The wait holds until sign-in has ended as a guest and the refresh has run, so
        // getSkuDetails works on a signed-in game.
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.GUEST && game.isRefreshRun);
        service.getSkuDetails(3, GAME, "inapp", null);
    }

    @After
    public void stop() {
        backend.stop();
        // games is static; clearing it keeps one test's game out of the next test.
        BillingService.games.clear();
    }

    private PurchaseActivity open(String sku) throws Exception {
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", sku).putExtra("type", "inapp")
                .putExtra("developerPayload", "payload-1");
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
        // open returns only once the method list is on screen; a flow that finishes before the
        // list appears uses openWithoutMethods instead.
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);
        return activity;
    }

    private static void choose(PurchaseActivity activity, String method) {
        StandIn.choose(activity, method);
        // Checks that the choice took before anything is clicked, so a mistyped method name fails
        // here instead of paying by another method.
        assertEquals(method, activity.checkedPayMethod.getName());
    }

    private static void pay(PurchaseActivity activity, String method) {
        choose(activity, method);
        activity.findViewById(R.id.btn_purchase).performClick();
    }

    @Test
    public void hostedCheckoutWaitsUntilTheOrderIsPaidAndReturnsThePurchase() throws Exception {
        PurchaseActivity activity = open("gems_100");
        assertEquals("$", activity.symbolSku);
        assertEquals("0.99", activity.totalPrice);
        choose(activity, "Card"); // the global offer applies to it
        // 0.99 less the 10 % global offer is 0.891, kept as 0.89.
        assertEquals("0.89", activity.effectivePrice);
        assertFalse(activity.findViewById(R.id.btn_confirm).isShown()); // the Bitpay prompt's, hidden
        // the wallet's cashback offer, for its pay type, badges the Wallet row
        assertEquals(View.VISIBLE, StandIn.row(activity, "Wallet").findViewById(R.id.tv_offer).getVisibility());

        pay(activity, "Card");
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseStateFragment);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_checking).getVisibility()); // until the player checks
        // the checkout page opens in a Custom Tab, the player pays there
        Intent checkout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The checkout link opened for the player carries the order number, which markPaid then
        // uses.
        assertTrue(checkout.getDataString().contains(activity.orderNo));

        backend.markPaid(activity.orderNo);
        // No tap follows markPaid: the waiting screen moves to the success screen on its own.
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseSuccessfulFragment);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("payload-1"));
        assertNotNull(result.getStringExtra("INAPP_DATA_SIGNATURE"));

        // the next purchase lists the method last used first
        PurchaseActivity next = open("gems_1000");
        // The last-used method carries over into a new activity.
        assertEquals("Card", next.payMethods.get(0).getName());
    }

    @Test
    public void onBlueStacksTheCheckoutGoesToTheFrontendAndConfirmingFetchesThePurchase() throws Exception {
        // BS5 sends the checkout to the BlueStacks command service as an openUrl intent instead of
        // a Custom Tab.
        ApplicationSDK.mPlayerType = Constants.PLAYERTYPE.BS5;
        PurchaseActivity activity = open("gems_100");
        pay(activity, "Wallet");
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        Intent checkout = StandIn.startedService("com.bluestacks.BstCommandProcessor.BstCommandProcessorService");
        assertEquals("openUrl", checkout.getAction());
        assertEquals("com.bluestacks.BstCommandProcessor", checkout.getComponent().getPackageName());

        backend.markPaid(activity.orderNo);
        // Here the player taps confirm after paying; only then is the purchase fetched, and the
        // activity finishes with code 0 and the order in its data.
        activity.findViewById(R.id.btn_confirm).performClick();
        StandIn.await(activity::isFinishing);
        assertEquals(0, resultCode(activity));
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("INAPP_PURCHASE_DATA").contains(activity.orderNo));
    }

    @Test
    public void balancePaysAtOnceAndTheResultScreenCloses() throws Exception {
        // A balance of 5.0 covers the 0.99 item.
        backend.setBalance(game.token, 5.0);
        PurchaseActivity activity = open("gems_100");
        pay(activity, "Balance");
        // Paying by balance sets the result before the result screen shows, and that screen then
        // closes the activity without a tap.
        StandIn.await(() -> shadowOf(activity).getResultIntent() != null);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("gems_100"));
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        assertFalse(activity.findViewById(R.id.btn_confirm).isShown()); // only a hosted purchase is confirmed
        StandIn.await(activity::isFinishing);
    }

    private static int resultCode(PurchaseActivity activity) {
        return shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1);
    }

    @Test
    public void failedPaymentEndsWith108AndAnUnansweredOneTimesOutWith110() throws Exception {
        PurchaseActivity activity = open("gems_100");
        pay(activity, "Card");
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseStateFragment);
        backend.markFailed(activity.orderNo);
        // The failed screen survives an 11-minute idle, and closing it finishes with 108.
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFailedFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // the countdown stopped with the failure
        assertTrue(StandIn.screen(activity) instanceof PurchaseFailedFragment);
        activity.findViewById(R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(108, resultCode(activity));

        // NOWGG sends the checkout to the cloud player's InfoTransmitter service instead.
        ApplicationSDK.mPlayerType = Constants.PLAYERTYPE.NOWGG;
        PurchaseActivity waiting = open("gems_1000");
        pay(waiting, "Card");
        StandIn.await(() -> StandIn.screen(waiting) instanceof PurchaseStateFragment);
        // in the cloud player, the checkout goes to the player's frontend
        assertEquals("gg.ralvolin.player",
                StandIn.startedService("gg.ralvolin.player.service.InfoTransmitter").getComponent().getPackageName());
        // the card method gives the player 10 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        // Nobody marks this order, so after 11 minutes the 10 minutes given to cards have run out
        // and the incomplete screen shows; closing it gives 110.
        StandIn.await(() -> StandIn.screen(waiting) instanceof IncompleteFragment);
        waiting.findViewById(R.id.button_close).performClick();
        assertEquals(110, resultCode(waiting));
    }

    @Test
    public void leavingEndsWith109AndDontCancelGoesBack() throws Exception {
        PurchaseActivity activity = open("gems_100");
        choose(activity, "Card");
        // The close icon opens the cancel screen, and its buttons and title depend on the chosen
        // method's offer.
        activity.findViewById(R.id.ivCloseIcon).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof CancelFragment);
        // with the global discount selected, the exit-intent screen asks
        activity.findViewById(R.id.button_pay_now).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);

        choose(activity, "Balance"); // no offer: the plain cancel screen
        activity.findViewById(R.id.ivCloseIcon).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof CancelFragment);
        // Without an offer, the screen offers don't cancel, which also returns to the method list.
        activity.findViewById(R.id.button_dont_cancel).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);

        choose(activity, "Wallet"); // its cashback offer: the exit-intent screen tells of it
        activity.findViewById(R.id.ivCloseIcon).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof CancelFragment);
        assertEquals(activity.getString(R.string.cashback_awaits),
                ((TextView) activity.findViewById(R.id.tv_title_exit_intent)).getText().toString());
        // Leave anyway finishes at once, with no looper idle, and gives 109.
        activity.findViewById(R.id.button_leave_anyway).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(109, resultCode(activity));
    }

    @Test
    public void gameWithoutPayMethodsGets9() throws Exception {
        PurchaseActivity activity = openWithoutMethods();
        // No method list ever shows, so this waits for the activity to finish rather than for
        // PurchaseFragment.
        StandIn.await(activity::isFinishing);
        assertEquals(9, resultCode(activity));
    }

    private PurchaseActivity openWithoutMethods() throws Exception {
        backend.clearPayMethods();
        // Removing both the backend's methods and nowBux leaves nothing to pay with.
        game.isNowbuxEnabled = false;
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", "gems_100").putExtra("type", "inapp")
                .putExtra("developerPayload", "");
        return Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
    }
}
