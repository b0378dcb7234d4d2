/*
 * Holds typed references to the views of the fragment_cancel_new layout, whose root is a
 * LinearLayout. The inflate overloads build the view tree and pass it to bind. bind looks up two
 * buttons and two text views by id and fails at once if any is absent. bind can also wrap a tree
 * inflated elsewhere, and a binding keeps the same view objects for its whole life.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

/**
 * Typed handles to the views of fragment_cancel_new, the screen that asks before leaving a purchase.
 */
public final class FragmentCancelNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonConfirm;

  @NonNull
  public final Button buttonDontCancel;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final TextView tvFeedback;

  private FragmentCancelNewBinding(@NonNull LinearLayout rootView, @NonNull Button buttonConfirm, @NonNull Button buttonDontCancel, @NonNull TextView textViewTitle, @NonNull TextView tvFeedback) {
    this.rootView = rootView;
    this.buttonConfirm = buttonConfirm;
    this.buttonDontCancel = buttonDontCancel;
    this.textViewTitle = textViewTitle;
    this.tvFeedback = tvFeedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCancelNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCancelNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that fit it; attaching is done by
    // hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_cancel_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCancelNewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id naming
    // the first view that was not found.
    missingId: {
      id = R.id.button_confirm;
      Button buttonConfirm = ViewBindings.findChildViewById(rootView, id);
      if (buttonConfirm == null) {
        break missingId;
      }

      id = R.id.button_dont_cancel;
      Button buttonDontCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonDontCancel == null) {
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

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FragmentCancelNewBinding((LinearLayout) rootView, buttonConfirm, buttonDontCancel, textViewTitle, tvFeedback);
    }
    // getResourceName gives the full name, of the form "package:id/tv_feedback", so the exception
    // names exactly which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
