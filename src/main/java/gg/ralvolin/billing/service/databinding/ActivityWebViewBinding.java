/*
 * Wraps the inflated web-view activity layout, a LinearLayout root holding a title text view, a
 * back control, a close text view and a WebView, and exposes each child as a final field. Both
 * inflate overloads end in bind, which is also callable on an already inflated root. bind looks up
 * the four children by id and either builds the binding or throws, naming the first view it could
 * not find.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.view.DrawableTextView;

public final class ActivityWebViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final DrawableTextView wvBack;

    @NonNull
    public final TextView wvClose;

    @NonNull
    public final WebView wvWebview;

    private ActivityWebViewBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvTitle,
            @NonNull DrawableTextView wvBack,
            @NonNull TextView wvClose,
            @NonNull WebView wvWebview
    ) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.wvBack = wvBack;
        this.wvClose = wvClose;
        this.wvWebview = wvWebview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_ attributes from XML are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing attachToRoot false makes the call return the layout's own root rather than the
        // parent, which is what bind needs. Attaching is then done by hand, and that step requires
        // a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_web_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebViewBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // A break out of this block skips the constructor and falls through to the error path with
        // id still holding the failed lookup. For example, if tv_title is found but wv_back is
        // not, the message names wv_back.
        missingId:
        {
            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.wv_back;
            DrawableTextView wvBack = ViewBindings.findChildViewById(rootView, id);
            if (wvBack == null) {
                break missingId;
            }

            id = R.id.wv_close;
            TextView wvClose = ViewBindings.findChildViewById(rootView, id);
            if (wvClose == null) {
                break missingId;
            }

            id = R.id.wv_webview;
            WebView wvWebview = ViewBindings.findChildViewById(rootView, id);
            if (wvWebview == null) {
                break missingId;
            }

            // The cast requires the passed root to be a LinearLayout; any other type throws a
            // ClassCastException.
            return new ActivityWebViewBinding((LinearLayout) rootView, tvTitle, wvBack, wvClose,
                    wvWebview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
