/*
 * Draws a static grid with a center crosshair and, if built animated, a yellow vertical line swept
 * across the view. The animator writes scanFraction and invalidates, and onDraw reads it to place
 * the line; detaching cancels the animator.
 */
package app.pairing.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import ca.restomenupro.restohive.MainActivity;

// Test-pattern grid: faint lines at every tenth of the view, a brighter crosshair through the
// center and, when animated, a scan line sweeping left to right.
public final class ScanGridView extends View {
    public final boolean animated;

    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint scanPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Position of the scan line as a fraction of the width, 0 at the left edge and 1 at the right.
     */
    public float scanFraction = 0f;

    public android.animation.ValueAnimator animator;

    public ScanGridView(MainActivity activity, boolean animated) {
        super(activity);
        this.animated = animated;
        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setStrokeWidth(2f);
        centerPaint.setColor(Color.WHITE);
        centerPaint.setStrokeWidth(5f);
        scanPaint.setColor(Color.YELLOW);
        scanPaint.setStrokeWidth(8f);
        setBackgroundColor(Color.BLACK);
        if (animated) {
            var va = android.animation.ValueAnimator.ofFloat(0f, 1f);
            va.setDuration(2500);
            // Runs without end, restarting at 0 after each 2.5 s pass; linear interpolation keeps
            // the sweep speed constant.
            va.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            va.setRepeatMode(android.animation.ValueAnimator.RESTART);
            va.setInterpolator(new android.view.animation.LinearInterpolator());
            va.addUpdateListener(anim -> {
                scanFraction = (float) anim.getAnimatedValue();
                invalidate();
            });
            va.start();
            animator = va;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The animator is created only in the constructor, so once cancelled here the scan line
        // stays still even if the view is attached again.
        if (animator != null) animator.cancel();
        animator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);
        var marks = 10;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        for (var i = 1; i < marks; i++) {
            // For a 1000 px wide view, i from 1 to 9 gives lines at 100 to 900 px; the edges
            // themselves get no line.
            var x = getWidth() * i / (float) marks;
            var y = getHeight() * i / (float) marks;
            c.drawLine(x, 0f, x, getHeight(), gridPaint);
            c.drawLine(0f, y, getWidth(), y, gridPaint);
        }
        // The center lines fall on the fifth grid lines and are drawn after them, thicker and
        // white, so they cover them.
        c.drawLine(getWidth() / 2f, 0f, getWidth() / 2f, getHeight(), centerPaint);
        c.drawLine(0f, getHeight() / 2f, getWidth(), getHeight() / 2f, centerPaint);
        if (animated) {
            var x = getWidth() * scanFraction;
            c.drawLine(x, 0f, x, getHeight(), scanPaint);
        }
    }
}
