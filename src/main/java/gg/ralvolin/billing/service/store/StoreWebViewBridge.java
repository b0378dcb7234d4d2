/*
 * Calls JavaScript functions on the store page. Each method builds a one-line script with its
 * arguments embedded as escaped single-quoted literals (numbers are embedded bare) and runs it
 * through evaluateJavascript on the main thread. Only requestRelevantPackages gets a value back,
 * through its callback.
 */
package gg.ralvolin.billing.service.store;

import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

class StoreWebViewBridge {

    private final StoreActivity activity;
    private final WebView webView;

    StoreWebViewBridge(StoreActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    void setInstallationState(String packageName, String state) {
        evaluate("setFleInstallationState('" + escape(packageName) + "','" + escape(state) + "');");
    }

    void setDownloadProgress(int progress, String packageName, double fraction) {
        // progress is embedded as a bare number, while fraction is passed quoted, so the page
        // receives text such as '0.5'.
        evaluate("setFleDownloadProgress(" + progress + ", '" + escape(packageName) + "', '" + fraction + "')");
    }

    void navigateToPath(String path) {
        evaluate("navigateToPath('" + escape(path) + "');");
    }

    void startInstallAfterRedirection(String packageName) {
        evaluate("startInstallAfterRedirection('" + escape(packageName) + "');");
    }

    void notifyResume(String uuid) {
        evaluate("onResume('" + escape(uuid) + "');");
    }

    void requestRelevantPackages(ValueCallback<String> callback) {
        evaluate("getRelevantPackages();", callback);
    }

    void setNowggRefreshToken(String token, String uuid) {
        evaluate("setNowggRefreshToken('" + escape(token) + "','" + escape(uuid) + "');");
    }

    private void evaluate(String script) {
        runOnUiThread(() -> webView.evaluateJavascript(script, null));
    }

    private void evaluate(String script, ValueCallback<String> callback) {
        runOnUiThread(() -> webView.evaluateJavascript(script, callback));
    }

    private void runOnUiThread(Runnable runnable) {
        // The WebView must be used from the main thread. Running inline when already on it keeps
        // the scripts in call order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    // Escapes backslashes and single quotes for use inside a single-quoted JS string literal.
    private String escape(String value) {
        // Null becomes "", so the script receives an empty literal ''.
        if (value == null) {
            return "";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
