/*
 * Gives typed access to the views of the purchase screen layout. The inflate overloads inflate
 * that layout and hand its root to bind. bind looks up each required child by resource ID, in a
 * fixed order, and stops at the first one that is absent, throwing a NullPointerException that
 * names the missing ID. On success it builds an instance whose fields hold every looked-up view,
 * plus the root cast to ConstraintLayout, which getRoot returns.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

/**
 * Instances come only from bind, through the private constructor, so every field is set exactly
 * once and points at a view that was found in the inflated hierarchy.
 */
public final class FragmentPurchaseNowbuxBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout. It is the same object as
   * purchaseFragmentParent, since both come from that one cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bitpayPromptDialog;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final ConstraintLayout btnPurchase;

  @NonNull
  public final TextView buttonPay;

  @NonNull
  public final CheckBox checkboxPrompt;

  /**
   * The three guidelines are looked up like any other child, so a layout without them fails
   * binding even though they are layout helpers with no visible content.
   */
  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final ImageView ivBackIcon;

  @NonNull
  public final ImageView ivExternalIcon;

  @NonNull
  public final ImageView ivNowbuxCoin;

  @NonNull
  public final LinearLayout llSecureLabels;

  @NonNull
  public final LinearLayout llTestOrder;

  /**
   * Not found by ID. bind takes it straight from the root view, because the child lookup only
   * searches below the root.
   */
  @NonNull
  public final ConstraintLayout purchaseFragmentParent;

  @NonNull
  public final RecyclerView purchaseMethodList;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textViewTestOrder;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView tvNowGg;

  @NonNull
  public final TextView tvPayButton;

  /**
   * Typed as LinearLayout, not TextView, so TextView methods such as setText are not available on
   * this field.
   */
  @NonNull
  public final LinearLayout tvRedirectWarning;

  @NonNull
  public final TextView tvSkuName;

  @NonNull
  public final TextView tvSub1;

  @NonNull
  public final TextView tvSub2;

  @NonNull
  public final TextView tvSub3;

  @NonNull
  public final TextView tvSymbolSku;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalPrice;

  /**
   * Typed only as the base View class, so only generic View operations are available without a
   * cast.
   */
  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  private FragmentPurchaseNowbuxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bitpayPromptDialog, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull ConstraintLayout btnPurchase,
      @NonNull TextView buttonPay, @NonNull CheckBox checkboxPrompt, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull Guideline guideline5, @NonNull ImageView ivBackIcon,
      @NonNull ImageView ivExternalIcon, @NonNull ImageView ivNowbuxCoin,
      @NonNull LinearLayout llSecureLabels, @NonNull LinearLayout llTestOrder,
      @NonNull ConstraintLayout purchaseFragmentParent, @NonNull RecyclerView purchaseMethodList,
      @NonNull TextView textView, @NonNull TextView textViewTestOrder,
      @NonNull TextView textViewTitle, @NonNull TextView tvNowGg, @NonNull TextView tvPayButton,
      @NonNull LinearLayout tvRedirectWarning, @NonNull TextView tvSkuName, @NonNull TextView tvSub1,
      @NonNull TextView tvSub2, @NonNull TextView tvSub3, @NonNull TextView tvSymbolSku,
      @NonNull TextView tvTitle, @NonNull TextView tvTotalPrice, @NonNull View view3,
      @NonNull View view4) {
    this.rootView = rootView;
    this.bitpayPromptDialog = bitpayPromptDialog;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnPurchase = btnPurchase;
    this.buttonPay = buttonPay;
    this.checkboxPrompt = checkboxPrompt;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.ivBackIcon = ivBackIcon;
    this.ivExternalIcon = ivExternalIcon;
    this.ivNowbuxCoin = ivNowbuxCoin;
    this.llSecureLabels = llSecureLabels;
    this.llTestOrder = llTestOrder;
    this.purchaseFragmentParent = purchaseFragmentParent;
    this.purchaseMethodList = purchaseMethodList;
    this.textView = textView;
    this.textViewTestOrder = textViewTestOrder;
    this.textViewTitle = textViewTitle;
    this.tvNowGg = tvNowGg;
    this.tvPayButton = tvPayButton;
    this.tvRedirectWarning = tvRedirectWarning;
    this.tvSkuName = tvSkuName;
    this.tvSub1 = tvSub1;
    this.tvSub2 = tvSub2;
    this.tvSub3 = tvSub3;
    this.tvSymbolSku = tvSymbolSku;
    this.tvTitle = tvTitle;
    this.tvTotalPrice = tvTotalPrice;
    this.view3 = view3;
    this.view4 = view4;
  }

  /**
   * Returns the ConstraintLayout that bind cast from its argument, not a freshly inflated view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent. The inflater therefore has no parent from which to build layout
   * params for the root, and the root's own layout_ attributes are not applied until some
   * container adds it.
   */
  @NonNull
  public static FragmentPurchaseNowbuxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always tells the inflater not to attach, so the parent is used only to build the root's layout
   * params. Attaching is then done separately, below.
   */
  @NonNull
  public static FragmentPurchaseNowbuxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps inflate returning the layout's own root rather than the parent. bind
    // needs that root, because it casts it to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_purchase_nowbux, parent, false);
    if (attachToParent) {
      // parent is @Nullable, but this line dereferences it. Passing attachToParent true with a
      // null parent throws a NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose hierarchy has all the listed IDs and whose root is a ConstraintLayout.
   * Lookups run in declaration order, so only the first missing view is ever reported.
   */
  @NonNull
  public static FragmentPurchaseNowbuxBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress. Every step assigns it before searching, so after a
    // break it still names the view that was not found.
    int id;
    // Every failed lookup breaks out of this labeled block to the shared error path below. Only a
    // full run reaches the return inside it.
    missingId: {
      id = R.id.bitpay_prompt_dialog;
      // ViewBindings.findChildViewById searches the root's descendants, not the root itself, and
      // returns null when nothing matches. That null is what triggers the break.
      ConstraintLayout bitpayPromptDialog = ViewBindings.findChildViewById(rootView, id);
      if (bitpayPromptDialog == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btn_purchase;
      ConstraintLayout btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.button_pay;
      TextView buttonPay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPay == null) {
        break missingId;
      }

      id = R.id.checkbox_prompt;
      CheckBox checkboxPrompt = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPrompt == null) {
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

      id = R.id.ivBackIcon;
      ImageView ivBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBackIcon == null) {
        break missingId;
      }

      id = R.id.iv_external_icon;
      ImageView ivExternalIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivExternalIcon == null) {
        break missingId;
      }

      id = R.id.iv_nowbux_coin;
      ImageView ivNowbuxCoin = ViewBindings.findChildViewById(rootView, id);
      if (ivNowbuxCoin == null) {
        break missingId;
      }

      id = R.id.llSecureLabels;
      LinearLayout llSecureLabels = ViewBindings.findChildViewById(rootView, id);
      if (llSecureLabels == null) {
        break missingId;
      }

      id = R.id.llTestOrder;
      LinearLayout llTestOrder = ViewBindings.findChildViewById(rootView, id);
      if (llTestOrder == null) {
        break missingId;
      }

      // The root is cast here, between the child lookups. A root that is not a ConstraintLayout
      // throws ClassCastException at this point, but only if every earlier lookup succeeded;
      // otherwise the missing-ID error wins.
      ConstraintLayout purchaseFragmentParent = (ConstraintLayout) rootView;

      id = R.id.purchase_method_list;
      RecyclerView purchaseMethodList = ViewBindings.findChildViewById(rootView, id);
      if (purchaseMethodList == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textViewTestOrder;
      TextView textViewTestOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewTestOrder == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_now_gg;
      TextView tvNowGg = ViewBindings.findChildViewById(rootView, id);
      if (tvNowGg == null) {
        break missingId;
      }

      id = R.id.tv_pay_button;
      TextView tvPayButton = ViewBindings.findChildViewById(rootView, id);
      if (tvPayButton == null) {
        break missingId;
      }

      id = R.id.tv_redirect_warning;
      LinearLayout tvRedirectWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvRedirectWarning == null) {
        break missingId;
      }

      id = R.id.tv_sku_name;
      TextView tvSkuName = ViewBindings.findChildViewById(rootView, id);
      if (tvSkuName == null) {
        break missingId;
      }

      id = R.id.tv_sub1;
      TextView tvSub1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSub1 == null) {
        break missingId;
      }

      id = R.id.tv_sub2;
      TextView tvSub2 = ViewBindings.findChildViewById(rootView, id);
      if (tvSub2 == null) {
        break missingId;
      }

      id = R.id.tv_sub3;
      TextView tvSub3 = ViewBindings.findChildViewById(rootView, id);
      if (tvSub3 == null) {
        break missingId;
      }

      id = R.id.tv_symbol_sku;
      TextView tvSymbolSku = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolSku == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_price;
      TextView tvTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      // Only reached when every lookup returned non-null. The same root cast is repeated for the
      // rootView field, so rootView and purchaseFragmentParent are one object.
      return new FragmentPurchaseNowbuxBinding((ConstraintLayout) rootView, bitpayPromptDialog,
          btnCancel, btnConfirm, btnPurchase, buttonPay, checkboxPrompt, guideline3, guideline4,
          guideline5, ivBackIcon, ivExternalIcon, ivNowbuxCoin, llSecureLabels, llTestOrder,
          purchaseFragmentParent, purchaseMethodList, textView, textViewTestOrder, textViewTitle,
          tvNowGg, tvPayButton, tvRedirectWarning, tvSkuName, tvSub1, tvSub2, tvSub3, tvSymbolSku,
          tvTitle, tvTotalPrice, view3, view4);
    }
    // Reached only through a break. getResourceName turns the ID into its package:type/entry form.
    // For example, if btn_confirm is absent while the first two lookups succeed, the message ends
    // with the app package followed by :id/btn_confirm.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the failure as a NullPointerException, not a resource error, so callers that catch
    // by type must catch this class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
