/*
 * Binds the item_purchase_method layout to typed fields: an inner ConstraintLayout, an icon and a
 * name. Unlike the other bindings, one field, itemPurchaseMethod, is the root view itself and is
 * not looked up, while the rest come from id lookups under the root. A missing child ends bind
 * with a NullPointerException naming that id.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gg.ralvolin.billing.service.R;

public final class ItemPurchaseMethodBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout itemInnerLayout;

    @NonNull
    public final ConstraintLayout itemPurchaseMethod;

    @NonNull
    public final ImageView purchaseMethodIcon;

    @NonNull
    public final TextView purchaseMethodName;

    private ItemPurchaseMethodBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout itemInnerLayout, @NonNull ConstraintLayout itemPurchaseMethod,
            @NonNull ImageView purchaseMethodIcon, @NonNull TextView purchaseMethodName) {
        this.rootView = rootView;
        this.itemInnerLayout = itemInnerLayout;
        this.itemPurchaseMethod = itemPurchaseMethod;
        this.purchaseMethodIcon = purchaseMethodIcon;
        this.purchaseMethodName = purchaseMethodName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPurchaseMethodBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemPurchaseMethodBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the layout's own root is returned and, if parent is given, gets
        // layout params from it; the root is added to parent below only when attachToParent is
        // true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.item_purchase_method, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPurchaseMethodBinding bind(@NonNull View rootView) {
        // A missing child breaks out of the block with its id kept for the error message.
        int id;
        missingId: {
            id = R.id.item_inner_layout;
            ConstraintLayout itemInnerLayout = ViewBindings.findChildViewById(rootView, id);
            if (itemInnerLayout == null) {
                break missingId;
            }

            // The root carries this id, and findChildViewById skips the view it is called on, so
            // the root is used directly: itemPurchaseMethod and rootView are the same object, and
            // this cast throws ClassCastException if the root is not a ConstraintLayout.
            ConstraintLayout itemPurchaseMethod = (ConstraintLayout) rootView;

            id = R.id.purchase_method_icon;
            ImageView purchaseMethodIcon = ViewBindings.findChildViewById(rootView, id);
            if (purchaseMethodIcon == null) {
                break missingId;
            }

            id = R.id.purchase_method_name;
            TextView purchaseMethodName = ViewBindings.findChildViewById(rootView, id);
            if (purchaseMethodName == null) {
                break missingId;
            }

            // Only reached when all three lookups succeeded; rootView is passed twice, once as the
            // root and once as itemPurchaseMethod.
            return new ItemPurchaseMethodBinding((ConstraintLayout) rootView, itemInnerLayout, itemPurchaseMethod,
                    purchaseMethodIcon, purchaseMethodName);
        }
        // id still holds the lookup that failed, for example R.id.purchase_method_icon when the
        // icon is absent, and its full resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
