package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PaymentBackend;

/** A player signed in with the device account buys an item with nowBux. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAccountService.class)
public class NowbuxPurchaseTest {
    private static final String GAME = "com.example.game";
    private PaymentBackend backend;
    private Game game;
    private IInAppBillingService service;

    @Before
    public void signedInPlayer() throws Exception {
        backend = StandIn.start();
        StandIn.installGame(GAME);
        StandIn.addAccount(backend, "player@example.com");
        service = StandIn.bind(GAME);
        service.isBillingSupported(3, GAME, "1001", "");
        game = BillingService.games.get(GAME);
        StandIn.await(() -> game.loginType == Constants.LOGINTYPE.NOWGG && game.isRefreshRun);
        service.getSkuDetails(3, GAME, "inapp", null);
    }

    @After
    public void stop() {
        backend.stop();
        BillingService.games.clear();
    }

    private static Fragment screen(PurchaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private PurchaseActivity payWithNowbux() throws Exception {
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", "gems_100").putExtra("type", "inapp")
                .putExtra("developerPayload", "payload-nb");
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
        StandIn.await(() -> screen(activity) instanceof PurchaseFragment);
        StandIn.choose(activity, "nowBux");
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> screen(activity) instanceof NowbuxPaymentsDetailFragment);
        return activity;
    }

    @Test
    public void enoughNowbuxBuysTheItemAndReturnsThePurchase() throws Exception {
        backend.setNowbux(game.token, 500);
        PurchaseActivity activity = payWithNowbux();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSufficientBalance).getVisibility());

        activity.findViewById(R.id.buttonBuySufficient).performClick();
        StandIn.await(() -> screen(activity) instanceof PurchaseSuccessfulFragment);
        // 99 nowBux less the global 10 %: 89
        assertEquals(411, backend.nowbuxOf(game.token));

        Bundle purchases = service.getPurchases(3, GAME, "inapp", null);
        assertTrue(purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0).contains("payload-nb"));
    }

    @Test
    public void tooFewNowbuxAreToppedUpFirst() throws Exception {
        backend.setNowbux(game.token, 10);
        PurchaseActivity activity = payWithNowbux();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llInsufficientBalance).getVisibility());

        activity.findViewById(R.id.buttonBuyInsufficient).performClick();
        StandIn.await(() -> screen(activity) instanceof PurchaseFragment);
        StandIn.choose(activity, "Card");
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> screen(activity) instanceof PurchaseStateFragment);
        assertTrue(activity.orderNo.startsWith("nb"));

        backend.markPaid(activity.orderNo);
        StandIn.await(() -> screen(activity) instanceof ConfirmedFragment);
        assertEquals(99, backend.nowbuxOf(game.token));
        // continuing buys the item with the new balance
        activity.findViewById(R.id.buttonContinueIap).performClick();
        StandIn.await(() -> screen(activity) instanceof NowbuxPaymentsDetailFragment);
        StandIn.await(() -> activity.findViewById(R.id.llSufficientBalance).getVisibility() == View.VISIBLE);
    }
}
