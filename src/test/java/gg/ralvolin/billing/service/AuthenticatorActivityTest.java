/*
 * Drives the sign-in activity when an account is already on the device, and checks that it answers
 * through the ResultReceiver passed in its intent and then finishes. The account is added before
 * the activity is built. The receiver posts to the main looper, and the looper is then advanced so
 * that delayed callbacks run before anything is checked.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account sign-in screen, started by a purchase that wants an account. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {
    @Test
    public void withTheAccountAlreadyThereItAnswersWithItAndCloses() {
        Account account = new Account("player@example.com", "ralvolin.gg");
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "refresh", null);
        List<Integer> answers = new ArrayList<>();
        // Bound to a main-looper Handler, so onReceiveResult runs only when that looper is idled
        // below; it records each result code and checks the account name in each bundle.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answers.add(resultCode);
                assertEquals("player@example.com", resultData.getString(AccountManager.KEY_ACCOUNT_NAME));
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticatorActivity.class)
                .setAction("IAP_ADD_ACCOUNT").putExtra("resultReceiver", receiver);
        AuthenticatorActivity activity = Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();

        // Advancing three seconds of looper time lets delayed posts run; afterwards the list must
        // hold exactly one code, 0, so the receiver was called once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(List.of(0), answers);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
