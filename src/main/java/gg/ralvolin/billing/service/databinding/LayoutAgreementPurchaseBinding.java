/*
 * Binds the agreement section of a purchase screen, whose layout is inflated straight into a
 * parent that the caller supplies. inflate adds the layout's views to that parent and then runs
 * bind on the parent, so the parent itself becomes the binding's root. bind fails at the first
 * missing required child but still succeeds when textView5 is absent.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class LayoutAgreementPurchaseBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox checkboxAgreement;

  @NonNull
  public final ConstraintLayout constraintLayout;

  /**
   * May be null: bind stores the lookup result without checking it, so layouts lacking this view
   * still bind.
   */
  @Nullable
  public final TextView textView5;

  @NonNull
  public final TextView tvAgreement;

  private LayoutAgreementPurchaseBinding(@NonNull View rootView,
      @NonNull CheckBox checkboxAgreement, @NonNull ConstraintLayout constraintLayout,
      @Nullable TextView textView5, @NonNull TextView tvAgreement) {
    this.rootView = rootView;
    this.checkboxAgreement = checkboxAgreement;
    this.constraintLayout = constraintLayout;
    this.textView5 = textView5;
    this.tvAgreement = tvAgreement;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAgreementPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout has no standalone root of its own, so its views must go into a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the layout's children to parent, which is why bind is then
    // called on parent.
    inflater.inflate(R.layout.layout_agreement_purchase, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutAgreementPurchaseBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.checkbox_agreement;
      CheckBox checkboxAgreement = ViewBindings.findChildViewById(rootView, id);
      if (checkboxAgreement == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      // Uses the id inline rather than through id, so a null result neither aborts binding nor
      // changes which id is reported as missing.
      TextView textView5 = ViewBindings.findChildViewById(rootView, R.id.textView5);

      id = R.id.tv_agreement;
      TextView tvAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreement == null) {
        break missingId;
      }

      return new LayoutAgreementPurchaseBinding(rootView, checkboxAgreement, constraintLayout,
          textView5, tvAgreement);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
