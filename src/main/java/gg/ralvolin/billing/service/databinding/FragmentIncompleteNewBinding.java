/*
 * Binds the fragment_incomplete_new layout to typed final fields: a FrameLayout root holding a
 * close button, an image, five text views and a plain View. inflate builds the view tree and
 * delegates to bind. bind finds each child by ID and calls the private constructor only once all
 * eight lookups have returned non-null, so no field of a returned instance is null.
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

public final class FragmentIncompleteNewBinding implements ViewBinding {
  /**
   * Kept private; getRoot is the only accessor and returns this exact FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView paymentPen;

  @NonNull
  public final TextView supportCopy;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView tvFeedback;

  /**
   * Typed only as View, so any view class carrying the view3 ID satisfies the lookup.
   */
  @NonNull
  public final View view3;

  private FragmentIncompleteNewBinding(@NonNull FrameLayout rootView,
      @NonNull Button buttonClose, @NonNull ImageView imageView4, @NonNull TextView paymentPen,
      @NonNull TextView supportCopy, @NonNull TextView textView2, @NonNull TextView textViewTitle,
      @NonNull TextView tvFeedback, @NonNull View view3) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.imageView4 = imageView4;
    this.paymentPen = paymentPen;
    this.supportCopy = supportCopy;
    this.textView2 = textView2;
    this.textViewTitle = textViewTitle;
    this.tvFeedback = tvFeedback;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIncompleteNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers without a parent; the root is left unattached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncompleteNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view manually keeps the return value the layout root;
    // inflating with attachToRoot true would return parent instead.
    View root = inflater.inflate(R.layout.fragment_incomplete_new, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIncompleteNewBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first one missing is reported by its ID.
    int id;
    // The labeled block lets a failed lookup jump past the return to the error path, with id still
    // naming that lookup.
    missingId: {
      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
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

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // The FrameLayout cast happens last, so a wrong root type surfaces as ClassCastException
      // only when every child exists.
      return new FragmentIncompleteNewBinding((FrameLayout) rootView, buttonClose, imageView4,
          paymentPen, supportCopy, textView2, textViewTitle, tvFeedback, view3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException carrying the resource name, for example ending in
    // id/textViewTitle if that is the first absent child.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
