/*
 * Compound view that inflates a text-plus-icon layout into itself and takes its initial text, a
 * style flag and an icon drawable from XML attributes. The three-argument constructor reads the
 * attributes first and only then calls initView, because initView copies those values into the
 * child TextView and ImageView. Each setter updates both the cached field and the matching child,
 * then invalidates and requests layout. Each getter returns the cached field.
 */
package gg.ralvolin.billing.service.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class TextViewDrawable extends ConstraintLayout
{
    public View inflate;
    public TextView tv_text;

    public ImageView iv_icon;

    private String text;

    private int textColor;

    private float textSize;

    private Drawable drawableSrc;

    private final int textStyle;

    public EditText et_quantity;


    public TextViewDrawable(Context context)
    {
        this(context, null);
    }

    public TextViewDrawable(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TextViewDrawable(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttrs)
    {
        super(context, attrs, defStyleAttrs);

        // Gather attributes
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TextViewDrawable, 0, 0);

        try
        {
            // Attributes are read by styleable index: a string at 1, an int at 4 defaulting to 0,
            // and a drawable at 0.
            text = typedArray.getString(1);
            textStyle = typedArray.getInt(4, 0);
            // An absent attribute leaves drawableSrc null.
            drawableSrc = typedArray.getDrawable(0);
        }
        finally
        {
            // Recycling in finally releases the TypedArray even when a read throws.
            typedArray.recycle();
        }

        initView();
    }

    private void initView()
    {
        // With attachToRoot true the call returns this view itself, so the findViewById calls that
        // follow search this layout's own children.
        inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_textview_drawable, this,
                true);
        tv_text = inflate.findViewById(R.id.tv_text);
        tv_text.setText(this.text);
        // Only a style value of 1 switches to bold; any other value, including the default 0,
        // keeps the layout's typeface.
        if (this.textStyle == 1) tv_text.setTypeface(Typeface.DEFAULT_BOLD);
        iv_icon = inflate.findViewById(R.id.iv_icon);
        iv_icon.setImageDrawable(this.drawableSrc);
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
        tv_text.setText(text);
        invalidate();
        requestLayout();
    }

    /**
     * textColor and textSize are never read from attributes. Their getters therefore return 0
     * until the matching setter runs, not the child's actual color or size.
     */
    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        tv_text.setTextColor(textColor);
        invalidate();
        requestLayout();
    }

    public float getTextSize()
    {
        return textSize;
    }

    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
        // TextView.setTextSize(float) treats the value as scaled pixels.
        tv_text.setTextSize(textSize);
        invalidate();
        requestLayout();
    }

    public Drawable getDrawableSrc()
    {
        return drawableSrc;
    }

    public void setDrawableSrc(Drawable drawableSrc)
    {
        this.drawableSrc = drawableSrc;
        iv_icon.setImageDrawable(drawableSrc);
        invalidate();
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // The same event is dispatched to the text and icon children before the layout's own
        // handling runs. Only the ConstraintLayout result is returned, so the children's handling
        // does not decide whether the event is consumed.
        this.tv_text.dispatchTouchEvent(event);
        this.iv_icon.dispatchTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
