/*
 * Gives typed access to activity_login's views. inflate never lets the inflater attach the view;
 * it adds the view to the parent only when asked, then hands it to bind. bind looks up each
 * required child and fails fast with a NullPointerException naming the first missing id, so this
 * layout and these fields have to change together.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

/**
 * Typed handles to the views of activity_login: the fragment container of the purchase screens and the progress overlay.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final View progressOverlay;

  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mainLayout, @NonNull View progressOverlay) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.progressOverlay = progressOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives false, and the parent is attached by hand below; with attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after any break, id names the view that was
    // missing.
    missingId: {
      id = R.id.mainLayout;
      FrameLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.progress_overlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }

      // The root must itself be a FrameLayout; any other root makes this cast throw
      // ClassCastException.
      return new ActivityLoginBinding((FrameLayout) rootView, mainLayout, progressOverlay);
    }
    // Turns the numeric id into its resource name for the message, e.g. package:id/mainLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
