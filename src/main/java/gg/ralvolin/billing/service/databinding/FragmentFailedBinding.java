/*
 * Gives typed access to the views of the failed layout, rooted in a ConstraintLayout. The inflate
 * overloads build R.layout.fragment_failed and pass the root to bind. bind checks nine children by
 * ID, including four Guidelines, and either builds the immutable holder or throws naming the first
 * missing ID.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class FragmentFailedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

  /**
   * The Guidelines are required like the visible views, so removing any of them from the layout
   * makes bind throw.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView paymentPen;

  @NonNull
  public final TextView supportCopy;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView tvFeedback;

  /**
   * Reachable only from bind, after every argument has been confirmed non-null.
   */
  private FragmentFailedBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonClose,
      @NonNull Guideline guideline2, @NonNull Guideline guideline3, @NonNull Guideline guideline4,
      @NonNull Guideline guideline5, @NonNull TextView paymentPen, @NonNull TextView supportCopy,
      @NonNull TextView textView2, @NonNull TextView tvFeedback) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.guideline5 = guideline5;
    this.paymentPen = paymentPen;
    this.supportCopy = supportCopy;
    this.textView2 = textView2;
    this.tvFeedback = tvFeedback;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFailedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFailedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching is done manually afterwards, and the parent
    // still supplies the root's layout params.
    View root = inflater.inflate(R.layout.fragment_failed, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFailedBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The failing ID is whichever one was assigned last before the break. If button_close and
    // guideline2 are found but guideline3 is not, id exits as R.id.guideline3.
    missingId: {
      // Layout IDs here mix snake_case and camelCase, and each lookup must match the layout's
      // exact ID.
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.guideline2;
      // A view found under this ID that is not a Guideline throws ClassCastException when
      // assigned.
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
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

      id = R.id.payment_pen;
      TextView paymentPen = ViewBindings.findChildViewById(rootView, id);
      if (paymentPen == null) {
        break missingId;
      }

      id = R.id.support_copy;
      TextView supportCopy = ViewBindings.findChildViewById(rootView, id);
      if (supportCopy == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all nine lookups succeed, so a root of
      // another type fails here.
      return new FragmentFailedBinding((ConstraintLayout) rootView, buttonClose, guideline2,
          guideline3, guideline4, guideline5, paymentPen, supportCopy, textView2, tvFeedback);
    }
    // getResourceName turns the integer ID held at the break into its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
