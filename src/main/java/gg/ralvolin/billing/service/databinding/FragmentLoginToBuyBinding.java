/*
 * Wraps the fragment_login_to_buy layout in thirteen typed final fields: a FrameLayout root
 * holding a buy button, a close image, item and game icons, nested ConstraintLayout and
 * LinearLayout containers, and five text views. The inflate overloads create the view tree and
 * pass its root to bind. bind looks up every child by ID in field order and builds the instance
 * only when all thirteen are present. Because the containers are bound as well as the widgets
 * inside them, removing or renaming any of them in the layout makes bind throw instead of
 * returning a partial binding.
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

import gg.ralvolin.billing.service.R;

public final class FragmentLoginToBuyBinding implements ViewBinding {
  /**
   * Outermost view of the inflated layout, returned by getRoot; the other fields are its
   * descendants.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonBuyNotLoggedIn;

  /**
   * The lookup result is assigned to a CardView variable in bind, so a view with this ID of
   * another class throws ClassCastException there rather than a NullPointerException.
   */
  @NonNull
  public final CardView cardViewItemIcon;

  @NonNull
  public final ConstraintLayout constraintLayoutIapItem;

  @NonNull
  public final ConstraintLayout footerView;

  @NonNull
  public final ImageView imageViewGameIcon;

  @NonNull
  public final ImageView imageViewItemIcon;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout linearLayoutGameDetail;

  @NonNull
  public final TextView textViewBuyLabel;

  @NonNull
  public final TextView textViewGameName;

  @NonNull
  public final TextView textViewPrice;

  @NonNull
  public final TextView textViewProductName;

  @NonNull
  public final TextView textViewTestOrder;

  private FragmentLoginToBuyBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonBuyNotLoggedIn, @NonNull CardView cardViewItemIcon,
      @NonNull ConstraintLayout constraintLayoutIapItem, @NonNull ConstraintLayout footerView,
      @NonNull ImageView imageViewGameIcon, @NonNull ImageView imageViewItemIcon,
      @NonNull ImageView ivClose, @NonNull LinearLayout linearLayoutGameDetail,
      @NonNull TextView textViewBuyLabel, @NonNull TextView textViewGameName,
      @NonNull TextView textViewPrice, @NonNull TextView textViewProductName,
      @NonNull TextView textViewTestOrder) {
    this.rootView = rootView;
    this.buttonBuyNotLoggedIn = buttonBuyNotLoggedIn;
    this.cardViewItemIcon = cardViewItemIcon;
    this.constraintLayoutIapItem = constraintLayoutIapItem;
    this.footerView = footerView;
    this.imageViewGameIcon = imageViewGameIcon;
    this.imageViewItemIcon = imageViewItemIcon;
    this.ivClose = ivClose;
    this.linearLayoutGameDetail = linearLayoutGameDetail;
    this.textViewBuyLabel = textViewBuyLabel;
    this.textViewGameName = textViewGameName;
    this.textViewPrice = textViewPrice;
    this.textViewProductName = textViewProductName;
    this.textViewTestOrder = textViewTestOrder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is supplied, so the root receives no LayoutParams until the caller adds it
   * somewhere.
   */
  @NonNull
  public static FragmentLoginToBuyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginToBuyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached. This keeps the returned view the layout root even
    // when attachToParent is true, since attaching during inflation would make the inflater return
    // parent.
    View root = inflater.inflate(R.layout.fragment_login_to_buy, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; null with attachToParent true fails in addView with
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginToBuyBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its ID.
    int id;
    // Lookups run in field order. A layout lacking both footerView and textViewPrice stops at
    // footerView, the fourth check, and textViewPrice is never tried.
    missingId: {
      id = R.id.buttonBuyNotLoggedIn;
      Button buttonBuyNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonBuyNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.cardViewItemIcon;
      CardView cardViewItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (cardViewItemIcon == null) {
        break missingId;
      }

      id = R.id.constraintLayoutIapItem;
      ConstraintLayout constraintLayoutIapItem = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutIapItem == null) {
        break missingId;
      }

      id = R.id.footerView;
      ConstraintLayout footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.imageViewGameIcon;
      ImageView imageViewGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGameIcon == null) {
        break missingId;
      }

      id = R.id.imageViewItemIcon;
      ImageView imageViewItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewItemIcon == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.linearLayoutGameDetail;
      LinearLayout linearLayoutGameDetail = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutGameDetail == null) {
        break missingId;
      }

      id = R.id.textViewBuyLabel;
      TextView textViewBuyLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewBuyLabel == null) {
        break missingId;
      }

      id = R.id.textViewGameName;
      TextView textViewGameName = ViewBindings.findChildViewById(rootView, id);
      if (textViewGameName == null) {
        break missingId;
      }

      id = R.id.textViewPrice;
      TextView textViewPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrice == null) {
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

      // All thirteen views exist at this point. The root cast to FrameLayout is the final check
      // and throws ClassCastException for any other root type.
      return new FragmentLoginToBuyBinding((FrameLayout) rootView, buttonBuyNotLoggedIn,
          cardViewItemIcon, constraintLayoutIapItem, footerView, imageViewGameIcon,
          imageViewItemIcon, ivClose, linearLayoutGameDetail, textViewBuyLabel, textViewGameName,
          textViewPrice, textViewProductName, textViewTestOrder);
    }
    // id still holds the failed lookup, so the name comes out in package:type/entry form, such as
    // one ending in id/iv_close.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
