/*
 * Draws one configurable shape described by a JSON object. The constructor normalises the shape
 * name and builds the fill colour from `backgroundColor` with its alpha replaced by
 * `backgroundAlpha`. It scales border width and radius from dp by `density` and prepares
 * anti-aliased fill and stroke paints. `onDraw` insets every shape by half the border width so the
 * stroke stays inside the view. It then picks the geometry by name, and any unknown name falls
 * back to a rounded rectangle.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import ca.restomenupro.restohive.MainActivity;

import java.util.Locale;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ShapeView extends View {
    public final String shapeType;
    public final int fillColor;
    public final int borderColor;
    public final float borderWidth;
    public final float borderRadius;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public ShapeView(LayoutRenderer layerRenderer, MainActivity mainActivity, JSONObject jSONObject, float density) {
        super(mainActivity);
        String optString = jSONObject.optString("shapeType", "RoundedRectangle");
        Locale locale = Locale.US;
        // Lower-cased with the US locale, with spaces, underscores and hyphens removed. Example:
        // "Arrow Right" becomes "arrowright". The default "RoundedRectangle" matches no case and
        // so draws the rounded-rectangle fallback.
        this.shapeType = StringsKt.replace(StringsKt.replace(StringsKt.replace(optString.toLowerCase(locale), " ", "", false), "_", "", false), "-", "", false);
        int fallbackColor = -1;
        // The fallback -1 is 0xFFFFFFFF, opaque white in ARGB.
        int parseColorOr = LayoutRenderer.parseColorOr(fallbackColor, jSONObject.optString("backgroundColor", "#FFFFFF"));
        double clampDouble = RangesKt.coerceIn(jSONObject.optDouble("backgroundAlpha", 1.0d), 0.0d, 1.0d);
        // The alpha is clamped to 0..1 first, then scaled and rounded. Example: 0.5 gives 127.5,
        // which rounds to 128.
        int alpha = MathKt.roundToInt(clampDouble * 255.0d);
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits and substitutes the computed alpha. Example: 0xFF336699 with
        // alpha 128 becomes 0x80336699.
        this.fillColor = (parseColorOr & 16777215) | (alpha << 24);
        this.borderColor = LayoutRenderer.parseColorOr(fallbackColor, jSONObject.optString("borderColor", "#FFFFFF"));
        // A width of 2 dp at density 2.5 gives 5 px; negative results become 0, which means no
        // border is drawn.
        float fClamp = (float) (jSONObject.optDouble("borderWidth", 0.0d) * density);
        this.borderWidth = fClamp < 0.0f ? 0.0f : fClamp;
        // The radius defaults to 20 dp when absent.
        float fClamp2 = (float) (jSONObject.optDouble("borderRadius", 20.0d) * density);
        this.borderRadius = fClamp2 < 0.0f ? 0.0f : fClamp2;
        // Flag 1 is `Paint.ANTI_ALIAS_FLAG`.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.fillColor);
        this.fillPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setColor(this.borderColor);
        paint2.setStrokeWidth(this.borderWidth);
        this.strokePaint = paint2;
    }

    /**
     * Fills first and then strokes on top, skipping the stroke when there is no border.
     */
    public static final void drawPath(Canvas canvas, ShapeView shapeView, Path path) {
        canvas.drawPath(path, shapeView.fillPaint);
        if (shapeView.borderWidth > 0.0f) {
            canvas.drawPath(path, shapeView.strokePaint);
        }
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Width and height are floored at 1 px so a view that is not yet laid out still gets a
        // valid geometry.
        float fMax = Math.max(1.0f, getWidth());
        float fMax2 = Math.max(1.0f, getHeight());
        // `f` is the half-stroke inset, and `fMax3`/`fMax4` are the right and bottom edges, never
        // less than `f`. Example: width 100 and border 10 give f = 5 and a right edge of 95.
        float f = this.borderWidth / 2.0f;
        float fMax3 = Math.max(f, fMax - f);
        float fMax4 = Math.max(f, fMax2 - f);
        String str = this.shapeType;
        int iHashCode = str.hashCode();
        Paint paint = this.strokePaint;
        Paint paint2 = this.fillPaint;
        // The hash picks a candidate and `equals` confirms it; anything unmatched breaks out to
        // the rounded rectangle below.
        switch (iHashCode) {
            case -1712362573:
                if (!str.equals("arrowright")) {
                    break;
                } else {
                    Path path = new Path();
                    // The shaft spans 28%–72% of the height, the head starts at 56% of the width,
                    // and the tip sits at the right edge, half-way down.
                    float f2 = 0.28f * fMax2;
                    path.moveTo(f, f2);
                    float f3 = 0.56f * fMax;
                    path.lineTo(f3, f2);
                    path.lineTo(f3, f);
                    path.lineTo(fMax3, fMax2 / 2.0f);
                    path.lineTo(f3, fMax4);
                    float f4 = fMax2 * 0.72f;
                    path.lineTo(f3, f4);
                    path.lineTo(f, f4);
                    path.close();
                    ShapeView shapeView = this;
                    Path path2 = path;
                    drawPath(canvas, shapeView, path2);
                    return;
                }
            case -1656480802:
                if (!str.equals("ellipse")) {
                    break;
                } else {
                    RectF rectF = new RectF(f, f, fMax3, fMax4);
                    canvas.drawOval(rectF, paint2);
                    if (this.borderWidth > 0.0f) {
                        canvas.drawOval(rectF, paint);
                        return;
                    }
                    return;
                }
            case -1360216880:
                if (!str.equals("circle")) {
                    break;
                } else {
                    // The circle is centred with radius half the shorter side minus the inset.
                    // Example: 200×100 with border 10 gives 50 − 5 = 45.
                    float fMin = Math.min(fMax, fMax2) / 2.0f;
                    float fClamp = fMin - f;
                    if (fClamp < 0.0f) {
                        fClamp = 0.0f;
                    }
                    canvas.drawCircle(fMax / 2.0f, fMax2 / 2.0f, fClamp, paint2);
                    if (this.borderWidth > 0.0f) {
                        canvas.drawCircle(fMax / 2.0f, fMax2 / 2.0f, fClamp, paint);
                        return;
                    }
                    return;
                }
            case 3321844:
                if (!str.equals("line")) {
                    break;
                } else {
                    Paint paint3 = new Paint(1);
                    paint3.setStyle(Paint.Style.STROKE);
                    paint3.setStrokeCap(Paint.Cap.ROUND);
                    // A line uses the border colour and width when a border is set. Otherwise it
                    // uses the fill colour and 6% of the shorter side, at least 2 px, drawn
                    // horizontally at mid-height.
                    paint3.setColor(this.borderWidth > 0.0f ? this.borderColor : this.fillColor);
                    paint3.setStrokeWidth(this.borderWidth > 0.0f ? this.borderWidth : Math.max(2.0f, Math.min(fMax, fMax2) * 0.06f));
                    float f5 = fMax2 / 2.0f;
                    canvas.drawLine(f, f5, fMax3, f5, paint3);
                    return;
                }
            case 3540562:
                if (!str.equals("star")) {
                    break;
                } else {
                    float f6 = fMax / 2.0f;
                    float f7 = fMax2 / 2.0f;
                    // Ten points alternate between the outer radius and an inner radius of 45% of
                    // it. They step by π/5 (36°), starting at −π/2 so the first point is at the
                    // top.
                    float fMax5 = Math.max(0.0f, Math.min(fMax, fMax2) / 2.0f - f);
                    float f8 = fMax5 * 0.45f;
                    Path path3 = new Path();
                    for (int i = 0; i < 10; i++) {
                        double d = ((i * 3.141592653589793d) / 5.0d) + (-1.5707963267948966d);
                        float fCos = (i % 2 == 0 ? fMax5 : f8);
                        float fCos2 = f6 + (((float) Math.cos(d)) * fCos);
                        float fSin = f7 + (((float) Math.sin(d)) * fCos);
                        if (i == 0) {
                            path3.moveTo(fCos2, fSin);
                        } else {
                            path3.lineTo(fCos2, fSin);
                        }
                    }
                    path3.close();
                    ShapeView shapeView2 = this;
                    Path path4 = path3;
                    drawPath(canvas, shapeView2, path4);
                    return;
                }
            case 1121299823:
                if (!str.equals("rectangle")) {
                    break;
                } else {
                    RectF rectF1 = new RectF(f, f, fMax3, fMax4);
                    canvas.drawRect(rectF1, paint2);
                    if (this.borderWidth > 0.0f) {
                        canvas.drawRect(rectF1, paint);
                        return;
                    }
                    return;
                }
            case 1497762312:
                if (!str.equals("triangle")) {
                    break;
                } else {
                    Path path5 = new Path();
                    // The apex is at top centre and the base runs along the inset bottom edge.
                    path5.moveTo(fMax / 2.0f, f);
                    path5.lineTo(fMax3, fMax4);
                    path5.lineTo(f, fMax4);
                    path5.close();
                    drawPath(canvas, this, path5);
                    return;
                }
        }
        RectF rectF2 = new RectF(f, f, fMax3, fMax4);
        float fMin2 = Math.min(fMax, fMax2) / 2.0f;
        // The corner radius is capped at half the shorter side. Example: 50 px on a view 60 px
        // tall gives 30.
        float fMin3 = Math.min(this.borderRadius, fMin2);
        canvas.drawRoundRect(rectF2, fMin3, fMin3, paint2);
        if (this.borderWidth > 0.0f) {
            canvas.drawRoundRect(rectF2, fMin3, fMin3, paint);
        }
    }
}
