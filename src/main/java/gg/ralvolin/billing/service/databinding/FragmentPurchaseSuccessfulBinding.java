/*
 * Holds typed references to the views of the fragment_purchase_successful layout: two Lottie
 * animations, a button, several layout containers, text and image views, and a ViewPager2. Both
 * inflate methods inflate the layout and hand its root to bind. bind resolves each required child
 * by id in a fixed order and passes them to the private constructor only once all are found. The
 * first id that cannot be resolved is turned into a resource name and reported through a
 * NullPointerException, so a binding either has every field set or is never created.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;

import gg.ralvolin.billing.service.R;

/**
 * Implements ViewBinding by exposing the layout's root through getRoot and each required child as
 * a public final field.
 */
@SuppressWarnings("EqualsOrHashCode")
public final class FragmentPurchaseSuccessfulBinding implements ViewBinding {
    /**
     * The layout's root, typed as FrameLayout because bind casts the inflated root to that class.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * This and animationViewPurchaseSuccessful are two separate LottieAnimationView children with
     * distinct ids; each must be present for bind to succeed.
     */
    @NonNull
    public final LottieAnimationView animationView;

    @NonNull
    public final LottieAnimationView animationViewPurchaseSuccessful;

    @NonNull
    public final Button buttonContinueToPlay;

    @NonNull
    public final CardView cardViewPurchaseSuccessful;

    /**
     * Container views such as this one are bound alongside their children. Lookups search the
     * whole tree under the root, so views nested inside these containers are found by id as well.
     */
    @NonNull
    public final ConstraintLayout constraintLayoutIapItem;

    @NonNull
    public final ConstraintLayout constraintLayoutPurchaseSuccessful;

    /**
     * Declared as a TextView even though its name describes a divider; the layout must give this
     * id a TextView or the cast in bind fails.
     */
    @NonNull
    public final TextView dividerTop;

    @NonNull
    public final LinearLayout dotsLayout;

    @NonNull
    public final ImageView iconTick;

    @NonNull
    public final ImageView imageViewGameIcon;

    @NonNull
    public final ShapeableImageView imageViewItemIcon;

    @NonNull
    public final LinearLayout layoutOrderInfo;

    @NonNull
    public final LinearLayout linearLayoutGameDetail;

    @NonNull
    public final LinearLayout purchaseSuccessHeader;

    @NonNull
    public final TextView textViewGameName;

    @NonNull
    public final TextView textViewOrderId;

    @NonNull
    public final TextView textViewOrderLabel;

    @NonNull
    public final TextView textViewProductName;

    /**
     * textViewTestOrder and tvTestOrder below come from two different ids, R.id.textViewTestOrder
     * and R.id.tv_test_order, so the layout must contain both views.
     */
    @NonNull
    public final TextView textViewTestOrder;

    @NonNull
    public final TextView tvNativeCurrencyPrice;

    @NonNull
    public final TextView tvPurchaseSuccessful;

    @NonNull
    public final TextView tvTestOrder;

    /**
     * A ViewPager2 child; bind only stores the reference and does not configure it.
     */
    @NonNull
    public final ViewPager2 viewPagerRewards;

