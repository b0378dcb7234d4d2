/*
 * Adds no behaviour to AppCompatTextView: the three constructors only forward, so drawables beside
 * the text are whatever TextView's own compound-drawable support is given.
 */
package gg.ralvolin.billing.service.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with its compound drawable, used as a back or return button.
 */
public class DrawableTextView extends AppCompatTextView {
    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
