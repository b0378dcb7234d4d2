/*
 * Gives typed access to the views of the newer failed layout, rooted in a FrameLayout. The inflate
 * overloads build R.layout.fragment_failed_new and hand the root to bind. bind resolves ten
 * required children in a fixed order, then fills final fields through the private constructor, or
 * throws naming the first absent ID.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class FragmentFailedNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final TextView paymentPen;

  @NonNull
  public final TextView supportCopy;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView tvErrorDescription;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvOrderId;

  @NonNull
  public final TextView tvOrderLabel;

  /**
   * Typed as plain View, so any view class carrying the view3 ID is accepted.
   */
  @NonNull
  public final View view3;

  /**
   * Private so that instances exist only after bind has found every view.
   */
  private FragmentFailedNewBinding(@NonNull FrameLayout rootView, @NonNull Button buttonClose,
      @NonNull ImageView imageView3, @NonNull TextView paymentPen, @NonNull TextView supportCopy,
      @NonNull TextView textViewTitle, @NonNull TextView tvErrorDescription,
      @NonNull TextView tvFeedback, @NonNull TextView tvOrderId, @NonNull TextView tvOrderLabel,
      @NonNull View view3) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.imageView3 = imageView3;
    this.paymentPen = paymentPen;
    this.supportCopy = supportCopy;
    this.textViewTitle = textViewTitle;
    this.tvErrorDescription = tvErrorDescription;
    this.tvFeedback = tvFeedback;
    this.tvOrderId = tvOrderId;
    this.tvOrderLabel = tvOrderLabel;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFailedNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFailedNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToRoot false, so the returned view is the layout's
    // own root whether or not attaching is requested.
    View root = inflater.inflate(R.layout.fragment_failed_new, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; with a null parent this throws
      // NullPointerException before binding.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFailedNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Checks follow field order, so the first missing one decides the reported ID. For example,
    // with textViewTitle absent, the search stops after support_copy is found and id holds
    // R.id.textViewTitle.
    missingId: {
      // IDs such as button_close and payment_pen are searched only within this tree, so the same
      // names in another layout have no effect here.
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.imageView3;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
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

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_error_description;
      TextView tvErrorDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorDescription == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.tv_order_id;
      TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderId == null) {
        break missingId;
      }

      id = R.id.tv_order_label;
      TextView tvOrderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderLabel == null) {
        break missingId;
      }

      // Last check. Failing here means the nine earlier views were all found.
      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after every lookup succeeds; a root of another type throws
      // ClassCastException at this point.
      return new FragmentFailedNewBinding((FrameLayout) rootView, buttonClose, imageView3,
          paymentPen, supportCopy, textViewTitle, tvErrorDescription, tvFeedback, tvOrderId,
          tvOrderLabel, view3);
    }
    // Only a break leads here. id holds the failing ID, which is turned into its full resource
    // name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
