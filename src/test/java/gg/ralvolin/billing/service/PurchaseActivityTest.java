package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        silentBackend = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    @After
    public void closeBackend() throws IOException {
        silentBackend.close();
    }

    private ActivityController<PurchaseActivity> open(String sku) {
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
        game.skuItems.put("gems_100", item);
        BillingService.games.put(GAME, game);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                .putExtra("packageName", GAME).putExtra("sku", sku).putExtra("type", "inapp")
                .putExtra("developerPayload", "payload");
        return Robolectric.buildActivity(PurchaseActivity.class, intent).setup();
    }

    @Test
    public void knownSkuInflatesTheScreenAndWaitsForTheBackend() {
        PurchaseActivity activity = open("gems_100").get();
        assertNotNull(activity.findViewById(R.id.mainLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_overlay).getVisibility());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void unknownSkuEndsWithResponseCode6() {
        PurchaseActivity activity = open("no_such_sku").get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(6, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }
}
