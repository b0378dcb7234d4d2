/*
 * Checks that SubscriptionPeriod.fromString turns ISO-8601 codes into labels read from resources,
 * under a plain Application so that the app's own start-up does not run.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import gg.ralvolin.billing.service.constants.SubscriptionPeriod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A SKU's ISO-8601 period becomes the label the purchase screen shows, from the app's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionPeriodTest {
    @Test
    public void periodCodeGivesItsLabel() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("/month", SubscriptionPeriod.fromString("P1M").getLabel(app));
        // The T makes PT5M five minutes, distinct from P1M, which is one month.
        assertEquals("/5 minutes", SubscriptionPeriod.fromString("PT5M").getLabel(app));
        // Matching is case-sensitive: a lowercase code gives null rather than a label.
        assertNull(SubscriptionPeriod.fromString("p1m"));
    }
}
