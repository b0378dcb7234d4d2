package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;


import java.time.Duration;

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
    /**
     * The entry the sign-in put in BillingService.games; its token keys the backend's nowBux
     * balance in every check below.
     */
    private Game game;

    @Before
    public void signedInPlayer() throws Exception {
        backend = StandIn.start();
        StandIn.signedIn(backend, GAME);
        game = BillingService.games.get(GAME);
    }

    @After
    public void stop() {
        backend.stop();
        BillingService.games.clear();
    }

    private PurchaseActivity payWithNowbux(String sku) throws Exception {
        Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", sku).putExtra("type", "inapp")
                .putExtra("developerPayload", "payload-nb");
        // Each StandIn.await holds until its condition is true, so every click below acts on the
        // screen the step before it led to.
        PurchaseActivity activity = StandIn.shown(Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get());
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);
        // Choosing nowBux and pressing purchase leads to the nowBux detail screen, not to a
        // checkout.
        StandIn.choose(activity, "nowBux");
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof NowbuxPaymentsDetailFragment);
        return activity;
    }

    @Test
    public void enoughNowbuxBuysTheItemAndReturnsThePurchase() throws Exception {
        // 500 nowBux covers the item, so the detail screen shows its sufficient-balance block.
        backend.setNowbux(game.token, 500);
        PurchaseActivity activity = payWithNowbux("gems_100");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSufficientBalance).getVisibility());

        activity.findViewById(R.id.buttonBuySufficient).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseSuccessfulFragment);
        // 99 nowBux less the global 10 %: 89
        assertEquals(411, backend.nowbuxOf(game.token));

        // the rewards: the 10 % cashback, and a surprise capsule to open
        ViewPager2 rewards = activity.findViewById(R.id.viewPagerRewards);
        // Taking 89 from 500 left the 411 checked above. The reward pager needs an adapter holding
        // both reward pages before page 1, the capsule, can be shown.
        StandIn.await(() -> rewards.getAdapter() != null && rewards.getAdapter().getItemCount() == 2);
        // false jumps straight to the page without a scroll animation, so the capsule button
        // exists at once.
        rewards.setCurrentItem(1, false);
        StandIn.await(() -> activity.findViewById(R.id.openCapsuleButton) != null);
        activity.findViewById(R.id.openCapsuleButton).performClick();
        // Opening the capsule adds its 25 nowBux to the balance: 411 + 25 = 436.
        StandIn.await(() -> "25".equals(((TextView) activity.findViewById(R.id.surpriseRewardAmountText)).getText().toString()));
        assertEquals(436, backend.nowbuxOf(game.token));

        StandIn.await(() -> activity.findViewById(R.id.buttonContinueToPlay).isShown());
        activity.findViewById(R.id.buttonContinueToPlay).performClick();
        // Continue finishes the activity, and its result carries response code 0 and purchase data
        // holding this purchase's developer payload.
        StandIn.await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("payload-nb"));
    }

    @Test
    public void tooFewNowbuxAreToppedUpFirst() throws Exception {
        backend.setNowbux(game.token, 10);
        PurchaseActivity activity = payWithNowbux("gems_500"); // €4.20, 420 nowBux, less the global 10 %
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llInsufficientBalance).getVisibility());
        // 420 × 0.9 = 378 nowBux, shown as €3.78; 10 nowBux cannot cover it, so the insufficient
        // block shows.
        assertEquals("€3.78", ((TextView) activity.findViewById(R.id.tvEffectivePriceNowbux)).getText().toString());

        activity.findViewById(R.id.buttonBuyInsufficient).performClick();
        // Buying anyway goes back to the method list, so the missing amount is topped up first.
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);
        // the 368 nowBux still missing at the discounted price
        assertEquals("€3.68", ((TextView) activity.findViewById(R.id.tv_effective_price)).getText().toString());
        StandIn.choose(activity, "Card");
        // a second tap on the purchase button within a second of the first is dropped as repeated
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseStateFragment);
        assertTrue(activity.orderNo.startsWith("nb"));

        // Marking the top-up order paid leads to the confirmed screen and adds 368 to the 10
        // already held: 378.
        backend.markPaid(activity.orderNo);
        StandIn.await(() -> StandIn.screen(activity) instanceof ConfirmedFragment);
        assertEquals(378, backend.nowbuxOf(game.token));
        // continuing buys the item with the new balance
        activity.findViewById(R.id.buttonContinueIap).performClick();
        // Once the balance equals the price, the detail screen shows it as sufficient.
        StandIn.await(() -> StandIn.screen(activity) instanceof NowbuxPaymentsDetailFragment);
        StandIn.await(() -> activity.findViewById(R.id.llSufficientBalance).getVisibility() == View.VISIBLE);
    }
}
