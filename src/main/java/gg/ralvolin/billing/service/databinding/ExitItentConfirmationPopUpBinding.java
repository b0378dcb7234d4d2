/*
 * Gives typed access to the seven views of exit_itent_confirmation_pop_up, whose root is a
 * ConstraintLayout. inflate inflates the layout unattached, adds it to the parent only on request,
 * and passes it to bind. bind looks up the two buttons, the two images and the three text views in
 * declaration order, and stops at the first one missing. The binding is built only when every view
 * is present; otherwise a NullPointerException names the first missing resource, so layout and
 * fields must stay in step.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.constraintlayout.widget.ConstraintLayout;

import gg.ralvolin.billing.service.R;

/**
 * Typed handles to the views of exit_itent_confirmation_pop_up, the leave screen shown while an offer is selected.
 */
public final class ExitItentConfirmationPopUpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Must be a Button in the layout, like buttonPayNow.
   */
  @NonNull
  public final Button buttonLeaveAnyway;

  @NonNull
  public final Button buttonPayNow;

  /**
   * Must be an ImageView, like logoImage.
   */
  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView logoImage;

  /**
   * These three must be TextViews or subclasses of TextView.
   */
  @NonNull
  public final TextView tvExitIntentDesc;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvTitleExitIntent;

  /**
   * Private: instances come only from bind, which guarantees every argument is a found, non-null
   * view.
   */
  private ExitItentConfirmationPopUpBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonLeaveAnyway, @NonNull Button buttonPayNow, @NonNull ImageView ivClose, @NonNull ImageView logoImage, @NonNull TextView tvExitIntentDesc, @NonNull TextView tvFeedback, @NonNull TextView tvTitleExitIntent) {
    this.rootView = rootView;
    this.buttonLeaveAnyway = buttonLeaveAnyway;
    this.buttonPayNow = buttonPayNow;
    this.ivClose = ivClose;
    this.logoImage = logoImage;
    this.tvExitIntentDesc = tvExitIntentDesc;
    this.tvFeedback = tvFeedback;
    this.tvTitleExitIntent = tvTitleExitIntent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitItentConfirmationPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitItentConfirmationPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives false, and the parent is attached by hand below; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.exit_itent_confirmation_pop_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitItentConfirmationPopUpBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it still holds the id that could not be
    // found.
    missingId: {
      // The lookup order follows the fields; with, say, both iv_close and tv_feedback missing,
      // only iv_close is reported.
      id = R.id.button_leave_anyway;
      Button buttonLeaveAnyway = ViewBindings.findChildViewById(rootView, id);
      if (buttonLeaveAnyway == null) {
        break missingId;
      }

      id = R.id.button_pay_now;
      Button buttonPayNow = ViewBindings.findChildViewById(rootView, id);
      if (buttonPayNow == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.tv_exit_intent_desc;
      TextView tvExitIntentDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvExitIntentDesc == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      // The last required view; passing this check means all seven were found.
      id = R.id.tv_title_exit_intent;
      TextView tvTitleExitIntent = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleExitIntent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ExitItentConfirmationPopUpBinding((ConstraintLayout) rootView, buttonLeaveAnyway, buttonPayNow, ivClose, logoImage, tvExitIntentDesc, tvFeedback, tvTitleExitIntent);
    }
    // Resolves the numeric id to its resource name for the message, e.g.
    // package:id/button_pay_now.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