    /**
     * Private, so instances come only through bind, which has already checked every argument
     * against null.
     */
    private FragmentPurchaseSuccessfulBinding(@NonNull FrameLayout rootView,
            @NonNull LottieAnimationView animationView,
            @NonNull LottieAnimationView animationViewPurchaseSuccessful, @NonNull Button buttonContinueToPlay,
            @NonNull CardView cardViewPurchaseSuccessful, @NonNull ConstraintLayout constraintLayoutIapItem,
            @NonNull ConstraintLayout constraintLayoutPurchaseSuccessful, @NonNull TextView dividerTop,
            @NonNull LinearLayout dotsLayout, @NonNull ImageView iconTick, @NonNull ImageView imageViewGameIcon,
            @NonNull ShapeableImageView imageViewItemIcon, @NonNull LinearLayout layoutOrderInfo,
            @NonNull LinearLayout linearLayoutGameDetail, @NonNull LinearLayout purchaseSuccessHeader,
            @NonNull TextView textViewGameName, @NonNull TextView textViewOrderId, @NonNull TextView textViewOrderLabel,
            @NonNull TextView textViewProductName, @NonNull TextView textViewTestOrder,
            @NonNull TextView tvNativeCurrencyPrice, @NonNull TextView tvPurchaseSuccessful,
            @NonNull TextView tvTestOrder, @NonNull ViewPager2 viewPagerRewards) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.animationViewPurchaseSuccessful = animationViewPurchaseSuccessful;
        this.buttonContinueToPlay = buttonContinueToPlay;
        this.cardViewPurchaseSuccessful = cardViewPurchaseSuccessful;
        this.constraintLayoutIapItem = constraintLayoutIapItem;
        this.constraintLayoutPurchaseSuccessful = constraintLayoutPurchaseSuccessful;
        this.dividerTop = dividerTop;
        this.dotsLayout = dotsLayout;
        this.iconTick = iconTick;
        this.imageViewGameIcon = imageViewGameIcon;
        this.imageViewItemIcon = imageViewItemIcon;
        this.layoutOrderInfo = layoutOrderInfo;
        this.linearLayoutGameDetail = linearLayoutGameDetail;
        this.purchaseSuccessHeader = purchaseSuccessHeader;
        this.textViewGameName = textViewGameName;
        this.textViewOrderId = textViewOrderId;
        this.textViewOrderLabel = textViewOrderLabel;
        this.textViewProductName = textViewProductName;
        this.textViewTestOrder = textViewTestOrder;
        this.tvNativeCurrencyPrice = tvNativeCurrencyPrice;
        this.tvPurchaseSuccessful = tvPurchaseSuccessful;
        this.tvTestOrder = tvTestOrder;
        this.viewPagerRewards = viewPagerRewards;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPurchaseSuccessfulBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and attachToParent false, so the returned root is detached
        // and has no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPurchaseSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's root rather than
        // parent, and the parent, if given, still supplies layout params. The root is added by
        // hand below when requested, so bind always sees the layout's root.
        View root = inflater.inflate(R.layout.fragment_purchase_successful, parent, false);
        // parent must be non-null when attachToParent is true; otherwise addView is called on null
        // and throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after the root is attached, so a missing view throws only once the root is
        // already inside parent.
        return bind(root);
    }

    @NonNull
    public static FragmentPurchaseSuccessfulBinding bind(@NonNull View rootView) {
        // A missing child breaks out of the block with its id kept for the error message.
        int id;
        // id is overwritten before each lookup, so when a lookup returns null the labeled block is
        // left with id holding that view's id. Example: with animationView present and
        // animationViewPurchaseSuccessful absent, the second check breaks with id equal to
        // R.id.animationViewPurchaseSuccessful, and the remaining twenty-one ids are not looked
        // up.
        missingId: {
            id = R.id.animationView;
            // findChildViewById looks below rootView and skips rootView itself. The returned view
            // is cast to LottieAnimationView on assignment, so a different class with this id
            // throws ClassCastException, not the missing-view error.
            LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.animationViewPurchaseSuccessful;
            LottieAnimationView animationViewPurchaseSuccessful = ViewBindings.findChildViewById(rootView, id);
            if (animationViewPurchaseSuccessful == null) {
                break missingId;
            }

            id = R.id.buttonContinueToPlay;
            Button buttonContinueToPlay = ViewBindings.findChildViewById(rootView, id);
            if (buttonContinueToPlay == null) {
                break missingId;
            }

            id = R.id.cardViewPurchaseSuccessful;
            CardView cardViewPurchaseSuccessful = ViewBindings.findChildViewById(rootView, id);
            if (cardViewPurchaseSuccessful == null) {
                break missingId;
            }

            id = R.id.constraintLayoutIapItem;
            ConstraintLayout constraintLayoutIapItem = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutIapItem == null) {
                break missingId;
            }

            id = R.id.constraintLayoutPurchaseSuccessful;
            ConstraintLayout constraintLayoutPurchaseSuccessful = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutPurchaseSuccessful == null) {
                break missingId;
            }

            id = R.id.dividerTop;
            TextView dividerTop = ViewBindings.findChildViewById(rootView, id);
            if (dividerTop == null) {
                break missingId;
            }

            id = R.id.dotsLayout;
            LinearLayout dotsLayout = ViewBindings.findChildViewById(rootView, id);
            if (dotsLayout == null) {
                break missingId;
            }

            id = R.id.iconTick;
            ImageView iconTick = ViewBindings.findChildViewById(rootView, id);
            if (iconTick == null) {
                break missingId;
            }

            id = R.id.imageViewGameIcon;
            ImageView imageViewGameIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewGameIcon == null) {
                break missingId;
            }

            id = R.id.imageViewItemIcon;
            ShapeableImageView imageViewItemIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageViewItemIcon == null) {
                break missingId;
            }

            id = R.id.layoutOrderInfo;
            LinearLayout layoutOrderInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutOrderInfo == null) {
                break missingId;
            }

            id = R.id.linearLayoutGameDetail;
            LinearLayout linearLayoutGameDetail = ViewBindings.findChildViewById(rootView, id);
            if (linearLayoutGameDetail == null) {
                break missingId;
            }

            id = R.id.purchaseSuccessHeader;
            LinearLayout purchaseSuccessHeader = ViewBindings.findChildViewById(rootView, id);
            if (purchaseSuccessHeader == null) {
                break missingId;
            }

            id = R.id.textViewGameName;
            TextView textViewGameName = ViewBindings.findChildViewById(rootView, id);
            if (textViewGameName == null) {
                break missingId;
            }

            id = R.id.textViewOrderId;
            TextView textViewOrderId = ViewBindings.findChildViewById(rootView, id);
            if (textViewOrderId == null) {
                break missingId;
            }

            id = R.id.textViewOrderLabel;
            TextView textViewOrderLabel = ViewBindings.findChildViewById(rootView, id);
            if (textViewOrderLabel == null) {
                break missingId;
            }

            id = R.id.textViewProductName;
            TextView textViewProductName = ViewBindings.findChildViewById(rootView, id);
            if (textViewProductName == null) {
                break missingId;
            }

            id = R.id.textViewTestOrder;
            TextView textViewTestOrder = ViewBindings.findChildViewById(rootView, id);
            if (textViewTestOrder == null) {
                break missingId;
            }

            id = R.id.tvNativeCurrencyPrice;
            TextView tvNativeCurrencyPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvNativeCurrencyPrice == null) {
                break missingId;
            }

            id = R.id.tvPurchaseSuccessful;
            TextView tvPurchaseSuccessful = ViewBindings.findChildViewById(rootView, id);
            if (tvPurchaseSuccessful == null) {
                break missingId;
            }

            // The one snake_case id in this block; the field name differs from the id's spelling,
            // so renaming the id in the layout means changing this line.
            id = R.id.tv_test_order;
            TextView tvTestOrder = ViewBindings.findChildViewById(rootView, id);
            if (tvTestOrder == null) {
                break missingId;
            }

            id = R.id.viewPagerRewards;
            ViewPager2 viewPagerRewards = ViewBindings.findChildViewById(rootView, id);
            if (viewPagerRewards == null) {
                break missingId;
            }

            // Reached once all twenty-three lookups returned non-null. The cast requires the root
            // view to be a FrameLayout, which getRoot also relies on; another root type throws
            // ClassCastException here.
            return new FragmentPurchaseSuccessfulBinding((FrameLayout) rootView, animationView,
                    animationViewPurchaseSuccessful, buttonContinueToPlay, cardViewPurchaseSuccessful,
                    constraintLayoutIapItem, constraintLayoutPurchaseSuccessful, dividerTop, dotsLayout, iconTick,
                    imageViewGameIcon, imageViewItemIcon, layoutOrderInfo, linearLayoutGameDetail, purchaseSuccessHeader,
                    textViewGameName, textViewOrderId, textViewOrderLabel, textViewProductName, textViewTestOrder,
                    tvNativeCurrencyPrice, tvPurchaseSuccessful, tvTestOrder, viewPagerRewards);
        }
        // Only reached by a break. The id is turned into its full resource name so the message
        // identifies the missing view by name; an id not present in these resources makes
        // getResourceName throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Construction fails outright rather than returning a binding with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
