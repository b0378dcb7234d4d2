/*
 * Gives WebView a page load under Robolectric by fetching the URL over real HTTP on a background
 * thread. It then reports the outcome to the view's client on the main looper after 100 ms of
 * looper time: onReceivedError first when the fetch failed or the static offline flag was set,
 * then onPageFinished in every case. Progress stays at 0 until that moment and then becomes 100.
 * Every script passed to evaluateJavascript is recorded in call order, so tests can assert on what
 * the app told the page.
 */
package gg.ralvolin.billing.service;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser engine's part, which Robolectric's WebView leaves out: a page is fetched over HTTP
 * and its client told that it finished, or failed when the device is offline or the server
 * refuses it; the scripts the app runs in the page are kept in order. No JavaScript runs.
 */
@Implements(WebView.class)
public class ShadowBrowserPage extends ShadowWebView {
    /** the device has no network */
    public static volatile boolean offline;
    /**
     * Copy-on-write, so a test can iterate or clear the log while scripts are still being
     * appended.
     */
    public final List<String> scripts = new CopyOnWriteArrayList<>();
    /**
     * Written by the delivered main-looper task and read by getProgress, so it is volatile; each
     * loadUrl resets it to 0.
     */
    private volatile int progress;
    @RealObject private WebView page;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // The parent shadow records the URL, which keeps getLastLoadedUrl working for tests.
        super.loadUrl(url);
        progress = 0;
        // The handler is bound to the main looper, so the client callbacks run only when a test
        // advances that looper, for example through StandIn.await.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean loaded = false;
            try {
                if (!offline) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        // The whole body is read, so a connection that breaks partway through
                        // counts as a failure, not a load.
                        in.readAllBytes();
                        loaded = true;
                    }
                }
            } catch (IOException e) {
                loaded = false;
            }
            boolean finished = loaded;
            main.postDelayed(() -> {
                progress = 100;
                // The error is always delivered before onPageFinished, so a client that reacts to
                // both sees the failure first.
                if (!finished) {
                    getWebViewClient().onReceivedError(page, request(url), error());
                }
                getWebViewClient().onPageFinished(page, url);
            }, 100); // the page's own time to render

        }).start();
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(script);
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return -2; } // ERROR_HOST_LOOKUP
            @Override public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        };
    }
}
