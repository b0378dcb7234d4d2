/*
 * Checks the static state the application object sets up when it starts: the environment chosen
 * from a system property, the player and device type chosen from package-manager features, and the
 * HTTP client. The first half reads what the runner's own start left behind. The second half
 * changes the property and the features, then calls onCreate again on the same application object,
 * which overwrites those statics.
 */
package gg.ralvolin.billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.env.ProdEnvironment;
import gg.ralvolin.billing.service.env.StagingEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The app's start: environment, player type and HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationSDKTest {
    @Test
    public void startPicksEnvironmentPlayerTypeAndClient() {
        // started by Robolectric with no property and no feature: production, a phone
        assertTrue(ApplicationSDK.environment instanceof ProdEnvironment);
        assertEquals(Constants.PLAYERTYPE.MOBILE, ApplicationSDK.mPlayerType);
        assertEquals("mobile", ApplicationSDK.mDeviceType);
        assertNotNull(ApplicationSDK.client);
        assertEquals(ApplicationSDK.environment.getPaymentsEventReportingUrl(), ApplicationSDK.mPaymentsEventReportingUrl);

        // The statics are shared, so a second onCreate in the same process replaces the values
        // checked above; this block must stay after those checks.
        ApplicationSDK app = (ApplicationSDK) RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("bst.config.billing_service_env", "staging");
        // Both features are set together, and the test expects BS5 and a desktop device type from
        // this pair; it never checks either feature on its own.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.nowgg", true);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.bluestacks", true);
        app.onCreate();

        assertTrue(ApplicationSDK.environment instanceof StagingEnvironment);
        assertEquals(Constants.PLAYERTYPE.BS5, ApplicationSDK.mPlayerType);
        assertEquals("desktop", ApplicationSDK.mDeviceType);
        assertEquals(20_000, ApplicationSDK.client.connectTimeoutMillis());
    }
}
