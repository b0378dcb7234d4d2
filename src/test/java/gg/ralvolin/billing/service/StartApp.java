/*
 * A manual entry point that runs as a test. It starts the backend, resolves the app's own launcher
 * activity through the package manager, runs it through setup, and waits until the store's web
 * view is visible. It then prints the loaded URL and each recorded script. The backend is stopped
 * in finally even when the wait times out.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import standin.PaymentBackend;

/**
 * The README's start: Robolectric starts the app (ApplicationSDK), the launcher opens its
 * activity, the store, against the stand-in, and once the store page has loaded the page's
 * address and the scripts the app ran in it are printed.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBrowserPage.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PaymentBackend backend = StandIn.start();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher class is loaded by name, so this works with whichever activity the
            // manifest marks for launch.
            Activity store = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            View page = store.findViewById(R.id.app_center_view);
            StandIn.await(() -> page.getVisibility() == View.VISIBLE);
            // Shadow.extract returns the ShadowBrowserPage registered in @Config, which holds the
            // load URL and the script log.
            ShadowBrowserPage browser = Shadow.extract(page);
            System.out.println("== " + store.getClass().getSimpleName() + ": " + browser.getLastLoadedUrl() + " ==");
            browser.scripts.forEach(System.out::println);
        } finally {
            backend.stop();
        }
    }
}
