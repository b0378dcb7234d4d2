/*
 * Holds typed references to the views of the fragment_purchase_states layout so callers can reach
 * them without repeated lookups. An instance comes from one of the two inflate methods or from
 * bind on an already inflated view. Both inflate paths end in bind, which looks up every required
 * child by id and only then calls the private constructor. The object is fixed once built: each
 * field is final and set once, so a binding stays tied to the one view tree it came from. A
 * missing child, or a root that is not a FrameLayout, makes construction fail instead of yielding
 * a partly filled binding.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import gg.ralvolin.billing.service.R;

/**
 * Exposes each required view of the layout as a public final field, and the root through getRoot
 * as ViewBinding requires.
 */
@SuppressWarnings("EqualsOrHashCode")
public final class FragmentPurchaseStatesBinding implements ViewBinding {
    /**
     * The inflated root. It stays private and is reached through getRoot, which returns it typed
     * as FrameLayout rather than as a plain View.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView btnCheck;

    /**
     * Six Guideline references start here. They are bound like every other field, so removing any
     * of them from the layout makes bind throw even if no caller reads the field.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final Guideline guideline2;

    @NonNull
    public final Guideline guideline3;

    @NonNull
    public final Guideline guideline4;

    @NonNull
    public final Guideline guideline5;

    @NonNull
    public final Guideline guideline6;

    @NonNull
    public final TextView helpTips;

    @NonNull
    public final ImageView ivBackIcon;

    @NonNull
    public final ImageView ivNowbuxCoin;

    /**
     * Bound as a plain View, as is view3, so any view class carrying this id is accepted.
     */
    @NonNull
    public final View line;

    @NonNull
    public final TextView paymentPen;

    /**
     * The layout holds two progress views of different types: this Material
     * CircularProgressIndicator and the platform ProgressBar in progressIndicator below. Each id
     * must resolve to its own type.
     */
    @NonNull
    public final CircularProgressIndicator progressBar;

    @NonNull
    public final ProgressBar progressIndicator;

    @NonNull
    public final CardView skuIconContainer;

    @NonNull
    public final TextView supportCopy;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView textViewTitle;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView tvChecking;

    @NonNull
    public final TextView tvInProgress;

    @NonNull
    public final TextView tvNowbuxValue;

    @NonNull
    public final View view3;

