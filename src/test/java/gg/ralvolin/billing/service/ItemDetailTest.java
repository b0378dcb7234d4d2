/*
 * Walks the older purchase path inside PurchaseActivity with a signed-in player: the item-detail
 * screen and its three panels, the older purchase screen, and each payment method reached from it.
 * Each test checks what the path leaves on the backend and in the activity's result. Every test
 * starts from a new PaymentBackend and a signed-in service, and clears the static game map
 * afterwards. The helpers build on each other: purchaseScreen reaches the details fragment, open
 * replaces the main layout with a given fragment on a named back stack, and olderPurchaseScreen
 * places the older screen on top and lets the button's repeat window pass. The purchase field
 * keeps the controller so a test can pause and resume the activity.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.adyen.checkout.dropin.DropIn;
import com.braintreepayments.api.BraintreeBrowserSwitchActivity;
import com.braintreepayments.cardform.view.CardForm;
import com.adyen.checkout.dropin.service.CallResult;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.vending.billing.IInAppBillingService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PaymentBackend;

/**
 * The older purchase path, opened as a caller would open it inside PurchaseActivity: the item-detail
 * screen, the older purchase screen, and the payment providers behind it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAccountService.class, ShadowBrowserPage.class})
public class ItemDetailTest {
    private static final String GAME = "com.example.game";
    private PaymentBackend backend;
    private Game game;
    private IInAppBillingService service;
    private ActivityController<PurchaseActivity> purchase;

    @Before
    public void signedInPlayer() throws Exception {
        backend = StandIn.start();
        service = StandIn.signedIn(backend, GAME);
        game = BillingService.games.get(GAME);
    }

    @After
    public void stop() {
        backend.stop();
        BillingService.games.clear();
    }

    /** The purchase screen with the item's nowBux details fetched, as the newer path fetches them. */
    private PurchaseActivity purchaseScreen() throws Exception {
        // The PendingIntent's saved intent becomes the activity's own intent, so the screen starts
        // exactly as the buy intent would start it.
        Intent buy = shadowOf((PendingIntent) service.getBuyIntent(3, GAME, "gems_100", "inapp", "payload-old")
                .getParcelable("BUY_INTENT")).getSavedIntent();
        purchase = Robolectric.buildActivity(PurchaseActivity.class, buy).setup();
        PurchaseActivity activity = StandIn.shown(purchase.get());
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseFragment);
        // Choosing the method and clicking purchase moves from PurchaseFragment to the details
        // fragment, whose arguments carry the payment-details string that the later screens are
        // built from.
        StandIn.choose(activity, "nowBux");
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof NowbuxPaymentsDetailFragment);
        return activity;
    }

    private static void open(PurchaseActivity activity, Fragment fragment) throws InterruptedException {
        // The fragment replaces R.id.mainLayout and is added under PurchaseActivity's back-stack
        // id. The wait ends only once the fragment is on screen and has its view, so findViewById
        // can find its widgets.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragment)
                .addToBackStack(PurchaseActivity.INITIAL_PURCHASE_NOWBUX_FRAGMENT_BACKSTACK_ID).commit();
        StandIn.await(() -> StandIn.screen(activity) == fragment && fragment.getView() != null);
    }

    private static void openItemDetail(PurchaseActivity activity, String paymentDetails, Constants.LOGINTYPE loginType)
            throws InterruptedException {
        // Only the login type varies between calls; the game, SKU and payload match the buy intent
        // made in purchaseScreen.
        open(activity, IapItemDetailFragment.newInstance(GAME, loginType.name(), paymentDetails, "gems_100", "payload-old", false));
    }

    private static String paymentDetails(PurchaseActivity activity) {
        // Reads the arguments of whatever screen is current, so it must be called while the
        // details fragment is showing.
        return StandIn.screen(activity).requireArguments().getString("paymentDetails");
    }

    @Test
    public void theItemDetailScreenAsksToSignInOrBuysWithEnoughNowbux() throws Exception {
        // With 500 set and the item costing 99, the NOWGG panel takes the sufficient branch, and
        // 500 − 99 leaves the 401 checked at the end.
        backend.setNowbux(game.token, 500);
        PurchaseActivity activity = purchaseScreen();
        String details = paymentDetails(activity);

        // A guest login shows the not-signed-in panel, whose button starts AuthenticatorActivity;
        // the other panels are hidden, and their buttons with them.
        openItemDetail(activity, details, Constants.LOGINTYPE.GUEST);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotLoggedIn).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonBuySufficient).isShown()); // each panel holds its own buy button
        assertFalse(activity.findViewById(R.id.buttonBuyInsufficient).isShown());
        activity.findViewById(R.id.buttonBuyNotLoggedIn).performClick();
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), signIn.getComponent().getClassName());

        // Opened again on the same details with the NOWGG login type, the sufficient panel shows,
        // and its button completes the order without another screen.
        openItemDetail(activity, details, Constants.LOGINTYPE.NOWGG);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSufficientBalance).getVisibility());
        assertFalse(activity.findViewById(R.id.buttonBuyNotLoggedIn).isShown());
        activity.findViewById(R.id.buttonBuySufficient).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseSuccessfulFragment);
        assertEquals(401, backend.nowbuxOf(game.token)); // 99 nowBux: this screen applies no offer
    }

    @Test
    public void tooFewNowbuxLeadToTheOlderPurchaseScreenWhereTheBalanceTopsThemUp() throws Exception {
        // 10 is below the 99 price, so the insufficient panel shows; the balance of 50 is what the
        // top-up draws on.
        backend.setNowbux(game.token, 10);
        backend.setBalance(game.token, 50);
        PurchaseActivity activity = purchaseScreen();
        openItemDetail(activity, paymentDetails(activity), Constants.LOGINTYPE.NOWGG);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llInsufficientBalance).getVisibility());

        activity.findViewById(R.id.buttonBuyInsufficient).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseNowbuxFragment);
        StandIn.choose(activity, "Balance");
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        // The top-up order's number starts with "nb", and the count ends at exactly 99. The result
        // is still OK even though the item was not bought, as the result data and the empty
        // signature show.
        assertTrue(activity.orderNo.startsWith("nb"));
        assertEquals(99, backend.nowbuxOf(game.token));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent(); // nowBux bought, not the item
        assertFalse(result.getStringExtra("INAPP_PURCHASE_DATA").contains("gems_100"));
        assertEquals("", result.getStringExtra("INAPP_DATA_SIGNATURE"));
    }

    /** The older purchase screen opened for the item itself, as a caller opens it. */
    private PurchaseActivity olderPurchaseScreen() throws Exception {
        PurchaseActivity activity = purchaseScreen();
        open(activity, PurchaseNowbuxFragment.newInstance(GAME, paymentDetails(activity), false));
        // a while after the last tap on the purchase button, which a second tap soon after would repeat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void theAgreementEnablesTheOlderScreensButtonsAndTheCardGoesToHostedCheckout() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        // Choosing a method leaves the purchase button disabled until the agreement area,
        // R.id.constraint_layout, is clicked.
        StandIn.choose(activity, "Card");
        View purchase = activity.findViewById(R.id.btn_purchase);
        assertFalse(purchase.isEnabled());
        assertFalse(activity.findViewById(R.id.btn_confirm).isShown()); // the Bitpay prompt's, hidden
        activity.findViewById(R.id.constraint_layout).performClick();
        assertTrue(purchase.isEnabled());

        purchase.performClick();
        // on mobile, the older screen hands the checkout page to the player's frontend, and waits
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseStateFragment);
        // StandIn.startedService returns the intent sent to that service; its paymentUrl extra
        // must point at the backend's checkout page, and this order lacks the top-up prefix.
        Intent frontend = StandIn.startedService("gg.ralvolin.player.service.InfoTransmitter");
        assertTrue(frontend.getStringExtra("paymentUrl").startsWith(backend.url() + "/checkout#"));
        assertFalse(activity.orderNo.startsWith("nb"));
    }

    @Test
    public void rapydsPageOpensInTheWebViewAndItsResultIsCheckedWithTheBackend() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        StandIn.choose(activity, "Rapyd");
        activity.findViewById(R.id.constraint_layout).performClick();
        activity.findViewById(R.id.btn_purchase).performClick();
        // The page is started for a result, so the test polls the activity's pending for-result
        // starts rather than the application's started activities.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.RAPYD_PURCHASE_REQUEST_CODE, page.requestCode);
        // No FLAG_ACTIVITY_NEW_TASK, because a launch into a new task would not deliver its result
        // back to this activity.
        assertEquals(0, page.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(backend.url() + "/pay/" + activity.orderNo, page.intent.getStringExtra("url"));

        // closed on the payment page: cancelled
        WebViewActivity early = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        early.findViewById(R.id.wv_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());

        // the page took the payment and led on; closed then: OK
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup();
        WebViewActivity web = controller.get();
        assertEquals("Rapyd", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // ShadowBrowserPage, registered in the class's Config, exposes the WebViewClient, so the
        // test can report a finished page without loading one.
        ShadowBrowserPage browser = Shadow.extract(web.findViewById(R.id.wv_webview));
        // The order is marked paid before the done page is reported, so the backend already holds
        // the payment when the result is checked.
        backend.markPaid(activity.orderNo);
        browser.getWebViewClient().onPageFinished(web.findViewById(R.id.wv_webview), backend.url() + "/pay/" + activity.orderNo + "/done");
        web.findViewById(R.id.wv_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Delivering RESULT_OK under the page's request code makes the purchase screen check the
        // order; it then shows the result screen, finishes and returns code 0.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        StandIn.await(activity::isFinishing);
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }

    /** The card form of the older screen's Braintree card method, with its Braintree session. */
    private CardForm cardForm(PurchaseActivity activity) throws Exception {
        StandIn.choose(activity, "Debit card");
        activity.findViewById(R.id.constraint_layout).performClick();
        activity.findViewById(R.id.btn_purchase).performClick();
        // The wait also needs mBraintreeFragment to be set, so the session exists before the form
        // is filled.
        StandIn.await(() -> StandIn.screen(activity) instanceof CreditCardFragment && activity.mBraintreeFragment != null);
        return activity.findViewById(R.id.card_form);
    }

    /** The card form filled in; its purchase button, which is enabled once the card is valid. */
    private static View fill(PurchaseActivity activity, CardForm form, String number) {
        form.getCardEditText().setText(number);
        // The expiry is always December of a later year: if Year.now() % 100 is 30, the text is
        // "1232".
        form.getExpirationDateEditText().setText("12" + (java.time.Year.now().getValue() % 100 + 2));
        form.getCvvEditText().setText("123");
        return activity.findViewById(R.id.btn_purchase);
    }

    private static void pay(PurchaseActivity activity, CardForm form, String number) {
        View purchase = fill(activity, form, number);
        assertTrue(purchase.isEnabled());
        purchase.performClick();
    }

    @Test
    public void aCardIsTokenisedThroughBraintreeAndItsNoncePaysTheOrder() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        CardForm form = cardForm(activity);
        assertFalse(fill(activity, form, "4111111111111112").isEnabled()); // it fails the check digit

        backend.markPaid(activity.orderNo); // the card's payment goes through
        pay(activity, form, "4111111111111111");
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        // Success is read from the latest toast rather than from a result intent.
        assertEquals(activity.getString(R.string.Purchase_Successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeclinedCardEndsThePurchaseWithAnInternalError() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        // Nothing is marked paid here, and the activity finishes with INTERNAL_ERROR's code in its
        // result.
        pay(activity, cardForm(activity), "5555555555554444");
        StandIn.await(activity::isFinishing);
        assertEquals(ErrorCode.INTERNAL_ERROR.getErrorCode(), shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }

    @Test
    public void payPalApprovesTheOrderInTheBrowserAndItsNoncePaysIt() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // An activity with a browsable http VIEW filter lets the approval page's VIEW intent
        // resolve to an app on the device.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browserApp); // the device's browser, a host
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browserApp, web);
        StandIn.choose(activity, "PayPal");
        activity.findViewById(R.id.constraint_layout).performClick();
        activity.findViewById(R.id.btn_purchase).performClick();
        // once the configuration arrives, PayPal's approval page opens in the browser
        Intent[] browser = new Intent[1];
        // Started activities are drained one per poll until a VIEW intent appears, and any others
        // started along the way are skipped; the array keeps the match across lambda calls.
        StandIn.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) browser[0] = next;
            return browser[0] != null;
        });
        assertTrue(browser[0].getDataString().startsWith(backend.url() + "/braintree/checkout"));

        // the shopper approves; the page sends the browser back to the app, which then resumes
        HttpURLConnection page = (HttpURLConnection) new URL(browser[0].getDataString()).openConnection();
        // Redirects are not followed, so the Location header, which points back into the app, can
        // be read and its scheme checked.
        page.setInstanceFollowRedirects(false);
        Uri back = Uri.parse(page.getHeaderField("Location"));
        assertEquals("gg.ralvolin.billing.service.braintree", back.getScheme());
        backend.markPaid(activity.orderNo);
        // The browser-switch activity receives the return URI, and pausing and resuming the
        // purchase screen then lets it pick up the result.
        Robolectric.buildActivity(BraintreeBrowserSwitchActivity.class, new Intent(Intent.ACTION_VIEW, back)).setup();
        purchase.pause().resume();
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        StandIn.await(activity::isFinishing);
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }

    @Test
    public void bitpaysResultShowsTheBitpayScreen() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        // Keeping the order number from before the tap lets the test wait until the prompt's
        // confirm has created a new order.
        String before = activity.orderNo;
        StandIn.choose(activity, "Bitpay");
        activity.findViewById(R.id.constraint_layout).performClick();
        activity.findViewById(R.id.btn_purchase).performClick();
        assertTrue(activity.findViewById(R.id.btn_confirm).isShown()); // the prompt before Bitpay's order
        activity.findViewById(R.id.btn_confirm).performClick();
        assertFalse(activity.findViewById(R.id.bitpay_prompt_dialog).isShown());
        StandIn.await(() -> !activity.orderNo.equals(before)); // its order is created
        // The result is delivered by calling onActivityResult directly with that method's request
        // code, after which the result screen shows the hint text.
        activity.onActivityResult(PurchaseActivity.BITPAY_PURCHASE_REQUEST_CODE, Activity.RESULT_OK, null);
        StandIn.await(() -> StandIn.screen(activity) instanceof PurchaseResultFragment);
        assertEquals(activity.getString(R.string.bitpay_hint), ((TextView) activity.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void theDropInServiceAnswersTheDropInFromTheBackendAndItsOutcomeReachesTheGame() throws Exception {
        PurchaseActivity activity = olderPurchaseScreen();
        String before = activity.orderNo;
        StandIn.choose(activity, "Cards"); // Adyen's: the older screen creates its order, then opens the drop-in
        activity.findViewById(R.id.constraint_layout).performClick();
        activity.findViewById(R.id.btn_purchase).performClick();
        StandIn.await(() -> !activity.orderNo.equals(before));
        // The new order number is also stored in the static BillingService.currentOrderNo; the
        // separately started drop-in service refers to the same order, since its step URL below
        // ends in this number.
        assertEquals(activity.orderNo, BillingService.currentOrderNo);

        // the drop-in hands the shopper's card to the service, as it does from its own thread
        BSDropInService dropInService = Robolectric.setupService(BSDropInService.class);
        JSONObject card = new JSONObject().put("paymentMethod", new JSONObject().put("type", "scheme"));
        // Three calls trace the order's states: unpaid gives ERROR, a step asked for by the
        // backend gives ACTION with a URL ending at the order's page, and once paid the details
        // call gives FINISHED with "Authorised".
        assertEquals(CallResult.ResultType.ERROR, dropInService.makePaymentsCall(card).getType()); // unpaid
        backend.askStep(activity.orderNo);
        CallResult step = dropInService.makePaymentsCall(card);
        assertEquals(CallResult.ResultType.ACTION, step.getType());
        assertTrue(step.getContent(), new JSONObject(step.getContent()).getString("url").endsWith("/pay/" + activity.orderNo));
        backend.markPaid(activity.orderNo);
        CallResult done = dropInService.makeDetailsCall(new JSONObject().put("details", new JSONObject()));
        assertEquals(CallResult.ResultType.FINISHED, done.getType());
        assertEquals("Authorised", done.getContent());

        // the drop-in's result comes back to the purchase screen, which asks the backend
        activity.onNewIntent(new Intent(activity, PurchaseActivity.class).putExtra(DropIn.RESULT_KEY, done.getContent()));
        StandIn.await(activity::isFinishing);
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", -1));
    }
}
