/*
 * Draws a white shine that circles a pill-shaped outline, for use as a view background. The
 * constructor starts an endless animator whose angle rotates a shared matrix around the centre of
 * the current rectangle. Each draw recomputes that rectangle from the bounds, builds a sweep
 * gradient centred there and applies the matrix, so the shine follows size changes. setVisible
 * stops the animator and starts it again.
 */
package gg.ralvolin.billing.service;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public class ShimmerBorderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();
    private SweepGradient gradient;
    private final ValueAnimator animator;
    private final int strokeWidth;

    public ShimmerBorderDrawable(int strokeWidth) {
        this.strokeWidth = strokeWidth;

        // Centred at the origin; draw replaces it with one centred on the bounds before anything
        // is painted.
        gradient = new SweepGradient(0, 0,
                new int[]{0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF},
                new float[]{0f, 0.5f, 1f});

        // Rotates 0 to 360 degrees every 3000 ms, i.e. 120 degrees a second at constant speed,
        // repeating forever.
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float angle = (float) animation.getAnimatedValue();
            // Before the first draw the rect is empty, so until then the rotation pivots on the
            // origin.
            matrix.setRotate(angle, rect.centerX(), rect.centerY());
            gradient.setLocalMatrix(matrix);
            // Asks the host to redraw, which is where the updated matrix takes effect.
            invalidateSelf();
        });
        animator.start();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Inset by half the stroke so that the centred stroke stays inside the bounds: with a 3 px
        // stroke the path sits 1.5 px in from each edge.
        rect.set(
                bounds.left + strokeWidth / 2f,
                bounds.top + strokeWidth / 2f,
                bounds.right - strokeWidth / 2f,
                bounds.bottom - strokeWidth / 2f
        );

        // Update gradient to match shape bounds
        gradient = new SweepGradient(rect.centerX(), rect.centerY(),
                new int[]{0x00FFFFFF, 0xFFFFFFFF, 0x00FFFFFF},
                new float[]{0f, 0.5f, 1f});

        // The stops are transparent at the sweep's start and end and opaque halfway round, giving
        // one bright arc; the animator's current rotation is reapplied to each new gradient.
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);

        // Draw rounded rectangle with full corners (like a pill)
        canvas.drawRoundRect(rect, 100, 100, paint);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The endless rotation runs only while the drawable is shown: its view detaching hides it.
        if (!visible) animator.cancel();
        else if (!animator.isStarted()) animator.start();
        // Returns whether the visibility actually changed.
        return super.setVisible(visible, restart);
    }

    @Override
    public void setAlpha(int alpha) {
        // The paint's alpha scales the gradient's own per-stop alpha.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the gradient includes fully transparent stops and everything inside
        // the stroke is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
