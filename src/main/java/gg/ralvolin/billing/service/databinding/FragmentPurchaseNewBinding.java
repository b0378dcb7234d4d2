/*
 * Holds typed references to the fragment_purchase_new layout: its ConstraintLayout root and the 24
 * views below it. inflate builds the view tree and hands it to bind. bind looks up every view
 * below the root by id in a fixed order and takes the root itself as purchaseFragmentParent. It
 * then either returns a binding with every handle set or throws, naming the first missing id.
 * Nothing is looked up again later, so all handles stay tied to the one tree that was bound.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import gg.ralvolin.billing.service.R;

/**
 * Typed handles to the views of fragment_purchase_new, the purchase screen with its pay methods.
 */
public final class FragmentPurchaseNewBinding implements ViewBinding {
  /**
   * The same object as purchaseFragmentParent; this private field is what getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public handle is final and non-null because bind builds a binding only after all of them
   * were found, so callers need no null checks.
   */
  @NonNull
  public final LinearLayout bitpayPromptDialog;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout btnPurchase;

  /**
   * The declared types are binding: if the layout's view with this id were not a CheckBox, bind
   * would fail with ClassCastException rather than with the missing-view message, and the same
   * holds for every other handle.
   */
  @NonNull
  public final CheckBox checkboxPrompt;

  @NonNull
  public final LinearLayout gamePill;

  @NonNull
  public final ImageView ivBackIcon;

  @NonNull
  public final ImageView ivCloseIcon;

  @NonNull
  public final ImageView ivExternalIcon;

  @NonNull
  public final ImageView ivGameIcon;

  @NonNull
  public final ImageView ivNowbuxCoinIcon;

  @NonNull
  public final ImageView ivOfferLogo;

  @NonNull
  public final LinearLayout llOfferView;

  @NonNull
  public final LinearLayout llTestOrder;

  /**
   * This is the root view itself, taken by cast in bind, since the id search used for the other
   * handles covers only the root's descendants.
   */
  @NonNull
  public final ConstraintLayout purchaseFragmentParent;

  @NonNull
  public final RecyclerView purchaseMethodList;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView tvAgreement;

  @NonNull
  public final TextView tvDiscountDesc;

  @NonNull
  public final TextView tvEffectivePrice;

  @NonNull
  public final TextView tvGameName;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvPayButton;

  @NonNull
  public final TextView tvRedirectWarning;

  @NonNull
  public final TextView tvSkuName;

