package gg.ralvolin.billing.service;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric's stand-in for the host's start-up: it runs what FirebaseInitProvider does before
 * the app (Robolectric creates no content providers), then the app's own onCreate. Robolectric
 * picks it by its name for ApplicationSDK.
 */
public class TestApplicationSDK extends ApplicationSDK {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
