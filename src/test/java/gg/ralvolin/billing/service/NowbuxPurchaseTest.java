package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
        String[] tokens = backend.signIn("player@example.com");
        Account account = new Account("player@example.com", "ralvolin.gg");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.addAccountExplicitly(account, tokens[1], null);
        accounts.setAuthToken(account, "accessToken", tokens[0]);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), BillingService.class).putExtra("packageName", GAME);
        BillingService billing = Robolectric.buildService(BillingService.class, bind).create().get();
        service = IInAppBillingService.Stub.asInterface(billing.onBind(bind));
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
        RecyclerView list = activity.findViewById(R.id.purchase_method_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.purchase_method_name)).getText().toString().equals("nowBux")) {
                row.performClick();
            }
        }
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
    public void tooFewNowbuxShowsTheTopUp() throws Exception {
        backend.setNowbux(game.token, 10);
        PurchaseActivity activity = payWithNowbux();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llInsufficientBalance).getVisibility());
    }
}
