/*
 * Handles the store web view's browser-level requests for StoreActivity: fullscreen video, camera
 * access for page content, file pickers and popup windows. Fullscreen works as a pair of calls:
 * onShowCustomView saves the window's system UI flags and requested orientation, then lays the
 * video view over the decor view, and onHideCustomView restores both values and removes the view.
 * Camera requests are granted at once if the permission is already held. Otherwise one-shot
 * callbacks are handed to the activity and its permission launcher is started. File choosers
 * report back through the activity's upload callback, and popup navigations leave the app as
 * external view intents.
 */
package gg.ralvolin.billing.service.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

class StoreWebChromeClient extends WebChromeClient {

    /**
     * Lays content out behind the status and navigation bars and hides both. IMMERSIVE keeps them
     * hidden until the user swipes them back.
     */
    private static final int FULLSCREEN_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE;

    private final StoreActivity activity;
    /**
     * These four fields are only meaningful while a custom view is shown. They are filled by
     * onShowCustomView and read by onHideCustomView.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    private int originalOrientation;
    private int originalSystemUiVisibility;

    StoreWebChromeClient(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (activity.getApplicationContext() == null) {
            // Returning null means no poster is shown.
            return null;
        }
        return BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),
                2130837573);
    }

    @Override
    public void onHideCustomView() {
        // Restores the values saved in onShowCustomView before removing the view.
        activity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        if (customView != null) {
            ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
            customView = null;
        }
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // If a view is already shown, the current one is torn down and the new one is rejected by
        // calling its callback at once.
        if (customView != null) {
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        // The current flags and orientation are captured before anything changes, so hiding can
        // restore them.
        originalSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();
        customViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(customView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        activity.getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_UI_FLAGS);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (request == null) {
            return;
        }
        List<String> requestedResources = Arrays.asList(request.getResources());
        // Any request that includes video capture is granted every resource it asked for, such as
        // camera together with microphone. Requests without video capture are denied.
        if (requestedResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            handleCameraRequest(request);
        } else {
            request.deny();
        }
    }

    private void handleCameraRequest(PermissionRequest request) {
        Log.d("StoreActivity", "handleCameraRequest: video capture");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            request.grant(request.getResources());
            return;
        }
        // Each callback clears itself after it fires, so a later permission result does not act on
        // this stale request.
        activity.setOnCameraPermissionGranted(() -> {
            request.grant(request.getResources());
            activity.setOnCameraPermissionGranted(null);
        });
        activity.setOnCameraPermissionDenied(() -> {
            request.deny();
            activity.setOnCameraPermissionDenied(null);
        });
        activity.getRequestPermissionLauncher().launch(Manifest.permission.CAMERA);
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        ValueCallback<Uri[]> existingCallback = activity.getUploadMessage();
        // Only one chooser can be pending. The previous callback receives null, which tells the
        // WebView that chooser was cancelled.
        if (existingCallback != null) {
            existingCallback.onReceiveValue(null);
        }
        activity.setUploadMessage(filePathCallback);
        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(intent, activity.getFileChooserRequestCode());
        } catch (Exception e) {
            // If no activity can handle the chooser intent, the callback is dropped and false is
            // returned, so the WebView treats the chooser as not opened.
            activity.setUploadMessage(null);
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Timber.tag("StoreActivity")
                .d("onCreateWindow() called with: view = [%s], isDialog = [%s], isUserGesture = [%s], resultMsg = [%s]",
                        view, isDialog,
                        isUserGesture, resultMsg);
        Timber.tag("StoreActivity").d("view.getUrl() %s", view.getUrl());
        WebView newWebView = new WebView(view.getContext());
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Timber.tag("StoreActivity").d("shouldOverrideUrlLoading() called with: view = [%s], request = [%s]", view,
                        request.getUrl());
                // The query is rebuilt in the original parameter order. Repeated parameters keep
                // only their first value, because getQueryParameter returns only that one.
                Uri.Builder newUriBuilder = request.getUrl().buildUpon().clearQuery();
                Set<String> params = request.getUrl().getQueryParameterNames();
                for (String param : params) {
                    // The "ret" parameter is replaced with one of two fixed return addresses. The
                    // staging address is used only when the original value contains "stagingngg";
                    // a missing value or any other value gets the default address.
                    if (param.equalsIgnoreCase("ret")) {
                        String paramValue = request.getUrl().getQueryParameter(param);
                        if (paramValue == null) {
                            newUriBuilder.appendQueryParameter(param, "ngg://ralvolin.gg/bluestacksStore");
                        } else if (paramValue.contains("stagingngg")) {
                            newUriBuilder.appendQueryParameter(param, "ngg://stagingngg.net/bluestacksStore");
                        } else {
                            newUriBuilder.appendQueryParameter(param, "ngg://ralvolin.gg/bluestacksStore");
                        }
                    } else {
                        newUriBuilder.appendQueryParameter(param, request.getUrl().getQueryParameter(param));
                    }
                }
                Uri newUri = newUriBuilder.build();
                Timber.tag("StoreActivity").d("newUri : %s", newUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, newUri);
                // Returning true stops the popup WebView from loading the URL itself.
                view.getContext().startActivity(intent);
                return true;
            }
        });
        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The transport carried in resultMsg is how the WebView receives the new window. Sending
        // the message completes the handoff, and returning true confirms a window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        Timber.tag("StoreActivity").d("onCreateWindow");
        return true;

    }
}
