/*
 * Gives typed access to the views of the pending-purchase screen layout. A caller either inflates
 * the layout through one of the inflate overloads or hands an already inflated tree to bind. Both
 * paths end in bind, which looks up each required child by resource id and passes all of them to
 * the private constructor. The resulting object holds only final references into that view tree
 * and keeps no other state.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import gg.ralvolin.billing.service.R;

public final class FragmentPrimePurchasePendingBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, so the ViewBinding contract returns the root typed
   * as FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnContinueWithoutPrime;

  @NonNull
  public final Guideline guidelineTopBar;

  @NonNull
  public final ImageView ivBackIcon;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView time;

  @NonNull
  public final LinearLayout timerCenterBlock;

  @NonNull
  public final TextView tvMins;

  @NonNull
  public final TextView tvPaymentPending;

  @NonNull
  public final TextView tvPendingSubtext;

  /**
   * Only bind calls this, after every lookup has succeeded, so each field is non-null as
   * annotated.
   */
  private FragmentPrimePurchasePendingBinding(@NonNull FrameLayout rootView,
      @NonNull TextView btnContinueWithoutPrime, @NonNull Guideline guidelineTopBar,
      @NonNull ImageView ivBackIcon, @NonNull CircularProgressIndicator progressBar,
      @NonNull TextView textViewTitle, @NonNull TextView time,
      @NonNull LinearLayout timerCenterBlock, @NonNull TextView tvMins,
      @NonNull TextView tvPaymentPending, @NonNull TextView tvPendingSubtext) {
    this.rootView = rootView;
    this.btnContinueWithoutPrime = btnContinueWithoutPrime;
    this.guidelineTopBar = guidelineTopBar;
    this.ivBackIcon = ivBackIcon;
    this.progressBar = progressBar;
    this.textViewTitle = textViewTitle;
    this.time = time;
    this.timerCenterBlock = timerCenterBlock;
    this.tvMins = tvMins;
    this.tvPaymentPending = tvPaymentPending;
    this.tvPendingSubtext = tvPendingSubtext;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not resolved against a container
   * and nothing is attached.
   */
  @NonNull
  public static FragmentPrimePurchasePendingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrimePurchasePendingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, so inflate returns the layout's own root
    // rather than the parent; the parent is still passed so root layout params are generated from
    // it.
    View root = inflater.inflate(R.layout.fragment_prime_purchase_pending, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrimePurchasePendingBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it holds exactly the id of the view that
    // was absent and the message below names that view.
    int id;
    // Labelled block: any break skips the return and falls through to the missing-view error, so
    // reaching the return means every lookup succeeded.
    missingId: {
      id = R.id.btn_continue_without_prime;
      TextView btnContinueWithoutPrime = ViewBindings.findChildViewById(rootView, id);
      if (btnContinueWithoutPrime == null) {
        break missingId;
      }

      id = R.id.guidelineTopBar;
      Guideline guidelineTopBar = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTopBar == null) {
        break missingId;
      }

      id = R.id.ivBackIcon;
      ImageView ivBackIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivBackIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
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

      id = R.id.timerCenterBlock;
      LinearLayout timerCenterBlock = ViewBindings.findChildViewById(rootView, id);
      if (timerCenterBlock == null) {
        break missingId;
      }

      id = R.id.tvMins;
      TextView tvMins = ViewBindings.findChildViewById(rootView, id);
      if (tvMins == null) {
        break missingId;
      }

      id = R.id.tvPaymentPending;
      TextView tvPaymentPending = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentPending == null) {
        break missingId;
      }

      id = R.id.tvPendingSubtext;
      TextView tvPendingSubtext = ViewBindings.findChildViewById(rootView, id);
      if (tvPendingSubtext == null) {
        break missingId;
      }

      // The cast requires the bound tree's root to be a FrameLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentPrimePurchasePendingBinding((FrameLayout) rootView,
          btnContinueWithoutPrime, guidelineTopBar, ivBackIcon, progressBar, textViewTitle, time,
          timerCenterBlock, tvMins, tvPaymentPending, tvPendingSubtext);
    }
    // Turns the numeric id back into its full resource name, so a missing tvMins is reported in
    // the form <package>:id/tvMins.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
