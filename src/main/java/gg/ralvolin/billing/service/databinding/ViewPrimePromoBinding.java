/*
 * Gives typed access to the views of the promotion card layout, whose root is a CardView.
 * Inflating through either inflate overload, or handing an existing view tree to bind, ends in
 * bind. bind resolves every required descendant by resource id in a fixed order and only then
 * builds the instance through the private constructor. If any lookup returns null, construction
 * stops and bind throws an exception naming the first absent id. The instance holds only final
 * references into that tree.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public final class ViewPrimePromoBinding implements ViewBinding {
  /**
   * Same object as primeSheetCard; bind fills both from the root view passed to it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnGetPrimeMembership;

  @NonNull
  public final Button btnSkipPrimeMembership;

  @NonNull
  public final CheckBox cbDontShow7Days;

  @NonNull
  public final LinearLayout chipSavingWithPrime;

  @NonNull
  public final ImageView ivCurrentSavingIcon;

  @NonNull
  public final ImageView ivPrimeMonthlyIcon;

  @NonNull
  public final ImageView ivPrimeSavingIcon;

  @NonNull
  public final LinearLayout layoutDontShow7Days;

  @NonNull
  public final ConstraintLayout primeProgressOverlay;

  /**
   * Not looked up by id: it is the root view itself, so getRoot and this field return the same
   * CardView.
   */
  @NonNull
  public final CardView primeSheetCard;

  @NonNull
  public final TextView tvBluestacks;

  @NonNull
  public final TextView tvCurrentSaving;

  @NonNull
  public final TextView tvCurrentSavingLabel;

  @NonNull
  public final TextView tvCurrentSavingValue;

  @NonNull
  public final TextView tvDiscountCurrentSaving;

  @NonNull
  public final TextView tvDiscountPrimeSaving;

  @NonNull
  public final TextView tvDontShow7Days;

  @NonNull
  public final TextView tvJoinPrimeDesc;

  @NonNull
  public final TextView tvPrime;

  @NonNull
  public final TextView tvPrimeBenefitLabel;

  @NonNull
  public final TextView tvPrimeBenefitMonthlyLabel;

  @NonNull
  public final TextView tvPrimeBenefitMonthlyValue;

  @NonNull
  public final TextView tvPrimeBenefitValue;

  @NonNull
  public final TextView tvPrimeWord;

  @NonNull
  public final TextView tvSavingWith;

  /**
   * Parameters mirror the field order; only bind invokes this, once every lookup has succeeded, so
   * all 26 references are non-null.
   */
  private ViewPrimePromoBinding(@NonNull CardView rootView, @NonNull Button btnGetPrimeMembership,
      @NonNull Button btnSkipPrimeMembership, @NonNull CheckBox cbDontShow7Days,
      @NonNull LinearLayout chipSavingWithPrime, @NonNull ImageView ivCurrentSavingIcon,
      @NonNull ImageView ivPrimeMonthlyIcon, @NonNull ImageView ivPrimeSavingIcon,
      @NonNull LinearLayout layoutDontShow7Days, @NonNull ConstraintLayout primeProgressOverlay,
      @NonNull CardView primeSheetCard, @NonNull TextView tvBluestacks,
      @NonNull TextView tvCurrentSaving, @NonNull TextView tvCurrentSavingLabel,
      @NonNull TextView tvCurrentSavingValue, @NonNull TextView tvDiscountCurrentSaving,
      @NonNull TextView tvDiscountPrimeSaving, @NonNull TextView tvDontShow7Days,
      @NonNull TextView tvJoinPrimeDesc, @NonNull TextView tvPrime,
      @NonNull TextView tvPrimeBenefitLabel, @NonNull TextView tvPrimeBenefitMonthlyLabel,
      @NonNull TextView tvPrimeBenefitMonthlyValue, @NonNull TextView tvPrimeBenefitValue,
      @NonNull TextView tvPrimeWord, @NonNull TextView tvSavingWith) {
    this.rootView = rootView;
    this.btnGetPrimeMembership = btnGetPrimeMembership;
    this.btnSkipPrimeMembership = btnSkipPrimeMembership;
    this.cbDontShow7Days = cbDontShow7Days;
    this.chipSavingWithPrime = chipSavingWithPrime;
    this.ivCurrentSavingIcon = ivCurrentSavingIcon;
    this.ivPrimeMonthlyIcon = ivPrimeMonthlyIcon;
    this.ivPrimeSavingIcon = ivPrimeSavingIcon;
    this.layoutDontShow7Days = layoutDontShow7Days;
    this.primeProgressOverlay = primeProgressOverlay;
    this.primeSheetCard = primeSheetCard;
    this.tvBluestacks = tvBluestacks;
    this.tvCurrentSaving = tvCurrentSaving;
    this.tvCurrentSavingLabel = tvCurrentSavingLabel;
    this.tvCurrentSavingValue = tvCurrentSavingValue;
    this.tvDiscountCurrentSaving = tvDiscountCurrentSaving;
    this.tvDiscountPrimeSaving = tvDiscountPrimeSaving;
    this.tvDontShow7Days = tvDontShow7Days;
    this.tvJoinPrimeDesc = tvJoinPrimeDesc;
    this.tvPrime = tvPrime;
    this.tvPrimeBenefitLabel = tvPrimeBenefitLabel;
    this.tvPrimeBenefitMonthlyLabel = tvPrimeBenefitMonthlyLabel;
    this.tvPrimeBenefitMonthlyValue = tvPrimeBenefitMonthlyValue;
    this.tvPrimeBenefitValue = tvPrimeBenefitValue;
    this.tvPrimeWord = tvPrimeWord;
    this.tvSavingWith = tvSavingWith;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a container and without attaching; the caller places getRoot
   * into a hierarchy itself.
   */
  @NonNull
  public static ViewPrimePromoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPrimePromoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the CardView root itself; parent is passed only
    // so its layout params are generated for that root.
    View root = inflater.inflate(R.layout.view_prime_promo, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException, so the
    // two arguments must agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPrimePromoBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it is the id that failed.
    int id;
    // Every break exits to the error code after this block; the return inside runs only when all
    // 24 lookups found their view.
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first in that
      // order is reported. For example, if both cb_dont_show_7_days and tv_prime are absent, the
      // error names cb_dont_show_7_days.
      id = R.id.btn_get_prime_membership;
      Button btnGetPrimeMembership = ViewBindings.findChildViewById(rootView, id);
      if (btnGetPrimeMembership == null) {
        break missingId;
      }

      id = R.id.btn_skip_prime_membership;
      Button btnSkipPrimeMembership = ViewBindings.findChildViewById(rootView, id);
      if (btnSkipPrimeMembership == null) {
        break missingId;
      }

      id = R.id.cb_dont_show_7_days;
      CheckBox cbDontShow7Days = ViewBindings.findChildViewById(rootView, id);
      if (cbDontShow7Days == null) {
        break missingId;
      }

      id = R.id.chip_saving_with_prime;
      LinearLayout chipSavingWithPrime = ViewBindings.findChildViewById(rootView, id);
      if (chipSavingWithPrime == null) {
        break missingId;
      }

      id = R.id.iv_current_saving_icon;
      ImageView ivCurrentSavingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCurrentSavingIcon == null) {
        break missingId;
      }

      id = R.id.iv_prime_monthly_icon;
      ImageView ivPrimeMonthlyIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPrimeMonthlyIcon == null) {
        break missingId;
      }

      id = R.id.iv_prime_saving_icon;
      ImageView ivPrimeSavingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPrimeSavingIcon == null) {
        break missingId;
      }

      id = R.id.layout_dont_show_7_days;
      LinearLayout layoutDontShow7Days = ViewBindings.findChildViewById(rootView, id);
      if (layoutDontShow7Days == null) {
        break missingId;
      }

      id = R.id.prime_progress_overlay;
      ConstraintLayout primeProgressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (primeProgressOverlay == null) {
        break missingId;
      }

      // Filled from the root itself rather than by lookup, because findChildViewById skips the
      // root view. id is left untouched here, and the cast throws ClassCastException if the bound
      // root is not a CardView.
      CardView primeSheetCard = (CardView) rootView;

      // id is reassigned before this and each later lookup, so a failure below is reported under
      // its own id and not under prime_progress_overlay's.
      id = R.id.tv_bluestacks;
      TextView tvBluestacks = ViewBindings.findChildViewById(rootView, id);
      if (tvBluestacks == null) {
        break missingId;
      }

      id = R.id.tv_current_saving;
      TextView tvCurrentSaving = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSaving == null) {
        break missingId;
      }

      id = R.id.tv_current_saving_label;
      TextView tvCurrentSavingLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSavingLabel == null) {
        break missingId;
      }

      id = R.id.tv_current_saving_value;
      TextView tvCurrentSavingValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentSavingValue == null) {
        break missingId;
      }

      id = R.id.tv_discount_current_saving;
      TextView tvDiscountCurrentSaving = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountCurrentSaving == null) {
        break missingId;
      }

      id = R.id.tv_discount_prime_saving;
      TextView tvDiscountPrimeSaving = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscountPrimeSaving == null) {
        break missingId;
      }

      id = R.id.tv_dont_show_7_days;
      TextView tvDontShow7Days = ViewBindings.findChildViewById(rootView, id);
      if (tvDontShow7Days == null) {
        break missingId;
      }

      id = R.id.tv_join_prime_desc;
      TextView tvJoinPrimeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvJoinPrimeDesc == null) {
        break missingId;
      }

      id = R.id.tv_prime;
      TextView tvPrime = ViewBindings.findChildViewById(rootView, id);
      if (tvPrime == null) {
        break missingId;
      }

      id = R.id.tv_prime_benefit_label;
      TextView tvPrimeBenefitLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimeBenefitLabel == null) {
        break missingId;
      }

      id = R.id.tv_prime_benefit_monthly_label;
      TextView tvPrimeBenefitMonthlyLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimeBenefitMonthlyLabel == null) {
        break missingId;
      }

      id = R.id.tv_prime_benefit_monthly_value;
      TextView tvPrimeBenefitMonthlyValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimeBenefitMonthlyValue == null) {
        break missingId;
      }

      id = R.id.tv_prime_benefit_value;
      TextView tvPrimeBenefitValue = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimeBenefitValue == null) {
        break missingId;
      }

      id = R.id.tv_prime_word;
      TextView tvPrimeWord = ViewBindings.findChildViewById(rootView, id);
      if (tvPrimeWord == null) {
        break missingId;
      }

      id = R.id.tv_saving_with;
      TextView tvSavingWith = ViewBindings.findChildViewById(rootView, id);
      if (tvSavingWith == null) {
        break missingId;
      }

      // The same root is passed twice, once as rootView and once as primeSheetCard, so both fields
      // reference one object.
      return new ViewPrimePromoBinding((CardView) rootView, btnGetPrimeMembership,
          btnSkipPrimeMembership, cbDontShow7Days, chipSavingWithPrime, ivCurrentSavingIcon,
          ivPrimeMonthlyIcon, ivPrimeSavingIcon, layoutDontShow7Days, primeProgressOverlay,
          primeSheetCard, tvBluestacks, tvCurrentSaving, tvCurrentSavingLabel, tvCurrentSavingValue,
          tvDiscountCurrentSaving, tvDiscountPrimeSaving, tvDontShow7Days, tvJoinPrimeDesc,
          tvPrime, tvPrimeBenefitLabel, tvPrimeBenefitMonthlyLabel, tvPrimeBenefitMonthlyValue,
          tvPrimeBenefitValue, tvPrimeWord, tvSavingWith);
    }
    // getResourceName turns the integer id back into its <package>:id/name form for the message.
    // The thrown type is NullPointerException for every missing view, which is what any code
    // catching a bind failure must expect.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
