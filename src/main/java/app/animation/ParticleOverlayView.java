/*
 * Draws one looping particle effect, chosen by name, across the view's bounds and redraws it every
 * animation frame. The constructor fixes 30 particles whose parameters come from modular
 * arithmetic on their index, so every instance gets the same set. onDraw reads a time in seconds,
 * normalises the effect name and renders a prefix of the particles for that effect. Shared fill
 * and stroke paints and one reusable path do the drawing, and each frame ends by posting the next
 * invalidation.
 */
package app.animation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import ca.restomenupro.restohive.MainActivity;

import app.remote.FloatSource;
import app.common.Hashing;
import kotlin.Result;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class ParticleOverlayView extends View {
    public final String effectName;
    public final FloatSource timeSource;
    public final long startTime;
    /**
     * Holds exactly 30 entries, and each effect reads only its first 11 to 24 of them.
     */
    public final ArrayList<Particle> particles;
    /**
     * Both paints and the path are reused across frames and effects. Any shader set on fillPaint
     * must therefore be cleared before its case ends, or it would tint later fills, including the
     * next frame's.
     */
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Path path;

    public ParticleOverlayView(MainActivity activity, String effectName, FloatSource timeSource) {
        super(activity);
        this.effectName = effectName;
        this.timeSource = timeSource;
        // Flag 1 turns on anti-aliasing for both paints.
        Paint fill = new Paint(1);
        fill.setStyle(Paint.Style.FILL);
        this.fillPaint = fill;
        Paint stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        this.strokePaint = stroke;
        this.path = new Path();
        this.startTime = SystemClock.uptimeMillis();
        ArrayList list = new ArrayList(30);
        for (int i = 0; i < 30; i++) {
            // Arguments stay in fixed ranges: the first three 0 to 0.99, the fourth 0.55 to 0.99,
            // the fifth -1 to 0.98 and the last 0 to 4. For i = 1 they are 0.37, 0.70, 0.82, 0.84,
            // -0.14 and 1.
            list.add(new Particle((float) ((i * 37) % 100) / 100.0f, (float) (((i * 53) + 17) % 100) / 100.0f, (float) (((i * 71) + 11) % 100) / 100.0f, (((float) ((i * 29) % 45)) / 100.0f) + 0.55f, (((float) ((i * 43) % 100)) / 50.0f) - 1.0f, i % 5));
        }
        this.particles = list;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero-sized view returns before posting the next frame, so the loop stops until
        // something else invalidates the view.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Object timeResult;
        try {
            FloatSource floatSource = this.timeSource;
            if (floatSource != null) {
                timeResult = (Float) floatSource.value();
            } else {
                timeResult = null;
            }
        } catch (Throwable th) {
            // An exception from the time source is captured as a failure and then handled like a
            // missing value.
            timeResult = ResultKt.createFailure(th);
        }
        // Without a usable time source the animation runs on the seconds elapsed since creation
        Float f = (Float) (timeResult instanceof Result.Failure ? null : timeResult);
        float time = f != null ? f : ((float) (SystemClock.uptimeMillis() - this.startTime)) / 1000.0f;
        // Trimming and lower-casing with Locale.ROOT make " Snow " and "SNOW" both select the snow
        // case, whatever the device language.
        String trimmed = StringsKt.trim(this.effectName).toString();
        String effect = trimmed.toLowerCase(Locale.ROOT);
        ArrayList particles = this.particles;
        Paint fill = this.fillPaint;
        Path path = this.path;
        Paint stroke = this.strokePaint;
        switch (effect) {
            case "confetti": {
                int[] colors = {-41585, -14249, -11744784, -8327783, -6595099, -30147};
                // Confetti uses the first 24 particles and cycles its six colours by index % 6.
                Iterator iterator = CollectionsKt.take(particles, 24).iterator();
                for (int index = 0; iterator.hasNext(); index++) {
                    Object next = iterator.next();
                    // Reached only if the index wraps past Integer.MAX_VALUE.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Particle particle = (Particle) next;
                    // The remainder by 1 keeps only the fractional part, so each piece loops.
                    // index % 4 splits the pieces into four groups, and phase offsets each piece
                    // within its loop.
                    float progress = (Hashing.ramp(index % 4, 0.012f, 0.23f, time) + particle.phase) % 1.0f;
                    float baseX = getWidth() * particle.posX;
                    float x = ((float) Math.sin((10.0f * progress) + index)) * getWidth() * 0.045f + baseX;
                    float y = Hashing.ramp(progress, 1.24f, -0.12f, getHeight());
                    float minSide = Math.min(getWidth(), getHeight());
                    float size = Hashing.ramp(particle.size, 0.013f, 0.012f, minSide);
                    fill.setColor(colors[index % 6]);
                    // save and restore keep the rotation about this piece's own centre from
                    // carrying over to the next piece. Without restore, the rotations would pile
                    // up across the loop.
                    canvas.save();
                    canvas.rotate((index * 29.0f) + (540.0f * progress), x, y);
                    // Indices 0, 3, 6 and so on are circles. The rest are rounded bars 2 × size
                    // wide and 0.76 × size tall.
                    if (index % 3 == 0) {
                        canvas.drawCircle(x, y, size * 0.72f, fill);
                    } else {
                        float halfHeight = size * 0.38f;
                        float radius = size * 0.30f;
                        canvas.drawRoundRect(new RectF(x - size, y - halfHeight, x + size, y + halfHeight), radius, radius, fill);
                    }
                    canvas.restore();
                }
                break;
            }
            case "snow": {
                float minSide = Math.min(getWidth(), getHeight());
                Iterator iterator = CollectionsKt.take(particles, 24).iterator();
                for (int index = 0; iterator.hasNext(); index++) {
                    Object next = iterator.next();
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Particle particle = (Particle) next;
                    int group = index % 4;
                    float progress = (Hashing.ramp(group, 0.006f, 0.1f, time) + particle.phase) % 1.0f;
                    float baseX = getWidth() * particle.posX;
                    float x = ((float) Math.sin((progress * 6.4d) + index)) * getWidth() * 0.035f + baseX;
                    float y = Hashing.ramp(progress, 1.14f, -0.06f, getHeight());
                    float radius = Hashing.ramp(particle.size, 0.012f, 0.007f, minSide);
                    fill.setColor(Color.argb(220, 255, 255, 255));
                    canvas.drawCircle(x, y, radius, fill);
                    if (group == 0) {
                        // Every fourth flake gets a cross-shaped glint
                        stroke.setColor(Color.argb(150, 255, 255, 255));
                        // The glint line is never thinner than 1 pixel: a radius of 2 gives 0.56,
                        // which is raised to 1.0.
                        stroke.setStrokeWidth(radius * 0.28f < 1.0f ? 1.0f : radius * 0.28f);
                        float arm = radius * 1.8f;
                        canvas.drawLine(x - arm, y, x + arm, y, stroke);
                        canvas.drawLine(x, y - arm, x, y + arm, stroke);
                    }
                }
                break;
            }
            case "sparkle":
            case "sparkles": {
                float minSide = Math.min(getWidth(), getHeight());
                Iterator iterator = CollectionsKt.take(particles, 14).iterator();
                for (int index = 0; iterator.hasNext(); index++) {
                    Object next = iterator.next();
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Particle particle = (Particle) next;
                    // twinkle stays between 0.25 and 1, so the alpha below runs from 146 to 255
                    // and no star fully vanishes.
                    float twinkle = ((float) Math.abs(Math.sin((particle.phase * 9.0f) + (2.1f * time)))) * 0.75f + 0.25f;
                    float x = Hashing.ramp(particle.posX, 0.84f, 0.08f, getWidth());
                    float y = Hashing.ramp(particle.posY, 0.84f, 0.08f, getHeight());
                    float radius = Hashing.ramp(twinkle, 0.035f, 0.014f, minSide) * particle.size;
                    // variant % 3 picks pale yellow for 0, white for 1 (-1 is opaque white as a
                    // colour int) and a deeper yellow for 2.
                    int variant = particle.variant % 3;
                    int rgb;
                    if (variant != 0) {
                        rgb = variant != 1 ? Color.rgb(255, 218, 104) : -1;
                    } else {
                        rgb = Color.rgb(255, 244, 165);
                    }
                    int alpha = (int) ((twinkle * 145.0f) + 110.0f);
                    // Four-pointed star
                    path.reset();
                    path.moveTo(x, y - radius);
                    // Outer points lie radius away along the axes and inner corners 0.18 × radius
                    // away diagonally, which gives the star thin arms.
                    float inner = radius * 0.18f;
                    float right = x + inner;
                    float top = y - inner;
                    path.lineTo(right, top);
                    path.lineTo(x + radius, y);
                    float bottom = y + inner;
                    path.lineTo(right, bottom);
                    path.lineTo(x, y + radius);
                    float left = x - inner;
                    path.lineTo(left, bottom);
                    path.lineTo(x - radius, y);
                    path.lineTo(left, top);
                    path.close();
                    // The star keeps its chosen RGB and takes the twinkle alpha.
                    fill.setColor(Color.argb(RangesKt.coerceIn(alpha, 0, 255), Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
                    canvas.drawPath(path, fill);
                }
                break;
            }
            case "bubble":
            case "bubbles": {
                float minSide = Math.min(getWidth(), getHeight());
                Iterator iterator = CollectionsKt.take(particles, 16).iterator();
                for (int index = 0; iterator.hasNext(); index++) {
                    Object next = iterator.next();
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Particle particle = (Particle) next;
                    float progress = (Hashing.ramp(index % 3, 0.008f, 0.12f, time) + particle.phase) % 1.0f;
                    float baseX = Hashing.ramp(particle.posX, 0.88f, 0.06f, getWidth());
                    float x = ((float) Math.sin((7.0f * progress) + index)) * getWidth() * 0.03f + baseX;
                    // y goes from 1.08 × height at progress 0, below the bottom edge, to -0.10 ×
                    // height at progress 1, above the top. Bubbles therefore rise, entering and
                    // leaving out of sight.
                    float y = (1.08f - progress * 1.18f) * getHeight();
                    float radius = Hashing.ramp(particle.size, 0.035f, 0.018f, minSide);
                    // Alpha fades from 180 at progress 0 to 81 at progress 1, and the highlight
                    // below uses 72% of it.
                    int alpha = RangesKt.coerceIn((int) ((1.0f - progress * 0.55f) * 180.0f), 0, 180);
                    // The outline is never thinner than 1.2 pixels.
                    stroke.setStrokeWidth(radius * 0.11f < 1.2f ? 1.2f : radius * 0.11f);
                    stroke.setColor(Color.argb(alpha, 225, 248, 255));
                    canvas.drawCircle(x, y, radius, stroke);
                    fill.setColor(Color.argb((int) (alpha * 0.72f), 255, 255, 255));
                    // A small filled dot up and to the left of the centre serves as the bubble's
                    // highlight.
                    canvas.drawCircle(x - (radius * 0.32f), y - (radius * 0.34f), radius * 0.13f, fill);
                }
                break;
            }
            case "embers":
            case "ember": {
                float minSide = Math.min(getWidth(), getHeight());
                Iterator iterator = CollectionsKt.take(particles, 18).iterator();
                for (int index = 0; iterator.hasNext(); index++) {
                    Object next = iterator.next();
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Particle particle = (Particle) next;
                    float progress = (Hashing.ramp(index % 4, 0.015f, 0.18f, time) + particle.phase) % 1.0f;
                    float baseX = Hashing.ramp(particle.posX, 0.84f, 0.08f, getWidth());
                    float x = ((float) Math.sin((8.0f * progress) + index)) * getWidth() * 0.035f + baseX;
                    // Embers rise from 1.06 × height to -0.12 × height as progress goes from 0 to
                    // 1.
                    float y = (1.06f - progress * 1.18f) * getHeight();
                    float radius = Hashing.ramp(particle.size, 0.012f, 0.006f, minSide);
                    float fade = RangesKt.coerceIn(1.0f - progress, 0.0f, 1.0f);
                    // The wide, faint halo (2.8 × radius, alpha up to 80) is drawn first so the
                    // bright core sits on top. Both fade to 0 as progress nears 1.
                    fill.setColor(Color.argb((int) (80.0f * fade), 255, 90, 20));
                    canvas.drawCircle(x, y, 2.8f * radius, fill);
                    // The green channel is 155, 180 or 205 by index % 3, which shifts the core
                    // from deeper to lighter orange.
                    fill.setColor(Color.argb((int) (245.0f * fade), 255, index % 3 * 25 + 155, 45));
                    canvas.drawCircle(x, y, radius, fill);
                }
                break;
            }
            case "lightsweep":
            case "light-sweep": {
                // The argument repeats every 1 / 0.22 ≈ 4.5 seconds, so the sweep loops on that
                // period.
                float center = Hashing.ramp((time * 0.22f) % 1.0f, 1.56f, -0.28f, getWidth());
                float halfWidth = getWidth() * 0.16f;
                // The gradient runs transparent, then white, then transparent across 2 ×
                // halfWidth, which is 32% of the view width, centred on center.
                fill.setShader(new LinearGradient(center - halfWidth, 0.0f, center + halfWidth, 0.0f, new int[]{0, Color.argb(185, 255, 255, 255), 0}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
                path.reset();
                // The quad reaches 12% past both the top and the bottom edges. It is narrower on
                // the right at the top and on the left at the bottom, so the band is slanted.
                float wide = 1.8f * halfWidth;
                path.moveTo(center - wide, (-getHeight()) * 0.12f);
                float narrow = halfWidth * 0.65f;
                path.lineTo(center + narrow, (-getHeight()) * 0.12f);
                path.lineTo(center + wide, getHeight() * 1.12f);
                path.lineTo(center - narrow, getHeight() * 1.12f);
                path.close();
                canvas.drawPath(path, fill);
                fill.setShader(null);
                break;
            }
            case "smoke":
            case "steam":
            case "steam-smoke": {
                float minSide = Math.min(getWidth(), getHeight());
                Iterator iterator = CollectionsKt.take(particles, 11).iterator();
                for (int index = 0; iterator.hasNext(); index++) {
                    Object next = iterator.next();
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    Particle particle = (Particle) next;
                    float progress = (Hashing.ramp(index % 3, 0.018f, 0.13f, time) + particle.phase) % 1.0f;
                    // angle goes from 0 to π over one loop. intensity below is therefore 0 at both
                    // ends and peaks at progress 0.5 with alpha 115, so puffs appear and vanish
                    // smoothly.
                    double angle = progress * 3.141592653589793d;
                    float wave = (float) Math.sin((index * 0.8d) + (2.0d * angle));
                    float baseX = Hashing.ramp(particle.posX, 0.44f, 0.28f, getWidth());
                    float wavyX = wave * getWidth() * 0.065f + baseX;
                    // drift adds a fixed sideways offset per particle, scaled by 2% of the width.
                    float x = particle.drift * getWidth() * 0.02f + wavyX;
                    float y = (1.08f - progress * 1.18f) * getHeight();
                    float radius = Hashing.ramp(progress, 0.09f, 0.065f, minSide) * particle.size;
                    float intensity = (float) Math.sin(angle);
                    if (intensity < 0.0f) {
                        intensity = 0.0f;
                    }
                    int alpha = (int) (intensity * 115.0f);
                    fill.setShader(new RadialGradient(x, y, radius, new int[]{Color.argb(alpha, 255, 255, 255), Color.argb(alpha / 2, 238, 244, 248), 0}, new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP));
                    float halfWidth = 0.8f * radius;
                    // Each puff is an oval 1.6 × radius wide and 2 × radius tall, filled with the
                    // radial gradient.
                    canvas.drawOval(new RectF(x - halfWidth, y - radius, x + halfWidth, y + radius), fill);
                    fill.setShader(null);
                }
                break;
            }
            default: {
                // Unknown effects get a pulsing glow in the middle
                float pulse = ((float) Math.sin(time * 2.2f)) * 0.5f + 0.5f;
                // pulse swings between 0 and 1 with a period of 2π / 2.2 ≈ 2.9 s. The centre alpha
                // then spans 125 to 190 and the blue band 75 to 130.
                float radius = Hashing.ramp(pulse, 0.1f, 0.34f, Math.min(getWidth(), getHeight()));
                fill.setShader(new RadialGradient(getWidth() / 2.0f, getHeight() / 2.0f, radius, new int[]{Color.argb((int) (65.0f * pulse + 125.0f), 255, 255, 255), Color.argb((int) (55.0f * pulse + 75.0f), 89, 166, 255), 0}, new float[]{0.0f, 0.38f, 1.0f}, Shader.TileMode.CLAMP));
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, fill);
                fill.setShader(null);
                break;
            }
        }
        // Posting the next frame here keeps every effect animating, and time is read fresh on each
        // frame.
        postInvalidateOnAnimation();
    }
}
