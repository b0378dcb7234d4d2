/*
 * Forwards page events from the store web view to StoreActivity. Finished loads and load errors go
 * to the activity; page starts, SSL errors and URL overrides are only logged, and their handling
 * is left to the default WebViewClient behaviour.
 */
package gg.ralvolin.billing.service.store;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import timber.log.Timber;

class StoreWebViewClient extends WebViewClient {

    private final StoreActivity activity;

    StoreWebViewClient(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Timber.tag("StoreActivity")
                .d("onPageStarted() called with: view = [%s], url = [%s], favicon = [%s]", view, url,
                        favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.onWebViewPageFinished(view, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default handler cancels the load, so a page with an SSL error does not load.
        super.onReceivedSslError(view, handler, error);
        Timber.tag("StoreActivity")
                .d("onReceivedSslError() called with: view = [%s], handler = [%s], error = [%s]", view, handler, error);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        activity.onWebViewReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Timber.tag("StoreActivity").d("request.getUrl().getHost() %s", request.getUrl().getHost());
        // The default returns false, so the WebView loads every URL itself.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
