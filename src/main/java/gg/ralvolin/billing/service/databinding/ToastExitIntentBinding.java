/*
 * Binds a toast layout made of an icon and a message text inside a LinearLayout root. inflate
 * builds the tree from toast_exit_intent, attaches it to a parent only when asked, and hands the
 * root to bind. bind requires both children and throws, naming whichever one is missing first.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class ToastExitIntentBinding implements ViewBinding {
  /**
   * bind casts the given root to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconToast;

  @NonNull
  public final TextView textToast;

  private ToastExitIntentBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconToast,
      @NonNull TextView textToast) {
    this.rootView = rootView;
    this.iconToast = iconToast;
    this.textToast = textToast;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastExitIntentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastExitIntentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.toast_exit_intent, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind gets the toast's own root, so both lookups search only inside it.
    return bind(root);
  }

  @NonNull
  public static ToastExitIntentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // iconToast is looked up first, so if both children are missing the message names iconToast.
      id = R.id.iconToast;
      ImageView iconToast = ViewBindings.findChildViewById(rootView, id);
      if (iconToast == null) {
        break missingId;
      }

      id = R.id.textToast;
      TextView textToast = ViewBindings.findChildViewById(rootView, id);
      if (textToast == null) {
        break missingId;
      }

      return new ToastExitIntentBinding((LinearLayout) rootView, iconToast, textToast);
    }
    // id still holds the value assigned just before the failing check, which is the one named in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
