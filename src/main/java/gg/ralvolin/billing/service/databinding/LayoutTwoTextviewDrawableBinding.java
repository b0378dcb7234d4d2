/*
 * Binds a small layout that pairs a quantity EditText with a spinner icon and a coin TextView
 * under one ConstraintLayout root. inflate creates the tree from layout_two_textview_drawable,
 * optionally adds it to a parent, and passes the new root to bind. bind requires all three
 * children and throws, naming the first one it cannot find.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class LayoutTwoTextviewDrawableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etQuantity;

  @NonNull
  public final ImageView spinnerIcon;

  @NonNull
  public final TextView tvCoin;

  private LayoutTwoTextviewDrawableBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etQuantity, @NonNull ImageView spinnerIcon, @NonNull TextView tvCoin) {
    this.rootView = rootView;
    this.etQuantity = etQuantity;
    this.spinnerIcon = spinnerIcon;
    this.tvCoin = tvCoin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTwoTextviewDrawableBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached inflate with a null parent and no attach, which leaves the caller to place
    // getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTwoTextviewDrawableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachToParent is true. The explicit addView below does the
    // attaching, so the root is added once.
    View root = inflater.inflate(R.layout.layout_two_textview_drawable, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTwoTextviewDrawableBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id set.
    int id;
    missingId: {
      // Checked in the order et_quantity, spinner_icon, tv_coin. A layout missing both of the last
      // two reports spinner_icon.
      id = R.id.et_quantity;
      EditText etQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etQuantity == null) {
        break missingId;
      }

      id = R.id.spinner_icon;
      ImageView spinnerIcon = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIcon == null) {
        break missingId;
      }

      id = R.id.tv_coin;
      TextView tvCoin = ViewBindings.findChildViewById(rootView, id);
      if (tvCoin == null) {
        break missingId;
      }

      // Reached only after all three lookups returned views. The root is cast here and not
      // earlier.
      return new LayoutTwoTextviewDrawableBinding((ConstraintLayout) rootView, etQuantity,
          spinnerIcon, tvCoin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
