/*
 * Gives typed access to the views of the confirmed layout, whose root is a FrameLayout. Both
 * inflate overloads build the tree from R.layout.fragment_confirmed and hand its root to bind.
 * bind resolves eleven required children by ID, or throws naming the first one absent, then stores
 * them through the private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import gg.ralvolin.billing.service.R;

public final class FragmentConfirmedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The lookup requires a Lottie LottieAnimationView under this ID; a plain view with the same ID
   * would fail the cast in bind.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button buttonContinueIap;

  @NonNull
  public final ImageView icNowbux;

  @NonNull
  public final ImageView icPaymentConfirmed;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textViewTestOrder;

  @NonNull
  public final TextView tvOrderId;

  @NonNull
  public final TextView tvOrderNumLabel;

  @NonNull
  public final TextView tvPaymentConfirmed;

  @NonNull
  public final TextView tvUpdatedNowbuxBalance;

  /**
   * Typed as plain View, so any view class carrying this ID satisfies the lookup.
   */
  @NonNull
  public final View view2;

  /**
   * Private so that only bind can create instances, and only with every view already found.
   */
  private FragmentConfirmedBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animationView, @NonNull Button buttonContinueIap,
      @NonNull ImageView icNowbux, @NonNull ImageView icPaymentConfirmed,
      @NonNull LinearLayout linearLayout, @NonNull TextView textViewTestOrder,
      @NonNull TextView tvOrderId, @NonNull TextView tvOrderNumLabel,
      @NonNull TextView tvPaymentConfirmed, @NonNull TextView tvUpdatedNowbuxBalance,
      @NonNull View view2) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.buttonContinueIap = buttonContinueIap;
    this.icNowbux = icNowbux;
    this.icPaymentConfirmed = icPaymentConfirmed;
    this.linearLayout = linearLayout;
    this.textViewTestOrder = textViewTestOrder;
    this.tvOrderId = tvOrderId;
    this.tvOrderNumLabel = tvOrderNumLabel;
    this.tvPaymentConfirmed = tvPaymentConfirmed;
    this.tvUpdatedNowbuxBalance = tvUpdatedNowbuxBalance;
    this.view2 = view2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmedBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the returned view is the layout root itself; attaching,
    // if requested, happens separately below.
    View root = inflater.inflate(R.layout.fragment_confirmed, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before any
      // binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmedBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Lookups run in field order, and the first null stops the search. For example, if only
    // tvOrderId is missing, the earlier six views are found and id exits as R.id.tvOrderId.
    missingId: {
      id = R.id.animationView;
      // Returns null when no descendant has the ID. A match of a different class throws
      // ClassCastException when the result is assigned.
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.buttonContinueIap;
      Button buttonContinueIap = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinueIap == null) {
        break missingId;
      }

      id = R.id.icNowbux;
      ImageView icNowbux = ViewBindings.findChildViewById(rootView, id);
      if (icNowbux == null) {
        break missingId;
      }

      id = R.id.icPaymentConfirmed;
      ImageView icPaymentConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (icPaymentConfirmed == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.textViewTestOrder;
      TextView textViewTestOrder = ViewBindings.findChildViewById(rootView, id);
      if (textViewTestOrder == null) {
        break missingId;
      }

      id = R.id.tvOrderId;
      TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderId == null) {
        break missingId;
      }

      id = R.id.tvOrderNumLabel;
      TextView tvOrderNumLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNumLabel == null) {
        break missingId;
      }

      id = R.id.tvPaymentConfirmed;
      TextView tvPaymentConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentConfirmed == null) {
        break missingId;
      }

      id = R.id.tvUpdatedNowbuxBalance;
      TextView tvUpdatedNowbuxBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatedNowbuxBalance == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all lookups have succeeded, so a root of the
      // wrong type fails here rather than earlier.
      return new FragmentConfirmedBinding((FrameLayout) rootView, animationView, buttonContinueIap,
          icNowbux, icPaymentConfirmed, linearLayout, textViewTestOrder, tvOrderId, tvOrderNumLabel,
          tvPaymentConfirmed, tvUpdatedNowbuxBalance, view2);
    }
    // Only a break reaches this line. id still holds the failing ID, which becomes its full
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