    /**
     * Only reached from bind, after every argument has been checked for null, so the NonNull
     * annotations hold for every instance.
     */
    private FragmentPurchaseStatesBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCheck,
            @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
            @NonNull Guideline guideline4, @NonNull Guideline guideline5, @NonNull Guideline guideline6,
            @NonNull TextView helpTips, @NonNull ImageView ivBackIcon, @NonNull ImageView ivNowbuxCoin,
            @NonNull View line, @NonNull TextView paymentPen, @NonNull CircularProgressIndicator progressBar,
            @NonNull ProgressBar progressIndicator, @NonNull CardView skuIconContainer, @NonNull TextView supportCopy,
            @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textViewTitle,
            @NonNull TextView time, @NonNull TextView tvChecking, @NonNull TextView tvInProgress,
            @NonNull TextView tvNowbuxValue, @NonNull View view3) {
        this.rootView = rootView;
        this.btnCheck = btnCheck;
        this.guideline = guideline;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.guideline4 = guideline4;
        this.guideline5 = guideline5;
        this.guideline6 = guideline6;
        this.helpTips = helpTips;
        this.ivBackIcon = ivBackIcon;
        this.ivNowbuxCoin = ivNowbuxCoin;
        this.line = line;
        this.paymentPen = paymentPen;
        this.progressBar = progressBar;
        this.progressIndicator = progressIndicator;
        this.skuIconContainer = skuIconContainer;
        this.supportCopy = supportCopy;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textViewTitle = textViewTitle;
        this.time = time;
        this.tvChecking = tvChecking;
        this.tvInProgress = tvInProgress;
        this.tvNowbuxValue = tvNowbuxValue;
        this.view3 = view3;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPurchaseStatesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root is attached nowhere and gets no layout params from
        // a container; the caller must add it to a parent itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPurchaseStatesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent lets the inflater build the root's layout params from the parent's type,
        // while false keeps the root detached. Attaching is done by hand below so that bind still
        // receives the layout's own root; with true, inflate would return the parent instead.
        View root = inflater.inflate(R.layout.fragment_purchase_states, parent, false);
        // A true attachToParent needs a non-null parent; with null, addView is called on null and
        // throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after attaching, so if bind throws, the root has already been added to
        // parent.
        return bind(root);
    }

    @NonNull
    public static FragmentPurchaseStatesBinding bind(@NonNull View rootView) {
        // A missing child breaks out of the block with its id kept for the error message.
        int id;
        // Each step sets id before its lookup, so when a lookup returns null and the block is
        // left, id names the first missing view in the order below. Example: if btn_check is found
        // but guideline is absent, the break at the guideline check leaves id equal to
        // R.id.guideline, and guideline2 onward are never searched.
        missingId: {
            id = R.id.btn_check;
            // findChildViewById searches the views under rootView, not rootView itself. Its result
            // is cast to the declared local type, so a child with this id but another class throws
            // ClassCastException here rather than breaking out.
            TextView btnCheck = ViewBindings.findChildViewById(rootView, id);
            if (btnCheck == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.guideline2;
            Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
            if (guideline2 == null) {
                break missingId;
            }

            id = R.id.guideline3;
            Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
            if (guideline3 == null) {
                break missingId;
            }

            id = R.id.guideline4;
            Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
            if (guideline4 == null) {
                break missingId;
            }

            id = R.id.guideline5;
            Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
            if (guideline5 == null) {
                break missingId;
            }

            id = R.id.guideline6;
            Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
            if (guideline6 == null) {
                break missingId;
            }

            id = R.id.help_tips;
            TextView helpTips = ViewBindings.findChildViewById(rootView, id);
            if (helpTips == null) {
                break missingId;
            }

            id = R.id.ivBackIcon;
            ImageView ivBackIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivBackIcon == null) {
                break missingId;
            }

            id = R.id.iv_nowbux_coin;
            ImageView ivNowbuxCoin = ViewBindings.findChildViewById(rootView, id);
            if (ivNowbuxCoin == null) {
                break missingId;
            }

            id = R.id.line;
            View line = ViewBindings.findChildViewById(rootView, id);
            if (line == null) {
                break missingId;
            }

            id = R.id.payment_pen;
            TextView paymentPen = ViewBindings.findChildViewById(rootView, id);
            if (paymentPen == null) {
                break missingId;
            }

            id = R.id.progressBar;
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.progress_indicator;
            ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
            if (progressIndicator == null) {
                break missingId;
            }

            id = R.id.sku_icon_container;
            CardView skuIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (skuIconContainer == null) {
                break missingId;
            }

            id = R.id.support_copy;
            TextView supportCopy = ViewBindings.findChildViewById(rootView, id);
            if (supportCopy == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.textView3;
            TextView textView3 = ViewBindings.findChildViewById(rootView, id);
            if (textView3 == null) {
                break missingId;
            }

            id = R.id.textViewTitle;
            TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewTitle == null) {
                break missingId;
            }

            id = R.id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.tv_checking;
            TextView tvChecking = ViewBindings.findChildViewById(rootView, id);
            if (tvChecking == null) {
                break missingId;
            }

            id = R.id.tv_in_progress;
            TextView tvInProgress = ViewBindings.findChildViewById(rootView, id);
            if (tvInProgress == null) {
                break missingId;
            }

            id = R.id.tv_nowbux_value;
            TextView tvNowbuxValue = ViewBindings.findChildViewById(rootView, id);
            if (tvNowbuxValue == null) {
                break missingId;
            }

            id = R.id.view3;
            View view3 = ViewBindings.findChildViewById(rootView, id);
            if (view3 == null) {
                break missingId;
            }

            // Reached only when all twenty-four lookups succeeded. The cast requires the layout's
            // root to be a FrameLayout; any other root type throws ClassCastException instead of
            // the missing-view error.
            return new FragmentPurchaseStatesBinding((FrameLayout) rootView, btnCheck, guideline, guideline2,
                    guideline3, guideline4, guideline5, guideline6, helpTips, ivBackIcon, ivNowbuxCoin, line,
                    paymentPen, progressBar, progressIndicator, skuIconContainer, supportCopy, textView2, textView3,
                    textViewTitle, time, tvChecking, tvInProgress, tvNowbuxValue, view3);
        }
        // Only reached through a break. getResourceName turns the numeric id into its full
        // resource name, so the message names the view instead of a bare integer. For an id
        // unknown to these resources it throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means a caller never receives a binding with an unset field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
