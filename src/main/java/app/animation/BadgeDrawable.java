/*
 * Draws a round badge: a filled circle sized to the shorter side of the bounds, with one centred
 * glyph chosen from the label. The constructor builds two paints, one for the circle and one for
 * the glyph. draw() sizes the circle and the text from the current bounds on every call. The alpha
 * and colour-filter setters apply to both paints, so the circle and the glyph always change
 * together.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.Intrinsics;


public final class BadgeDrawable extends Drawable {

    public final String label;

    public final Paint circlePaint;
    public final Paint textPaint;

    /**
     * Paint flag 1 is ANTI_ALIAS_FLAG, and text colour -1 is opaque white. The centre alignment
     * lets draw() pass the circle's centre x straight to drawText.
     */
    public BadgeDrawable(String label) {
        this.label = label;
        Paint paintX0 = new Paint(1);
        paintX0.setStyle(Paint.Style.FILL);
        paintX0.setColor(Color.rgb(245, 158, 11));
        this.circlePaint = paintX0;
        Paint paintX1 = new Paint(1 | Paint.SUBPIXEL_TEXT_FLAG);
        paintX1.setColor(-1);
        paintX1.setTextAlign(Paint.Align.CENTER);
        paintX1.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint = paintX1;
    }

    @Override
    public int getIntrinsicWidth() {
        // The 64x64 intrinsic size is only a default; draw() scales to whatever bounds are
        // actually set.
        return 64;
    }

    @Override
    public int getIntrinsicHeight() {
        return 64;
    }

    @Override
    public void draw(Canvas canvas) {
        String text;
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect rect = getBounds();
        Intrinsics.checkNotNullExpressionValue(rect, "getBounds(...)");
        if (rect.isEmpty()) {
            return;
        }
        // The shorter side is the diameter, so the circle always fits. For example, 64x48 bounds
        // give a radius of 24 centred in the rectangle.
        float fMin = (float) Math.min(rect.width(), rect.height());
        float fExactCenterX = (float) rect.exactCenterX();
        float fExactCenterY = (float) rect.exactCenterY();
        canvas.drawCircle(fExactCenterX, fExactCenterY, 0.5f * fMin, this.circlePaint);
        // HOT and DEAL get a glyph of 0.48 of the diameter and every other label gets 0.52. With a
        // 64px diameter that is 30.72px against 33.28px.
        this.textPaint.setTextSize(fMin * ((Intrinsics.areEqual(this.label, "HOT") ? true : Intrinsics.areEqual(this.label, "DEAL")) ? 0.48f : 0.52f));
        Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline
        // below centre and centres the glyph vertically. With ascent -30 and descent 8, the
        // baseline is 11px below centre.
        float fAscent = fExactCenterY - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
        String str = this.label;
        // The label must be non-null here, because a Java string switch on null throws
        // NullPointerException. Each known label maps to a fixed glyph, and any other label gets
        // the default glyph.
        switch (str) {
            case "NEW":
                text = "\u2726";
                break;
            case "HOT":
                text = "\uD83D\uDD25";
                break;
            case "LIMITED":
                text = "\u25F7";
                break;
            case "DEAL":
                text = "\uD83C\uDFF7";
                break;
            case "POPULAR":
                text = "\u2665";
                break;
            case "SALE":
                text = "%";
                break;
            default:
                text = "\u2605";
                break;
        }
        canvas.drawText(text, fExactCenterX, fAscent, this.textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.circlePaint.setAlpha(alpha);
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.circlePaint.setColorFilter(colorFilter);
        this.textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, which fits a circle that leaves the corners of its bounds
        // transparent.
        return -3;
    }
}
