/*
 * Binds a purchase-method list item layout to typed view references. inflate builds the view tree
 * from item_purchase_method_new and hands its root to bind, which looks up each child by id and
 * packs the results into one immutable holder. bind checks the children in a fixed order and stops
 * at the first id it cannot find, throwing with that id's resource name. A holder therefore exists
 * only when every required view is present, and callers read its public final fields directly
 * without any later lookup.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class ItemPurchaseMethodNewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgBadgeCurveL;

  @NonNull
  public final ImageView bgBadgeCurveR;

  @NonNull
  public final ConstraintLayout bgBadgeTop;

  @NonNull
  public final ImageView bgOfferBadgeRectangle;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ConstraintLayout itemInnerLayout;

  /**
   * Same object as rootView: bind assigns it from the root view itself rather than from a child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout itemPurchaseMethod;

  @NonNull
  public final ImageView ivOfferBadge;

  @NonNull
  public final LinearLayout llBadgeContent;

  @NonNull
  public final ImageView purchaseMethodIcon;

  @NonNull
  public final TextView purchaseMethodDetails;

  @NonNull
  public final TextView purchaseMethodName;

  @NonNull
  public final TextView tvOffer;

  /**
   * Private, so holders are built only by bind, after every lookup has returned a non-null view.
   */
  private ItemPurchaseMethodNewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bgBadgeCurveL, @NonNull ImageView bgBadgeCurveR,
      @NonNull ConstraintLayout bgBadgeTop, @NonNull ImageView bgOfferBadgeRectangle,
      @NonNull ImageView imageView6, @NonNull ConstraintLayout itemInnerLayout,
      @NonNull ConstraintLayout itemPurchaseMethod, @NonNull ImageView ivOfferBadge,
      @NonNull LinearLayout llBadgeContent, @NonNull ImageView purchaseMethodIcon,
      @NonNull TextView purchaseMethodDetails, @NonNull TextView purchaseMethodName,
      @NonNull TextView tvOffer) {
    this.rootView = rootView;
    this.bgBadgeCurveL = bgBadgeCurveL;
    this.bgBadgeCurveR = bgBadgeCurveR;
    this.bgBadgeTop = bgBadgeTop;
    this.bgOfferBadgeRectangle = bgOfferBadgeRectangle;
    this.imageView6 = imageView6;
    this.itemInnerLayout = itemInnerLayout;
    this.itemPurchaseMethod = itemPurchaseMethod;
    this.ivOfferBadge = ivOfferBadge;
    this.llBadgeContent = llBadgeContent;
    this.purchaseMethodIcon = purchaseMethodIcon;
    this.purchaseMethodDetails = purchaseMethodDetails;
    this.purchaseMethodName = purchaseMethodName;
    this.tvOffer = tvOffer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the new root takes no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ItemPurchaseMethodNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPurchaseMethodNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use the parent for layout params while leaving
    // attachment to the code below, so the root is added at most once.
    View root = inflater.inflate(R.layout.item_purchase_method_new, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the item's own root, not the parent, so lookups stay inside this item.
    return bind(root);
  }

  @NonNull
  public static ItemPurchaseMethodNewBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // Lookups run in this order. If several views are missing, only the first one reached is
      // reported; for example, bg_badge_curve_l is named before any later id.
      id = R.id.bg_badge_curve_l;
      ImageView bgBadgeCurveL = ViewBindings.findChildViewById(rootView, id);
      if (bgBadgeCurveL == null) {
        break missingId;
      }

      id = R.id.bg_badge_curve_r;
      ImageView bgBadgeCurveR = ViewBindings.findChildViewById(rootView, id);
      if (bgBadgeCurveR == null) {
        break missingId;
      }

      id = R.id.bg_badge_top;
      ConstraintLayout bgBadgeTop = ViewBindings.findChildViewById(rootView, id);
      if (bgBadgeTop == null) {
        break missingId;
      }

      id = R.id.bg_offer_badge_rectangle;
      ImageView bgOfferBadgeRectangle = ViewBindings.findChildViewById(rootView, id);
      if (bgOfferBadgeRectangle == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.item_inner_layout;
      ConstraintLayout itemInnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemInnerLayout == null) {
        break missingId;
      }

      // No lookup is needed for the root. If the root is not a ConstraintLayout, this cast throws
      // ClassCastException before the remaining lookups run.
      ConstraintLayout itemPurchaseMethod = (ConstraintLayout) rootView;

      id = R.id.iv_offer_badge;
      ImageView ivOfferBadge = ViewBindings.findChildViewById(rootView, id);
      if (ivOfferBadge == null) {
        break missingId;
      }

      id = R.id.ll_badge_content;
      LinearLayout llBadgeContent = ViewBindings.findChildViewById(rootView, id);
      if (llBadgeContent == null) {
        break missingId;
      }

      id = R.id.purchase_method_icon;
      ImageView purchaseMethodIcon = ViewBindings.findChildViewById(rootView, id);
      if (purchaseMethodIcon == null) {
        break missingId;
      }

      id = R.id.purchase_method_details;
      TextView purchaseMethodDetails = ViewBindings.findChildViewById(rootView, id);
      if (purchaseMethodDetails == null) {
        break missingId;
      }

      id = R.id.purchase_method_name;
      TextView purchaseMethodName = ViewBindings.findChildViewById(rootView, id);
      if (purchaseMethodName == null) {
        break missingId;
      }

      id = R.id.tv_offer;
      TextView tvOffer = ViewBindings.findChildViewById(rootView, id);
      if (tvOffer == null) {
        break missingId;
      }

      // Reached only when all twelve child lookups returned views.
      return new ItemPurchaseMethodNewBinding((ConstraintLayout) rootView, bgBadgeCurveL,
          bgBadgeCurveR, bgBadgeTop, bgOfferBadgeRectangle, imageView6, itemInnerLayout,
          itemPurchaseMethod, ivOfferBadge, llBadgeContent, purchaseMethodIcon, purchaseMethodDetails,
          purchaseMethodName, tvOffer);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so the message
    // points at a layout entry rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
