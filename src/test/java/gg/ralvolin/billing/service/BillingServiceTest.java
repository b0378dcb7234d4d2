/*
 * Exercises the bound billing service through IInAppBillingService as a game would: registration
 * through isBillingSupported, sign-in, SKU details, buy intents, purchase listing, acknowledge and
 * consume, and the codes each call refuses with. Each test gets a fresh PaymentBackend from
 * StandIn.start and a service bound for the game package. Afterwards the backend is stopped and
 * the static BillingService.games map is cleared. Sign-in and event reporting finish in the
 * background, so tests poll the Game entry in that map with StandIn.await.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.PaymentBackend;

/** A game binds the billing service and calls it; the service's backend is the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingServiceTest {
    private static final String GAME = "com.example.game";
    private PaymentBackend backend;
    private IInAppBillingService service;

    @Before
    public void bind() throws Exception {
        backend = StandIn.start();
        service = StandIn.bind(GAME);
    }

    @After
    public void stop() {
        backend.stop();
        // The map is static, so entries left here would still be visible to the next test in the
        // same process.
        BillingService.games.clear();
    }

    /** A game with an in-game id and no account: registered, then signed in as a guest. */
    private Game guestGame() throws Exception {
        // Registration answers 0 at once, but sign-in finishes later, so the Game is taken from
        // the map and polled until the guest login and its refresh have both happened.
        assertEquals(0, service.isBillingSupported(3, GAME, "1001", "player-7"));
        Game game = BillingService.games.get(GAME);
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.GUEST && game.isRefreshRun);
        return game;
    }

    private static Bundle items(String... ids) {
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes an ArrayList, which List.of
        // does not return.
        ArrayList<String> list = new ArrayList<>(List.of(ids));
        bundle.putStringArrayList("ITEM_ID_LIST", list);
        return bundle;
    }

    @Test
    public void gameRegistersSignsInListsBuysConsumesAndAcknowledges() throws Exception {
        Game game = guestGame();
        assertTrue(game.isNowbuxEnabled);
        assertEquals("Get 10% back in nowBux", game.nowbuxCashbackTagline);
        assertNotNull(game.token);
        assertNotNull(game.loginToken);

        Bundle details = service.getSkuDetails(3, GAME, "inapp", items("gems_100"));
        assertEquals(0, details.getInt("RESPONSE_CODE"));
        // One requested id gives one details entry, and the SKU's title and the app name are
        // stored on the Game entry.
        assertEquals(1, details.getStringArrayList("DETAILS_LIST").size());
        assertEquals("100 gems", game.skuItems.get("gems_100").getTitle());
        assertEquals("Example Quest", game.appName);

        Bundle buy = service.getBuyIntent(3, GAME, "gems_100", "inapp", "payload");
        assertEquals(0, buy.getInt("RESPONSE_CODE"));
        PendingIntent pending = buy.getParcelable("BUY_INTENT");
        assertNotNull(pending);

        // an order that nobody paid is no purchase
        String orderNo = backend.createOrder(game.token, "gems_100", "payload");
        assertTrue(service.getPurchases(3, GAME, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

        // markPaid returns the purchase token, which must then appear inside the purchase data
        // string listed for this game.
        String purchaseToken = backend.markPaid(orderNo);
        Bundle purchases = service.getPurchases(3, GAME, "inapp", null);
        assertEquals(0, purchases.getInt("RESPONSE_CODE"));
        assertTrue(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0).contains(purchaseToken));
        assertEquals(1, purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").size());
        assertEquals(List.of("gems_100"), purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));

        // Each repeat is refused with its own code: 104 for a second acknowledge, 103 for a second
        // consume, and 102 for a token never issued. After the consume, the purchase list is empty
        // again.
        assertEquals(0, service.acknowledgePurchase(3, GAME, purchaseToken));
        assertEquals(104, service.acknowledgePurchase(3, GAME, purchaseToken));
        assertEquals(0, service.consumePurchase(3, GAME, purchaseToken));
        assertEquals(103, service.consumePurchase(3, GAME, purchaseToken));
        assertEquals(102, service.consumePurchase(3, GAME, "no-such-token"));
        assertTrue(service.getPurchases(3, GAME, "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

        // The events are sent in the background, so they are polled rather than checked once.
        StandIn.await(() -> backend.events.stream().anyMatch(e -> e.get("event_name").getAsString().equals("NowggDAUEvent")));
        StandIn.await(() -> backend.events.stream().anyMatch(e -> e.get("event_name").getAsString().equals("UserInitiatedPayment")));
    }

    @Test
    public void unknownAppAndSkuAreRefused() throws Exception {
        // Codes traced here: 100 for an app id the backend does not know, 5 for a package never
        // registered, 101 when any one of the requested ids is unknown, and 4 for buying an
        // unknown SKU.
        assertEquals(100, service.isBillingSupported(3, GAME, "9999", ""));
        assertEquals(5, service.getSkuDetails(3, "com.never.registered", "inapp", items("gems_100")).getInt("RESPONSE_CODE"));

        guestGame();
        assertEquals(101, service.getSkuDetails(3, GAME, "inapp", items("gems_100", "no_such_sku")).getInt("RESPONSE_CODE"));
        assertEquals(4, service.getBuyIntent(3, GAME, "no_such_sku", "inapp", "").getInt("RESPONSE_CODE"));
    }

    @Test
    @Config(shadows = ShadowAccountService.class)
    public void gameSignsInWithTheDeviceAccountAndBuysOnThePurchaseScreen() throws Exception {
        // tokens[0] is expired before registration, so this sign-in starts from an expired token.
        String[] tokens = StandIn.addAccount(backend, "player@example.com");
        backend.expire(tokens[0]); // the authenticator refreshes it with the refresh token

        assertEquals(0, service.isBillingSupported(3, GAME, "1001", ""));
        Game game = BillingService.games.get(GAME);
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.NOWGG && game.isRefreshRun);
        assertEquals("player@example.com", game.userEmail);

        service.getSkuDetails(3, GAME, "inapp", null);
        Bundle buy = service.getBuyIntent(3, GAME, "gems_100", "inapp", "payload");
        // The PendingIntent's saved intent shows which screen it would open: for a signed-in
        // player that is PurchaseActivity, with the SKU as an extra.
        Intent intent = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
        assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("gems_100", intent.getStringExtra("sku"));

        // a second game: the player, known by now, signs in to it with its own session
        StandIn.installGame("com.example.puzzle");
        IInAppBillingService puzzle = StandIn.bind("com.example.puzzle");
        // The second game is polled on its own because each Game entry holds its own token; the
        // order is created against second.token, and only that SKU is listed for that package.
        assertEquals(0, puzzle.isBillingSupported(3, "com.example.puzzle", "1002", ""));
        Game second = BillingService.games.get("com.example.puzzle");
        StandIn.await(() -> second.loginType == Constants.LOGINTYPE.NOWGG && second.isRefreshRun);
        backend.markPaid(backend.createOrder(second.token, "hints_10", "payload-2"));
        Bundle owned = puzzle.getPurchases(3, "com.example.puzzle", "inapp", null);
        assertEquals(0, owned.getInt("RESPONSE_CODE"));
        assertEquals(java.util.List.of("hints_10"), owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
    }

    @Test
    public void gameNotSignedInIsSentToSignInAndHasNoPurchases() throws Exception {
        // With no in-game id and no device account, registration and SKU details still answer 0,
        // and purchases come back as an empty list rather than an error.
        assertEquals(0, service.isBillingSupported(3, GAME, "1001", ""));
        assertEquals(0, service.getSkuDetails(3, GAME, "inapp", null).getInt("RESPONSE_CODE"));
        Bundle purchases = service.getPurchases(3, GAME, "inapp", null);
        assertEquals(0, purchases.getInt("RESPONSE_CODE"));
        assertTrue(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());

        Bundle buy = service.getBuyIntent(3, GAME, "gems_100", "inapp", "payload");
        Intent intent = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
        // Here the buy intent opens the sign-in-then-purchase screen instead, with an extra asking
        // it to start sign-in.
        assertEquals(SignInAndPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("triggerNowGGLogin", false));
    }

    @Test
    public void badSignatureGetsNoPurchases() throws Exception {
        Game game = guestGame();
        // Replacing the login token after sign-in makes the purchase listing fail with code 6
        // instead of returning data.
        game.loginToken = "not-the-issued-one";
        assertEquals(6, service.getPurchases(3, GAME, "inapp", null).getInt("RESPONSE_CODE"));
    }
}
