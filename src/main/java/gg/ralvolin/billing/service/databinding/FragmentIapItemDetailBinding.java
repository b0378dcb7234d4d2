/*
 * Wraps the views of one inflated layout in a holder so callers read them as typed final fields
 * instead of looking them up by id. Callers get an instance only through the static methods:
 * either inflate overload turns the layout resource into a view tree and passes its root to bind,
 * while bind alone wraps a tree that already exists. bind looks up every required id under the
 * root, stops at the first absent one and throws, and otherwise hands all views to the private
 * constructor, which stores them. Instances share no state; each holds references into its own
 * view tree.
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

import gg.ralvolin.billing.service.R;

/**
 * Instances are immutable once built: all fields are final and set only by the constructor, and
 * bind refuses to construct when any view is absent, so no field of a live instance refers to
 * null.
 */
public final class FragmentIapItemDetailBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, which the ViewBinding interface requires; it
   * is the same object passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field holds the view found under the R.id of the same name, and its declared type
   * must match the view class in the layout, because bind assigns the lookup result straight to a
   * variable of this type. This one is declared as ConstraintLayout, so the view under its id must
   * be a ConstraintLayout or a subclass.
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
   * Declared as plain View, so any view class under this id is accepted without a cast failure.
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

  @NonNull
  public final TextView tvItemPriceNativeCurrencyNotLoggedIn;

  @NonNull
  public final TextView tvItemPriceNowbuxNotLoggedIn;

  @NonNull
  public final TextView tvNativeCurrencyPrice;

  /**
   * Typed as ImageView, so the view under this id must be an ImageView or a subclass; any other
   * class makes bind throw ClassCastException at the matching assignment.
   */
  @NonNull
  public final ImageView tvNowBuxWillBeUsed;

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
   * Private, reached only from bind after every lookup has succeeded; it stores each argument in
   * the field of the same name and checks nothing itself, so the parameter order must stay aligned
   * with the call in bind when a view is added or removed.
   */
  private FragmentIapItemDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonBuyInsufficient, @NonNull Button buttonBuyNotLoggedIn,
      @NonNull Button buttonBuySufficient, @NonNull CardView cardViewItemIcon,
      @NonNull ConstraintLayout constraintLayoutIapItem, @NonNull View divider,
      @NonNull ConstraintLayout footerView, @NonNull ImageView imageView5,
      @NonNull ImageView imageViewGameIcon, @NonNull ImageView imageViewInsufficientError,
      @NonNull ImageView imageViewItemIcon, @NonNull ImageView imageViewNowbuxIcon,
      @NonNull ImageView ivBackIcon, @NonNull LinearLayout linearLayoutGameDetail,
      @NonNull LinearLayout llInsufficientBalance, @NonNull LinearLayout llNotLoggedIn,
      @NonNull LinearLayout llSufficientBalance, @NonNull TextView textView6,
      @NonNull TextView textView7, @NonNull TextView textViewBuyLabel,
      @NonNull TextView textViewGameName, @NonNull TextView textViewInsufficientBalanceLabel,
      @NonNull TextView textViewInsufficientDesc, @NonNull TextView textViewItemPriceLabel,
      @NonNull TextView textViewItemPriceNativeCurrency,
      @NonNull TextView textViewItemPriceNowbux,
      @NonNull TextView textViewNowbuxBalNativeCurrency,
      @NonNull TextView textViewNowbuxBalance, @NonNull TextView textViewNowbuxBalanceLabel,
      @NonNull TextView textViewProductName, @NonNull TextView textViewTestOrder,
      @NonNull TextView textViewTotalLabel, @NonNull TextView textViewTotalNativeCurrency,
      @NonNull TextView textViewTotalNowbux,
      @NonNull TextView tvItemPriceNativeCurrencyNotLoggedIn,
      @NonNull TextView tvItemPriceNowbuxNotLoggedIn, @NonNull TextView tvNativeCurrencyPrice,
      @NonNull ImageView tvNowBuxWillBeUsed,
      @NonNull TextView tvSufficientItemPriceNativeCurrency,
      @NonNull TextView tvSufficientItemPriceNowbux,
      @NonNull TextView tvSufficientNowbuxBalNativeCurrency,
      @NonNull TextView tvSufficientNowbuxBalance,
      @NonNull TextView tvSufficientNowbuxBalanceLabel) {
    // Assignments copy references only; the views stay part of the inflated tree, and changes made
    // through these fields act on the views in that tree.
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
    this.tvItemPriceNativeCurrencyNotLoggedIn = tvItemPriceNativeCurrencyNotLoggedIn;
    this.tvItemPriceNowbuxNotLoggedIn = tvItemPriceNowbuxNotLoggedIn;
    this.tvNativeCurrencyPrice = tvNativeCurrencyPrice;
    this.tvNowBuxWillBeUsed = tvNowBuxWillBeUsed;
    this.tvSufficientItemPriceNativeCurrency = tvSufficientItemPriceNativeCurrency;
    this.tvSufficientItemPriceNowbux = tvSufficientItemPriceNowbux;
    this.tvSufficientNowbuxBalNativeCurrency = tvSufficientNowbuxBalNativeCurrency;
    this.tvSufficientNowbuxBalance = tvSufficientNowbuxBalance;
    this.tvSufficientNowbuxBalanceLabel = tvSufficientNowbuxBalanceLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object on every call; because the binding holds references to every view in
    // the tree, keeping the binding reachable keeps those views reachable too.
    return rootView;
  }

  @NonNull
  public static FragmentIapItemDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so LayoutInflater has no parent from which to
    // build layout params for the root, and layout_ attributes on the root element are not
    // applied.
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent adds the root to parent as its last child before binding; false leaves
   * attaching to the caller.
   */
  @NonNull
  public static FragmentIapItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself rather than
    // parent; parent, when not null, still supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_iap_item_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null, this call throws NullPointerException before any
      // view is bound.
      parent.addView(root);
    }
    // Binding happens after the optional attach, so the bound views are the same objects whether
    // or not they sit in parent's hierarchy.
    return bind(root);
  }

  @NonNull
  public static FragmentIapItemDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // A break from anywhere inside skips the return at the end of the block and falls through to
    // the error lines after it; reaching the return means every lookup found a view.
    missingId: {
      // id is set before each lookup rather than after, so at any break it still names the lookup
      // that just failed. For example, if buttonBuyInsufficient and buttonBuyNotLoggedIn are found
      // but buttonBuySufficient is not, id equals R.id.buttonBuySufficient when control leaves the
      // block.
      id = R.id.buttonBuyInsufficient;
      // findChildViewById is generic in its return type, so the result is cast implicitly to
      // ConstraintLayout here; a view of another class under this id throws ClassCastException
      // instead of reaching the null check.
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

      id = R.id.divider;
      // The null check is still needed for this View-typed lookup, since an absent id yields null
      // whatever the declared type.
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

      id = R.id.tvNativeCurrencyPrice;
      TextView tvNativeCurrencyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvNativeCurrencyPrice == null) {
        break missingId;
      }

      id = R.id.tvNowBuxWillBeUsed;
      ImageView tvNowBuxWillBeUsed = ViewBindings.findChildViewById(rootView, id);
      if (tvNowBuxWillBeUsed == null) {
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

      // Last required view; once it is found, every local holds a non-null view and the
      // constructor call below cannot receive null.
      id = R.id.tvSufficientNowbuxBalanceLabel;
      TextView tvSufficientNowbuxBalanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSufficientNowbuxBalanceLabel == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all lookups succeed, so a root of another
      // class fails here with ClassCastException even when every child id is present.
      return new FragmentIapItemDetailBinding((ConstraintLayout) rootView, buttonBuyInsufficient,
          buttonBuyNotLoggedIn, buttonBuySufficient, cardViewItemIcon, constraintLayoutIapItem,
          divider, footerView, imageView5, imageViewGameIcon, imageViewInsufficientError,
          imageViewItemIcon, imageViewNowbuxIcon, ivBackIcon, linearLayoutGameDetail,
          llInsufficientBalance, llNotLoggedIn, llSufficientBalance, textView6, textView7,
          textViewBuyLabel, textViewGameName, textViewInsufficientBalanceLabel,
          textViewInsufficientDesc, textViewItemPriceLabel, textViewItemPriceNativeCurrency,
          textViewItemPriceNowbux, textViewNowbuxBalNativeCurrency, textViewNowbuxBalance,
          textViewNowbuxBalanceLabel, textViewProductName, textViewTestOrder, textViewTotalLabel,
          textViewTotalNativeCurrency, textViewTotalNowbux, tvItemPriceNativeCurrencyNotLoggedIn,
          tvItemPriceNowbuxNotLoggedIn, tvNativeCurrencyPrice, tvNowBuxWillBeUsed,
          tvSufficientItemPriceNativeCurrency, tvSufficientItemPriceNowbux,
          tvSufficientNowbuxBalNativeCurrency, tvSufficientNowbuxBalance,
          tvSufficientNowbuxBalanceLabel);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the message; it
    // throws Resources.NotFoundException if the id is not a known resource, which would replace
    // the exception below.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, so a caller that wants to recover from a
    // layout lacking a required view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