  /**
   * Arguments arrive in the order bind passes them; many share a type, so swapping two TextView
   * arguments would still compile but point the handles at the wrong views.
   */
  private FragmentPurchaseNewBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bitpayPromptDialog, @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull LinearLayout btnPurchase, @NonNull CheckBox checkboxPrompt, @NonNull LinearLayout gamePill, @NonNull ImageView ivBackIcon, @NonNull ImageView ivCloseIcon, @NonNull ImageView ivExternalIcon, @NonNull ImageView ivGameIcon, @NonNull ImageView ivNowbuxCoinIcon, @NonNull ImageView ivOfferLogo, @NonNull LinearLayout llOfferView, @NonNull LinearLayout llTestOrder, @NonNull ConstraintLayout purchaseFragmentParent, @NonNull RecyclerView purchaseMethodList, @NonNull TextView textViewTitle, @NonNull TextView tvAgreement, @NonNull TextView tvDiscountDesc, @NonNull TextView tvEffectivePrice, @NonNull TextView tvGameName, @NonNull TextView tvOriginalPrice, @NonNull TextView tvPayButton, @NonNull TextView tvRedirectWarning, @NonNull TextView tvSkuName) {
    this.rootView = rootView;
    this.bitpayPromptDialog = bitpayPromptDialog;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnPurchase = btnPurchase;
    this.checkboxPrompt = checkboxPrompt;
    this.gamePill = gamePill;
    this.ivBackIcon = ivBackIcon;
    this.ivCloseIcon = ivCloseIcon;
    this.ivExternalIcon = ivExternalIcon;
    this.ivGameIcon = ivGameIcon;
    this.ivNowbuxCoinIcon = ivNowbuxCoinIcon;
    this.ivOfferLogo = ivOfferLogo;
    this.llOfferView = llOfferView;
    this.llTestOrder = llTestOrder;
    this.purchaseFragmentParent = purchaseFragmentParent;
    this.purchaseMethodList = purchaseMethodList;
    this.textViewTitle = textViewTitle;
    this.tvAgreement = tvAgreement;
    this.tvDiscountDesc = tvDiscountDesc;
    this.tvEffectivePrice = tvEffectivePrice;
    this.tvGameName = tvGameName;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPayButton = tvPayButton;
    this.tvRedirectWarning = tvRedirectWarning;
    this.tvSkuName = tvSkuName;
  }

  /**
   * The ConstraintLayout root, the view to place on screen or to return from a fragment's
   * onCreateView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout_ attributes cannot be turned into layout params and are
   * dropped; use the three-argument form when the container is known.
   */
  @NonNull
  public static FragmentPurchaseNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurchaseNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it; attaching is done by
    // hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_purchase_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurchaseNewBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the view that was missing;
    // the order below only decides which id is reported when several are absent.
    missingId: {
      id = R.id.bitpay_prompt_dialog;
      // ViewBindings.findChildViewById searches the root's descendants and casts the match to the
      // variable's type.
      LinearLayout bitpayPromptDialog = ViewBindings.findChildViewById(rootView, id);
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
      LinearLayout btnPurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchase == null) {
        break missingId;
      }

      id = R.id.checkbox_prompt;
      CheckBox checkboxPrompt = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPrompt == null) {
        break missingId;
      }

      id = R.id.game_pill;
      LinearLayout gamePill = ViewBindings.findChildViewById(rootView, id);
      if (gamePill == null) {
        break missingId;
      }

      id = R.id.ivBackIcon;
      ImageView ivBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBackIcon == null) {
        break missingId;
      }

      id = R.id.ivCloseIcon;
      ImageView ivCloseIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseIcon == null) {
        break missingId;
      }

      id = R.id.iv_external_icon;
      ImageView ivExternalIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivExternalIcon == null) {
        break missingId;
      }

      id = R.id.iv_game_icon;
      ImageView ivGameIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGameIcon == null) {
        break missingId;
      }

      id = R.id.iv_nowbux_coin_icon;
      ImageView ivNowbuxCoinIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivNowbuxCoinIcon == null) {
        break missingId;
      }

      id = R.id.iv_offer_logo;
      ImageView ivOfferLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivOfferLogo == null) {
        break missingId;
      }

      id = R.id.ll_offer_view;
      LinearLayout llOfferView = ViewBindings.findChildViewById(rootView, id);
      if (llOfferView == null) {
        break missingId;
      }

      id = R.id.llTestOrder;
      LinearLayout llTestOrder = ViewBindings.findChildViewById(rootView, id);
      if (llTestOrder == null) {
        break missingId;
      }

      id = R.id.purchase_method_list;
      RecyclerView purchaseMethodList = ViewBindings.findChildViewById(rootView, id);
      if (purchaseMethodList == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      id = R.id.tv_discount_desc;
      TextView tvDiscountDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountDesc == null) {
        break missingId;
      }

      id = R.id.tv_effective_price;
      TextView tvEffectivePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvEffectivePrice == null) {
        break missingId;
      }

      id = R.id.tv_game_name;
      TextView tvGameName = ViewBindings.findChildViewById(rootView, id);
      if (tvGameName == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      id = R.id.tv_pay_button;
      TextView tvPayButton = ViewBindings.findChildViewById(rootView, id);
      if (tvPayButton == null) {
        break missingId;
      }

      id = R.id.tv_redirect_warning;
      TextView tvRedirectWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvRedirectWarning == null) {
        break missingId;
      }

      id = R.id.tv_sku_name;
      TextView tvSkuName = ViewBindings.findChildViewById(rootView, id);
      if (tvSkuName == null) {
        break missingId;
      }

      // The root is the purchaseFragmentParent view, so no search is made for it; a root that is
      // not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout purchaseFragmentParent = (ConstraintLayout) rootView;

      // The root goes in twice, once as the private rootView and once as the public
      // purchaseFragmentParent, so both refer to the same object.
      return new FragmentPurchaseNewBinding((ConstraintLayout) rootView, bitpayPromptDialog, btnCancel, btnConfirm, btnPurchase, checkboxPrompt, gamePill, ivBackIcon, ivCloseIcon, ivExternalIcon, ivGameIcon, ivNowbuxCoinIcon, ivOfferLogo, llOfferView, llTestOrder, purchaseFragmentParent, purchaseMethodList, textViewTitle, tvAgreement, tvDiscountDesc, tvEffectivePrice, tvGameName, tvOriginalPrice, tvPayButton, tvRedirectWarning, tvSkuName);
    }
    // The message names the missing view in the form "package:id/tv_sku_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
