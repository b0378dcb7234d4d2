/*
 * Binds an agreement layout variant that is inflated directly into a caller's parent, with that
 * parent serving as the root. Only constraint_layout is required. tv_agreement may be absent, so
 * bind throws only when the constraint layout cannot be found.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class LayoutAgreementPurchaseNowbuxBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * Nullable because bind stores whatever the lookup returns; callers must check it before use.
   */
  @Nullable
  public final TextView tvAgreement;

  private LayoutAgreementPurchaseNowbuxBinding(@NonNull View rootView,
      @NonNull ConstraintLayout constraintLayout, @Nullable TextView tvAgreement) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.tvAgreement = tvAgreement;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAgreementPurchaseNowbuxBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The views need a container to go into, because the parent itself becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent, so the following bind searches parent for them.
    inflater.inflate(R.layout.layout_agreement_purchase_nowbux, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutAgreementPurchaseNowbuxBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      // Not guarded: if this id is missing, the holder is still built with a null field.
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, R.id.tv_agreement);

      return new LayoutAgreementPurchaseNowbuxBinding(rootView, constraintLayout, tvAgreement);
    }
    // Reachable only from the constraint_layout check, so id always names that view here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
