package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;

import gg.ralvolin.billing.service.constants.Constants;

import org.junit.After;
import org.junit.Test;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.ralvolin.billing.service.prime.PrimeHelper;
import gg.ralvolin.billing.service.prime.PrimePromoOverlay;
import gg.ralvolin.billing.service.prime.PrimePurchasePendingFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The purchase screen opened as getBuyIntent's PendingIntent opens it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    private static final String GAME = "com.example.game";

    /** A port on this machine that takes connections and never answers: the backend is busy. */
    private final ServerSocket silentBackend;

    public PurchaseActivityTest() throws IOException {
        // Port 0 lets the system pick a free port, and 50 is the backlog. JUnit builds a new
        // instance for each test, so each test gets its own socket, and closeBackend closes it.
        silentBackend = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void closeBackend() throws IOException {
        silentBackend.close();
    }

    private ActivityController<PurchaseActivity> open(String sku) {
        // baseUrl is static, so every request the activity makes during this test goes to the
        // silent socket.
        ApplicationSDK.baseUrl = "http://127.0.0.1:" + silentBackend.getLocalPort();
        Game game = new Game();
        game.packageName = GAME;
        game.loginType = Constants.LOGINTYPE.NOWGG;
        SkuItemDetails item = new SkuItemDetails();
        item.setProductId("gems_100");
        item.setTitle("100 gems");
        item.setPrice("0.99");
        item.setPriceCurrencyCode("USD");
        game.skuItems = new HashMap<>();
        // Only gems_100 is listed, so any other sku passed to open is unknown to the game.
        game.skuItems.put("gems_100", item);
        BillingService.games.put(GAME, game);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", sku).putExtra("type", "inapp")
                .putExtra("developerPayload", "payload");
        // setup runs the activity through create, start and resume, so each test starts from the
        // screen that onCreate built.
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
    }

    @Test
    public void knownSkuInflatesTheScreenAndWaitsForTheBackend() {
        PurchaseActivity activity = open("gems_100").get();
        assertNotNull(activity.findViewById(R.id.mainLayout));
        // The overlay stays visible because the backend never answers, and the activity keeps
        // running.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void unknownSkuEndsWithResponseCode6() {
        PurchaseActivity activity = open("no_such_sku").get();
        assertTrue(activity.isFinishing());
        // The activity result is RESULT_OK even here; the failure shows only in the RESPONSE_CODE
        // extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }

    @Test
    public void thePrimePendingScreenCountsDownFromTheWaitsStartAndLeavingCancelsIt() {
        PurchaseActivity activity = open("gems_100").get();
        // Backdating the start by 4 minutes and 500 ms makes the countdown run from that moment,
        // not from when the screen opens.
        activity.primePollStartedAt = System.currentTimeMillis() - 4 * 60_000 - 500;
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainLayout, PrimePurchasePendingFragment.newInstance())
                .addToBackStack(PrimePurchasePendingFragment.BACKSTACK_ID).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 : 59", ((TextView) activity.findViewById(R.id.time)).getText().toString());
        // Timer and progress agree: 5 × 60 + 59 = 359 seconds.
        assertEquals(359, ((CircularProgressIndicator) activity.findViewById(R.id.progressBar)).getProgress());

        activity.findViewById(R.id.btn_continue_without_prime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continuing without Prime resets primePollStartedAt to 0 and removes the pending screen,
        // so its button is gone.
        assertEquals(0, activity.primePollStartedAt);
        assertNull(activity.findViewById(R.id.btn_continue_without_prime));
    }

    @Test
    public void thePrimePromoShowsItsSavingsAndItsSkipCanBlockItForAWeek() {
        PurchaseActivity activity = open("gems_100").get();
        PrimePromoOverlay overlay = new PrimePromoOverlay(activity.findViewById(android.R.id.content));
        List<String> skipped = new ArrayList<>();
        // The first lambda is the skip action, recorded in skipped; the second returns at once.
        overlay.show(activity.getLayoutInflater(), () -> {
            skipped.add("skipped");
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.prime_promo_overlay).getVisibility());

        JsonObject promo = JsonParser.parseString("{\"offerType\":\"flat\",\"primeBenefits\":{"
                + "\"currentSavings\":{\"value\":10,\"label\":\"Now\"},\"primeSavings\":{\"value\":\"5.5\",\"label\":\"With Prime\"},"
                + "\"nowbuxBonus\":{\"value\":200,\"label\":\"nowBux a month\"}}}").getAsJsonObject();
        // A flat offer shows both percentages side by side and gives the Prime saving as their
        // sum, 10 + 5.5 = 15.5, with the symbol and two decimals. The number 10 and the string
        // "5.5" are both read as values.
        overlay.updatePromoUi(PrimeHelper.getPrimePromoUiModel(promo, "$"));
        assertEquals("10% + 5.5% OFF", ((TextView) activity.findViewById(R.id.tv_prime_benefit_value)).getText().toString());
        assertEquals("$15.50", ((TextView) activity.findViewById(R.id.tv_discount_prime_saving)).getText().toString());
        // Changing only offerType to cashback turns the headline into the sum written out.
        promo.addProperty("offerType", "cashback");
        overlay.updatePromoUi(PrimeHelper.getPrimePromoUiModel(promo, "$"));
        assertEquals("10 + 5.5 = 15.5", ((TextView) activity.findViewById(R.id.tv_prime_benefit_value)).getText().toString());
        // A promo without these fields gives no UI model at all.
        assertNull(PrimeHelper.getPrimePromoUiModel(new JsonObject(), "$"));

        ((CheckBox) activity.findViewById(R.id.cb_dont_show_7_days)).setChecked(true);
        activity.findViewById(R.id.btn_skip_prime_membership).performClick();
        // The overlay is GONE only after the main looper has idled for a second following the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.prime_promo_overlay).getVisibility());
        assertEquals(List.of("skipped"), skipped);
        // With the seven-day box checked, skipping blocks the promo, so shouldShowPrimePromo
        // answers false.
        assertFalse(PrimeHelper.shouldShowPrimePromo(activity, false));
    }
}
