/*
 * Draws its text twice per frame: first as an outline in a fixed dark colour, then filled in its
 * own colours on top.
 */
package gg.ralvolin.billing.service.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn with a dark outline under its fill, readable over the reward artwork.
 */
public class StrokeTextView extends AppCompatTextView {
    private static final int STROKE_COLOR = Color.parseColor("#3A1D00");
    private boolean drawingStroke;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole ColorStateList is saved, not just the current colour, so pressed or disabled
        // colours still apply after the swap.
        ColorStateList fill = getTextColors();
        drawingStroke = true;
        getPaint().setStyle(Paint.Style.STROKE);
        // The outline width scales with the text: 32 px text gives a 4 px stroke. The stroke is
        // centred on the glyph edges, so the fill pass covers its inner half.
        getPaint().setStrokeWidth(getTextSize() / 8);
        setTextColor(STROKE_COLOR);
        super.onDraw(canvas);
        // Style must return to FILL before the second pass, or both passes would draw outlines.
        getPaint().setStyle(Paint.Style.FILL);
        setTextColor(fill);
        super.onDraw(canvas);
        drawingStroke = false;
    }

    @Override
    public void invalidate() {
        // the colour swaps in onDraw would otherwise redraw forever
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}
