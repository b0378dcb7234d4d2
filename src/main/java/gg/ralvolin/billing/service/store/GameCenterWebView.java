/*
 * A WebView with only the constructor that layout inflation calls, so it can be named in XML but
 * needs an AttributeSet when built in code.
 */
package gg.ralvolin.billing.service.store;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The store page's web view, as activity_store inflates it. */
public class GameCenterWebView extends WebView {
    public GameCenterWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
