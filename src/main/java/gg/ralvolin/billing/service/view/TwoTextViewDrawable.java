/*
 * Compound view that inflates a layout holding a quantity EditText, a coin TextView and a spinner
 * icon into itself. It then registers itself as touch listener on the inflated root, which is this
 * view because attachToRoot is true. Each touch is forwarded to the coin text and the icon.
 */
package gg.ralvolin.billing.service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import gg.ralvolin.billing.service.R;

public class TwoTextViewDrawable extends ConstraintLayout implements View.OnTouchListener
{
    public View inflate;
    public TextView tv_coin;

    public ImageView spinner_icon;

    public EditText et_quantity;


    public TwoTextViewDrawable(Context context)
    {
        this(context, null);
    }

    public TwoTextViewDrawable(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TwoTextViewDrawable(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttrs)
    {
        super(context, attrs, defStyleAttrs);
        initView();
    }

    private void initView()
    {
        inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_two_textview_drawable,
                this, true);
        et_quantity = inflate.findViewById(R.id.et_quantity);
        tv_coin = inflate.findViewById(R.id.tv_coin);
        spinner_icon = inflate.findViewById(R.id.spinner_icon);
        inflate.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        this.tv_coin.dispatchTouchEvent(event);
        this.spinner_icon.dispatchTouchEvent(event);
        // Returning false leaves the event unconsumed, so this view's normal touch handling still
        // runs after the forwarding.
        return false;
    }
}
