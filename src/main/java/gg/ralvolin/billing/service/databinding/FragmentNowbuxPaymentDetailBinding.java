/*
 * Holds typed references to the views of the fragment_nowbux_payment_detail layout, rooted at a
 * FrameLayout. Callers get an instance from inflate, which builds the layout from resources, or
 * from bind, which looks up each child by id on a view tree that already exists. bind resolves the
 * ids one at a time in a fixed order and stops at the first one that is not found, throwing a
 * NullPointerException that names it. The private constructor only stores what bind found, so
 * every field is final and non-null once an instance exists. The binding holds no other state.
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

public final class FragmentNowbuxPaymentDetailBinding implements ViewBinding {
  /**
   * The same view object passed to bind, kept as a FrameLayout because bind casts it before
   * calling the constructor; getRoot hands it back.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as a ConstraintLayout rather than a Button, so callers can use only ConstraintLayout and
   * View methods on it, such as click listeners and visibility.
   */
  @NonNull
  public final ConstraintLayout buttonBuyInsufficient;

  @NonNull
  public final Button buttonBuyNotLoggedIn;

  @NonNull
  public final Button buttonBuySufficient;

  @NonNull
  public final CardView cardViewItemIcon;

  @NonNull
  public final ConstraintLayout constraintLayoutIapItem;

  /**
   * Plain View type, so any widget class under the divider id satisfies the lookup in bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout footerView;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageViewGameIcon;

  @NonNull
  public final ImageView imageViewInsufficientError;

  @NonNull
  public final ImageView imageViewItemIcon;

  @NonNull
  public final ImageView imageViewNowbuxIcon;

  @NonNull
  public final ImageView ivBackIcon;

  @NonNull
  public final LinearLayout linearLayoutGameDetail;

  @NonNull
  public final LinearLayout llDiscountPill;

  @NonNull
  public final LinearLayout llInsufficientBalance;

  @NonNull
  public final LinearLayout llNotLoggedIn;

  @NonNull
  public final LinearLayout llSufficientBalance;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textViewBuyLabel;

  @NonNull
  public final TextView textViewGameName;

  @NonNull
  public final TextView textViewInsufficientBalanceLabel;

  @NonNull
  public final TextView textViewInsufficientDesc;

  @NonNull
  public final TextView textViewItemPriceLabel;

  @NonNull
  public final TextView textViewItemPriceNativeCurrency;

  @NonNull
  public final TextView textViewItemPriceNowbux;

  @NonNull
  public final TextView textViewNowbuxBalNativeCurrency;

  @NonNull
  public final TextView textViewNowbuxBalance;

  @NonNull
  public final TextView textViewNowbuxBalanceLabel;

  @NonNull
  public final TextView textViewProductName;

  @NonNull
  public final TextView textViewTestOrder;

  @NonNull
  public final TextView textViewTotalLabel;

  @NonNull
  public final TextView textViewTotalNativeCurrency;

  @NonNull
  public final TextView textViewTotalNowbux;

  /**
   * Filled from the id tv_discount, whose spelling differs from this field name; renaming either
   * one means updating the lookup in bind by hand.
   */
  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvEffectivePriceNowbux;

  @NonNull
  public final TextView tvItemPriceNativeCurrencyNotLoggedIn;

  @NonNull
  public final TextView tvItemPriceNowbuxNotLoggedIn;

  /**
   * Typed as ImageView even though its name starts with tv; bind looks it up as an ImageView, so
   * the view under this id must be an ImageView or a subclass of it.
   */
  @NonNull
  public final ImageView tvNowBuxWillBeUsed;

  @NonNull
  public final TextView tvOriginalPriceNowbux;

  @NonNull
  public final TextView tvSufficientItemPriceNativeCurrency;

  @NonNull
  public final TextView tvSufficientItemPriceNowbux;

  @NonNull
  public final TextView tvSufficientNowbuxBalNativeCurrency;

  @NonNull
  public final TextView tvSufficientNowbuxBalance;

  @NonNull
  public final TextView tvSufficientNowbuxBalanceLabel;

  /**
   * Private, so bind is the only path to an instance. Many arguments share the TextView or
   * ImageView type, so if two are swapped here or at the call in bind the code still compiles but
   * fills the wrong fields; keep the order matched to the call in bind.
   */
  private FragmentNowbuxPaymentDetailBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout buttonBuyInsufficient, @NonNull Button buttonBuyNotLoggedIn,
      @NonNull Button buttonBuySufficient, @NonNull CardView cardViewItemIcon,
      @NonNull ConstraintLayout constraintLayoutIapItem, @NonNull View divider,
      @NonNull ConstraintLayout footerView, @NonNull ImageView imageView5,
      @NonNull ImageView imageViewGameIcon, @NonNull ImageView imageViewInsufficientError,
      @NonNull ImageView imageViewItemIcon, @NonNull ImageView imageViewNowbuxIcon,
      @NonNull ImageView ivBackIcon, @NonNull LinearLayout linearLayoutGameDetail,
      @NonNull LinearLayout llDiscountPill, @NonNull LinearLayout llInsufficientBalance,
      @NonNull LinearLayout llNotLoggedIn, @NonNull LinearLayout llSufficientBalance,
      @NonNull TextView textView6, @NonNull TextView textView7, @NonNull TextView textViewBuyLabel,
      @NonNull TextView textViewGameName, @NonNull TextView textViewInsufficientBalanceLabel,
      @NonNull TextView textViewInsufficientDesc, @NonNull TextView textViewItemPriceLabel,
      @NonNull TextView textViewItemPriceNativeCurrency,
      @NonNull TextView textViewItemPriceNowbux,
      @NonNull TextView textViewNowbuxBalNativeCurrency, @NonNull TextView textViewNowbuxBalance,
      @NonNull TextView textViewNowbuxBalanceLabel, @NonNull TextView textViewProductName,
      @NonNull TextView textViewTestOrder, @NonNull TextView textViewTotalLabel,
      @NonNull TextView textViewTotalNativeCurrency, @NonNull TextView textViewTotalNowbux,
      @NonNull TextView tvDiscount, @NonNull TextView tvEffectivePriceNowbux,
      @NonNull TextView tvItemPriceNativeCurrencyNotLoggedIn,
      @NonNull TextView tvItemPriceNowbuxNotLoggedIn, @NonNull ImageView tvNowBuxWillBeUsed,
      @NonNull TextView tvOriginalPriceNowbux,
      @NonNull TextView tvSufficientItemPriceNativeCurrency,
      @NonNull TextView tvSufficientItemPriceNowbux,
      @NonNull TextView tvSufficientNowbuxBalNativeCurrency,
      @NonNull TextView tvSufficientNowbuxBalance,
      @NonNull TextView tvSufficientNowbuxBalanceLabel) {
    // Assignments only, with no checks; the non-null guarantee comes entirely from bind testing
    // each lookup before it calls this constructor.
    this.rootView = rootView;
    this.buttonBuyInsufficient = buttonBuyInsufficient;
    this.buttonBuyNotLoggedIn = buttonBuyNotLoggedIn;
    this.buttonBuySufficient = buttonBuySufficient;
    this.cardViewItemIcon = cardViewItemIcon;
    this.constraintLayoutIapItem = constraintLayoutIapItem;
    this.divider = divider;
    this.footerView = footerView;
    this.imageView5 = imageView5;
    this.imageViewGameIcon = imageViewGameIcon;
    this.imageViewInsufficientError = imageViewInsufficientError;
    this.imageViewItemIcon = imageViewItemIcon;
    this.imageViewNowbuxIcon = imageViewNowbuxIcon;
    this.ivBackIcon = ivBackIcon;
    this.linearLayoutGameDetail = linearLayoutGameDetail;
    this.llDiscountPill = llDiscountPill;
    this.llInsufficientBalance = llInsufficientBalance;
    this.llNotLoggedIn = llNotLoggedIn;
    this.llSufficientBalance = llSufficientBalance;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textViewBuyLabel = textViewBuyLabel;
    this.textViewGameName = textViewGameName;
    this.textViewInsufficientBalanceLabel = textViewInsufficientBalanceLabel;
    this.textViewInsufficientDesc = textViewInsufficientDesc;
    this.textViewItemPriceLabel = textViewItemPriceLabel;
    this.textViewItemPriceNativeCurrency = textViewItemPriceNativeCurrency;
    this.textViewItemPriceNowbux = textViewItemPriceNowbux;
    this.textViewNowbuxBalNativeCurrency = textViewNowbuxBalNativeCurrency;
    this.textViewNowbuxBalance = textViewNowbuxBalance;
    this.textViewNowbuxBalanceLabel = textViewNowbuxBalanceLabel;
    this.textViewProductName = textViewProductName;
    this.textViewTestOrder = textViewTestOrder;
    this.textViewTotalLabel = textViewTotalLabel;
    this.textViewTotalNativeCurrency = textViewTotalNativeCurrency;
    this.textViewTotalNowbux = textViewTotalNowbux;
    this.tvDiscount = tvDiscount;
    this.tvEffectivePriceNowbux = tvEffectivePriceNowbux;
    this.tvItemPriceNativeCurrencyNotLoggedIn = tvItemPriceNativeCurrencyNotLoggedIn;
    this.tvItemPriceNowbuxNotLoggedIn = tvItemPriceNowbuxNotLoggedIn;
    this.tvNowBuxWillBeUsed = tvNowBuxWillBeUsed;
    this.tvOriginalPriceNowbux = tvOriginalPriceNowbux;
    this.tvSufficientItemPriceNativeCurrency = tvSufficientItemPriceNativeCurrency;
    this.tvSufficientItemPriceNowbux = tvSufficientItemPriceNowbux;
    this.tvSufficientNowbuxBalNativeCurrency = tvSufficientNowbuxBalNativeCurrency;
    this.tvSufficientNowbuxBalance = tvSufficientNowbuxBalance;
    this.tvSufficientNowbuxBalanceLabel = tvSufficientNowbuxBalanceLabel;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot from View to FrameLayout, so a fragment can
   * return or use the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNowbuxPaymentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout's root layout parameters are not resolved against any
    // container and the view is left detached; the caller must add it somewhere itself.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentNowbuxPaymentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view in a separate step. Passing
    // parent still lets LayoutInflater build layout parameters suited to that container. Because
    // of this, inflate returns the inflated root and not the parent, and bind receives that root.
    View root = inflater.inflate(R.layout.fragment_nowbux_payment_detail, parent, false);
    if (attachToParent) {
      // Adds the view after inflation, with the layout parameters inflate just built. This gives
      // the same tree as attaching during inflation, while root still points at the layout's own
      // top view.
      parent.addView(root);
    }
    // Reuses the same lookup and validation as a caller binding an existing view, so inflate fails
    // in the same way if the layout lacks a required id.
    return bind(root);
  }

  /**
   * Requires rootView to be the FrameLayout at the top of this layout. Any missing child id throws
   * a NullPointerException, and a root of another class throws a ClassCastException at the
   * constructor call.
   */
  @NonNull
  public static FragmentNowbuxPaymentDetailBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed. The code after the block reads it to build the error message.
    int id;
    // Each failed lookup leaves this block through break missingId, skipping the return and
    // falling through to the throw below. The block finishes normally only when all lookups
    // succeed.
    missingId: {
      // The lookups run in the same order as the constructor's parameters. When several ids are
      // missing, only the first one reached is reported; for example, if both
      // buttonBuyInsufficient and divider are absent, the message names buttonBuyInsufficient.
      id = R.id.buttonBuyInsufficient;
      // findChildViewById is generic, so its result is cast to the declared variable type. If the
      // id exists but belongs to another widget class, this throws a ClassCastException instead of
      // returning null, and the missing-id path is not taken.
      ConstraintLayout buttonBuyInsufficient = ViewBindings.findChildViewById(rootView, id);
      if (buttonBuyInsufficient == null) {
        break missingId;
      }

      id = R.id.buttonBuyNotLoggedIn;
      Button buttonBuyNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (buttonBuyNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.buttonBuySufficient;
      Button buttonBuySufficient = ViewBindings.findChildViewById(rootView, id);
      if (buttonBuySufficient == null) {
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

      // The divider field is typed as a plain View, so this lookup cannot fail on widget class,
      // only on absence.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.footerView;
      ConstraintLayout footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.imageViewGameIcon;
      ImageView imageViewGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewGameIcon == null) {
        break missingId;
      }

      id = R.id.imageViewInsufficientError;
      ImageView imageViewInsufficientError = ViewBindings.findChildViewById(rootView, id);
      if (imageViewInsufficientError == null) {
        break missingId;
      }

      id = R.id.imageViewItemIcon;
      ImageView imageViewItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewItemIcon == null) {
        break missingId;
      }

      id = R.id.imageViewNowbuxIcon;
      ImageView imageViewNowbuxIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewNowbuxIcon == null) {
        break missingId;
      }

      id = R.id.ivBackIcon;
      ImageView ivBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBackIcon == null) {
        break missingId;
      }

      id = R.id.linearLayoutGameDetail;
      LinearLayout linearLayoutGameDetail = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutGameDetail == null) {
        break missingId;
      }

      id = R.id.llDiscountPill;
      LinearLayout llDiscountPill = ViewBindings.findChildViewById(rootView, id);
      if (llDiscountPill == null) {
        break missingId;
      }

      id = R.id.llInsufficientBalance;
      LinearLayout llInsufficientBalance = ViewBindings.findChildViewById(rootView, id);
      if (llInsufficientBalance == null) {
        break missingId;
      }

      id = R.id.llNotLoggedIn;
      LinearLayout llNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (llNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.llSufficientBalance;
      LinearLayout llSufficientBalance = ViewBindings.findChildViewById(rootView, id);
      if (llSufficientBalance == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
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

      id = R.id.textViewInsufficientBalanceLabel;
      TextView textViewInsufficientBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewInsufficientBalanceLabel == null) {
        break missingId;
      }

      id = R.id.textViewInsufficientDesc;
      TextView textViewInsufficientDesc = ViewBindings.findChildViewById(rootView, id);
      if (textViewInsufficientDesc == null) {
        break missingId;
      }

      id = R.id.textViewItemPriceLabel;
      TextView textViewItemPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemPriceLabel == null) {
        break missingId;
      }

      id = R.id.textViewItemPriceNativeCurrency;
      TextView textViewItemPriceNativeCurrency = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemPriceNativeCurrency == null) {
        break missingId;
      }

      id = R.id.textViewItemPriceNowbux;
      TextView textViewItemPriceNowbux = ViewBindings.findChildViewById(rootView, id);
      if (textViewItemPriceNowbux == null) {
        break missingId;
      }

      id = R.id.textViewNowbuxBalNativeCurrency;
      TextView textViewNowbuxBalNativeCurrency = ViewBindings.findChildViewById(rootView, id);
      if (textViewNowbuxBalNativeCurrency == null) {
        break missingId;
      }

      id = R.id.textViewNowbuxBalance;
      TextView textViewNowbuxBalance = ViewBindings.findChildViewById(rootView, id);
      if (textViewNowbuxBalance == null) {
        break missingId;
      }

      id = R.id.textViewNowbuxBalanceLabel;
      TextView textViewNowbuxBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewNowbuxBalanceLabel == null) {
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

      id = R.id.textViewTotalLabel;
      TextView textViewTotalLabel = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotalLabel == null) {
        break missingId;
      }

      id = R.id.textViewTotalNativeCurrency;
      TextView textViewTotalNativeCurrency = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotalNativeCurrency == null) {
        break missingId;
      }

      id = R.id.textViewTotalNowbux;
      TextView textViewTotalNowbux = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotalNowbux == null) {
        break missingId;
      }

      // The resource id here is tv_discount, not tvDiscount; the two names must be kept in step if
      // the layout id changes.
      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tvEffectivePriceNowbux;
      TextView tvEffectivePriceNowbux = ViewBindings.findChildViewById(rootView, id);
      if (tvEffectivePriceNowbux == null) {
        break missingId;
      }

      id = R.id.tvItemPriceNativeCurrencyNotLoggedIn;
      TextView tvItemPriceNativeCurrencyNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPriceNativeCurrencyNotLoggedIn == null) {
        break missingId;
      }

      id = R.id.tvItemPriceNowbuxNotLoggedIn;
      TextView tvItemPriceNowbuxNotLoggedIn = ViewBindings.findChildViewById(rootView, id);
      if (tvItemPriceNowbuxNotLoggedIn == null) {
        break missingId;
      }

      // Bound as an ImageView to match the field type; the tv prefix of the name does not change
      // what class the lookup expects.
      id = R.id.tvNowBuxWillBeUsed;
      ImageView tvNowBuxWillBeUsed = ViewBindings.findChildViewById(rootView, id);
      if (tvNowBuxWillBeUsed == null) {
        break missingId;
      }

      id = R.id.tvOriginalPriceNowbux;
      TextView tvOriginalPriceNowbux = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPriceNowbux == null) {
        break missingId;
      }

      id = R.id.tvSufficientItemPriceNativeCurrency;
      TextView tvSufficientItemPriceNativeCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvSufficientItemPriceNativeCurrency == null) {
        break missingId;
      }

      id = R.id.tvSufficientItemPriceNowbux;
      TextView tvSufficientItemPriceNowbux = ViewBindings.findChildViewById(rootView, id);
      if (tvSufficientItemPriceNowbux == null) {
        break missingId;
      }

      id = R.id.tvSufficientNowbuxBalNativeCurrency;
      TextView tvSufficientNowbuxBalNativeCurrency = ViewBindings.findChildViewById(rootView, id);
      if (tvSufficientNowbuxBalNativeCurrency == null) {
        break missingId;
      }

      id = R.id.tvSufficientNowbuxBalance;
      TextView tvSufficientNowbuxBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvSufficientNowbuxBalance == null) {
        break missingId;
      }

      // This is the last check. Reaching the return below means every variable in this block holds
      // a non-null view.
      id = R.id.tvSufficientNowbuxBalanceLabel;
      TextView tvSufficientNowbuxBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSufficientNowbuxBalanceLabel == null) {
        break missingId;
      }

      // The cast requires the top view of the layout to be a FrameLayout. If the layout root
      // changes class, this throws a ClassCastException even though every child was found.
      return new FragmentNowbuxPaymentDetailBinding((FrameLayout) rootView, buttonBuyInsufficient,
          buttonBuyNotLoggedIn, buttonBuySufficient, cardViewItemIcon, constraintLayoutIapItem,
          divider, footerView, imageView5, imageViewGameIcon, imageViewInsufficientError,
          imageViewItemIcon, imageViewNowbuxIcon, ivBackIcon, linearLayoutGameDetail,
          llDiscountPill, llInsufficientBalance, llNotLoggedIn, llSufficientBalance, textView6,
          textView7, textViewBuyLabel, textViewGameName, textViewInsufficientBalanceLabel,
          textViewInsufficientDesc, textViewItemPriceLabel, textViewItemPriceNativeCurrency,
          textViewItemPriceNowbux, textViewNowbuxBalNativeCurrency, textViewNowbuxBalance,
          textViewNowbuxBalanceLabel, textViewProductName, textViewTestOrder, textViewTotalLabel,
          textViewTotalNativeCurrency, textViewTotalNowbux, tvDiscount, tvEffectivePriceNowbux,
          tvItemPriceNativeCurrencyNotLoggedIn, tvItemPriceNowbuxNotLoggedIn, tvNowBuxWillBeUsed,
          tvOriginalPriceNowbux, tvSufficientItemPriceNativeCurrency,
          tvSufficientItemPriceNowbux, tvSufficientNowbuxBalNativeCurrency,
          tvSufficientNowbuxBalance, tvSufficientNowbuxBalanceLabel);
    }
    // Runs only after a break. getResourceName returns the full resource name, in the form
    // package:type/entry. For example, if tv_discount was the first id not found, the message ends
    // with :id/tv_discount, which points straight to the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with a message is thrown here rather than returning null, so callers
    // never receive a binding with absent views, and the first field access after binding cannot
    // fail on a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
