/*
 * Binds the credit-card fragment layout to final fields: a ConstraintLayout root holding a
 * purchase text view, a return control, a Braintree CardForm and a Guideline. Both inflate
 * overloads funnel into bind. bind resolves the four children by id in a fixed order and either
 * constructs the binding or throws a NullPointerException naming the first id it could not find.
 * Callers therefore get either a fully populated binding or none.
 */
package gg.ralvolin.billing.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.braintreepayments.cardform.view.CardForm;

import gg.ralvolin.billing.service.R;
import gg.ralvolin.billing.service.view.DrawableTextView;

public final class FragmentCreditCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView btnPurchase;

    @NonNull
    public final DrawableTextView btnReturn;

    @NonNull
    public final CardForm cardForm;

    @NonNull
    public final Guideline guideline;

    private FragmentCreditCardBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView btnPurchase,
            @NonNull DrawableTextView btnReturn,
            @NonNull CardForm cardForm,
            @NonNull Guideline guideline
    ) {
        this.rootView = rootView;
        this.btnPurchase = btnPurchase;
        this.btnReturn = btnReturn;
        this.cardForm = cardForm;
        this.guideline = guideline;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCreditCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, leaving the caller to add the root to a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCreditCardBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the return value as the inflated root instead of the parent. The
        // manual addView then performs the attachment and needs parent to be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_credit_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCreditCardBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by name.
        int id;
        // Lookups run in the order btn_purchase, btn_return, card_form, guideline. A break on the
        // first null leaves id set to that view, so a layout missing both card_form and guideline
        // reports only card_form.
        missingId:
        {
            id = R.id.btn_purchase;
            TextView btnPurchase = ViewBindings.findChildViewById(rootView, id);
            if (btnPurchase == null) {
                break missingId;
            }

            id = R.id.btn_return;
            DrawableTextView btnReturn = ViewBindings.findChildViewById(rootView, id);
            if (btnReturn == null) {
                break missingId;
            }

            id = R.id.card_form;
            CardForm cardForm = ViewBindings.findChildViewById(rootView, id);
            if (cardForm == null) {
                break missingId;
            }

            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            // The cast requires the root to be a ConstraintLayout; any other type throws a
            // ClassCastException.
            return new FragmentCreditCardBinding((ConstraintLayout) rootView, btnPurchase, btnReturn,
                    cardForm, guideline);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
