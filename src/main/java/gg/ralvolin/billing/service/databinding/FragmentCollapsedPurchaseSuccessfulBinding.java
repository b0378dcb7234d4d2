/*
 * Gives typed access to the views of the collapsed purchase-successful layout. Either inflate
 * overload builds the tree from R.layout.fragment_collapsed_purchase_successful and passes its
 * root to bind. Callers can also call bind directly on a tree they inflated themselves. bind
 * resolves every required child by ID before the private constructor stores them in final fields.
 * After that the object holds no other state, and getRoot returns the same ConstraintLayout that
 * constraintLayoutPurchaseSuccessful refers to.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import gg.ralvolin.billing.service.R;

/**
 * Every public field is non-null once an instance exists, because bind builds an instance only
 * after every lookup has succeeded.
 */
public final class FragmentCollapsedPurchaseSuccessfulBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which is the single accessor the ViewBinding
   * interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonContinueToPlay;

  @NonNull
  public final CardView cardViewPurchaseSuccessful;

  @NonNull
  public final ConstraintLayout constraintLayoutIapItem;

  /**
   * Bound to the root view itself rather than found by a child lookup, so it and rootView are
   * always the same object.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutPurchaseSuccessful;

  @NonNull
  public final TextView dividerTop;

  @NonNull
  public final ImageView imageViewGameIcon;

  @NonNull
  public final ShapeableImageView imageViewItemIcon;

  @NonNull
  public final LinearLayout layoutOrderInfo;

  @NonNull
  public final LinearLayout linearLayoutGameDetail;

  @NonNull
  public final TextView textViewGameName;

  @NonNull
  public final TextView textViewOrderId;

  @NonNull
  public final TextView textViewOrderLabel;

  @NonNull
  public final TextView textViewProductName;

  /**
   * Both this field and tvTestOrder are required, but they come from two distinct IDs,
   * textViewTestOrder and tv_test_order.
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
   * Only bind calls this constructor, so no instance can hold a view that was not found.
   */
  private FragmentCollapsedPurchaseSuccessfulBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonContinueToPlay, @NonNull CardView cardViewPurchaseSuccessful,
      @NonNull ConstraintLayout constraintLayoutIapItem,
      @NonNull ConstraintLayout constraintLayoutPurchaseSuccessful,
      @NonNull TextView dividerTop, @NonNull ImageView imageViewGameIcon,
      @NonNull ShapeableImageView imageViewItemIcon, @NonNull LinearLayout layoutOrderInfo,
      @NonNull LinearLayout linearLayoutGameDetail, @NonNull TextView textViewGameName,
      @NonNull TextView textViewOrderId, @NonNull TextView textViewOrderLabel,
      @NonNull TextView textViewProductName, @NonNull TextView textViewTestOrder,
      @NonNull TextView tvNativeCurrencyPrice, @NonNull TextView tvPurchaseSuccessful,
      @NonNull TextView tvTestOrder) {
    this.rootView = rootView;
    this.buttonContinueToPlay = buttonContinueToPlay;
    this.cardViewPurchaseSuccessful = cardViewPurchaseSuccessful;
    this.constraintLayoutIapItem = constraintLayoutIapItem;
    this.constraintLayoutPurchaseSuccessful = constraintLayoutPurchaseSuccessful;
    this.dividerTop = dividerTop;
    this.imageViewGameIcon = imageViewGameIcon;
    this.imageViewItemIcon = imageViewItemIcon;
    this.layoutOrderInfo = layoutOrderInfo;
    this.linearLayoutGameDetail = linearLayoutGameDetail;
    this.textViewGameName = textViewGameName;
    this.textViewOrderId = textViewOrderId;
    this.textViewOrderLabel = textViewOrderLabel;
    this.textViewProductName = textViewProductName;
    this.textViewTestOrder = textViewTestOrder;
    this.tvNativeCurrencyPrice = tvNativeCurrencyPrice;
    this.tvPurchaseSuccessful = tvPurchaseSuccessful;
    this.tvTestOrder = tvTestOrder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollapsedPurchaseSuccessfulBinding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root gets no layout params from a parent and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollapsedPurchaseSuccessfulBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToRoot false, so it returns the layout's own root
    // rather than the parent. Any given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_collapsed_purchase_successful, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true. With a null parent this call
      // throws NullPointerException.
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing view throws only after the root has already
    // been added to the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentCollapsedPurchaseSuccessfulBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each step stores its ID in id before searching, so the value left on exit names the failing
    // view. For example, if buttonContinueToPlay is found but cardViewPurchaseSuccessful is not,
    // id exits as R.id.cardViewPurchaseSuccessful. When several views are absent, the check order
    // decides which one is reported.
    missingId: {
      id = R.id.buttonContinueToPlay;
      // findChildViewById searches rootView's descendants and returns null when none has the ID.
      // Its generic result is cast to the local's type, so a view with the right ID but the wrong
      // class throws ClassCastException here.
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

      // No lookup is done here: the root is reused directly. If rootView is not a
      // ConstraintLayout, this cast throws ClassCastException before the remaining lookups run.
      ConstraintLayout constraintLayoutPurchaseSuccessful = (ConstraintLayout) rootView;

      id = R.id.dividerTop;
      TextView dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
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

      // This is the snake_case ID tv_test_order, separate from the textViewTestOrder ID checked
      // just above.
      id = R.id.tv_test_order;
      TextView tvTestOrder = ViewBindings.findChildViewById(rootView, id);
      if (tvTestOrder == null) {
        break missingId;
      }

      // Only reached when every lookup returned non-null.
      return new FragmentCollapsedPurchaseSuccessfulBinding((ConstraintLayout) rootView,
          buttonContinueToPlay, cardViewPurchaseSuccessful, constraintLayoutIapItem,
          constraintLayoutPurchaseSuccessful, dividerTop, imageViewGameIcon, imageViewItemIcon,
          layoutOrderInfo, linearLayoutGameDetail, textViewGameName, textViewOrderId,
          textViewOrderLabel, textViewProductName, textViewTestOrder, tvNativeCurrencyPrice,
          tvPurchaseSuccessful, tvTestOrder);
    }
    // Reached only through a break. getResourceName turns the integer ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
