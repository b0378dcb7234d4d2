/*
 * Holds typed references to the nine child views of the fragment_incomplete layout, whose root is
 * a ConstraintLayout. Either inflate overload inflates that layout and passes the root to bind, or
 * a caller can bind an already inflated view directly. bind resolves every child by ID before the
 * private constructor runs, so an instance exists only when all of them were found, and each
 * public field is then final and non-null.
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

public final class FragmentIncompleteBinding implements ViewBinding {
  /**
   * This is the same object that was passed to bind, and getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonClose;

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

  private FragmentIncompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonClose, @NonNull Guideline guideline2, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull Guideline guideline5, @NonNull TextView paymentPen,
      @NonNull TextView supportCopy, @NonNull TextView textView2, @NonNull TextView tvFeedback) {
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
  public static FragmentIncompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no LayoutParams are built from the root's layout_* attributes at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because with true LayoutInflater returns the
    // parent rather than the layout root, and bind would then search the wrong view. Passing
    // parent still gives the root matching LayoutParams.
    View root = inflater.inflate(R.layout.fragment_incomplete, parent, false);
    // parent must be non-null here, otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncompleteBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its ID.
    int id;
    // Each break leaves the ID of the failed lookup in id. If both payment_pen and tv_feedback are
    // absent, the search stops at payment_pen and only that one is reported.
    missingId: {
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.guideline2;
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

      // This is reached only after all nine lookups succeed; a root that is not a ConstraintLayout
      // then throws ClassCastException.
      return new FragmentIncompleteBinding((ConstraintLayout) rootView, buttonClose, guideline2,
          guideline3, guideline4, guideline5, paymentPen, supportCopy, textView2, tvFeedback);
    }
    // getResourceName returns the package:type/entry form, so the message ends in id/button_close
    // when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
