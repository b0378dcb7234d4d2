package gg.ralvolin.billing.service;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentBackend;

/**
 * The README's start: Robolectric starts the app (ApplicationSDK), a game binds the billing
 * service against the backend stand-in and signs in, the purchase screen opens as the buy intent
 * opens it, and what the screen shows is printed.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PaymentBackend backend = StandIn.start();
        StandIn.installGame("com.example.game");
        try {
            IInAppBillingService service = StandIn.bind("com.example.game");
            service.isBillingSupported(3, "com.example.game", "1001", "player-7");
            Game game = BillingService.games.get("com.example.game");
            StandIn.await(() -> game.loginType == Constants.LOGINTYPE.GUEST);
            service.getSkuDetails(3, "com.example.game", "inapp", null);

            Intent buy = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class)
                    .putExtra("packageName", "com.example.game").putExtra("sku", "gems_100")
                    .putExtra("type", "inapp").putExtra("developerPayload", "start");
            PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
            StandIn.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) != null);
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
