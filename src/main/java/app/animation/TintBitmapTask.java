/*
 * Background job that chroma-keys an image file. It decodes the file downsampled and makes pixels
 * near tintColor transparent with a soft edge. It then posts the result to the target view as a
 * BitmapApplyTask carrying the token captured when the job was created.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import kotlin.ResultKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class TintBitmapTask implements Runnable {
    public final TintedImageView target;
    public final File file;
    public final int tintColor;
    public final float threshold;
    public final float softness;
    public final long token;

    public TintBitmapTask(TintedImageView tintedImageView, File file, int tintColor, float threshold, float softness, long token) {
        this.target = tintedImageView;
        this.file = file;
        this.tintColor = tintColor;
        this.threshold = threshold;
        this.softness = softness;
        this.token = token;
    }

    /**
     * Bounds are decoded first to pick a sample size without allocating pixels; an unreadable or
     * empty file yields null, and run then ends without posting anything.
     */
    private static Bitmap loadBitmapSafely(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // Halve the resolution until both sides fit within 2048 px
        int sampleSize = 1;
        while (bounds.outWidth / sampleSize > 2048 || bounds.outHeight / sampleSize > 2048) {
            // Example: 5000×3000 needs a sample size of 4, because halving once still leaves 2500;
            // the result is about 1250×750.
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    public final void run() {
        Bitmap original = loadBitmapSafely(file);
        if (original == null) return;

        float safeThreshold = RangesKt.coerceIn(threshold, 0.0f, 1.0f);
        // The floor above zero keeps the edge ramp from dividing by zero.
        float safeSoftness = RangesKt.coerceIn(softness, 0.005f, 1.0f);
        
        Bitmap working = original;
        // setPixels needs a mutable bitmap; if the copy fails, the decoded bitmap is used as it
        // is.
        if (original.getConfig() != Bitmap.Config.ARGB_8888 || !original.isMutable()) {
            Bitmap copy = original.copy(Bitmap.Config.ARGB_8888, true);
            if (copy != null) working = copy;
        }

        int width = working.getWidth();
        int height = working.getHeight();
        int[] pixels = new int[width * height];
        working.getPixels(pixels, 0, width, 0, 0, width, height);

        int tr = Color.red(tintColor);
        int tg = Color.green(tintColor);
        int tb = Color.blue(tintColor);
        // The largest possible RGB distance (black to white), so distanceRatio stays within 0–1.
        double maxDist = Math.sqrt(3.0) * 255.0;

        // Pixels close to the key colour become transparent, with a smooth edge over the softness range
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int dr = Color.red(pixel) - tr;
            int dg = Color.green(pixel) - tg;
            int db = Color.blue(pixel) - tb;
            
            double distanceRatio = (Math.sqrt((dr * dr + dg * dg + db * db)) / maxDist);
            
            double maskStrength;
            if (distanceRatio <= safeThreshold) {
                maskStrength = 0.0;
            } else if (distanceRatio >= (safeThreshold + safeSoftness)) {
                maskStrength = 1.0;
            } else {
                double t = RangesKt.coerceIn((distanceRatio - safeThreshold) / safeSoftness, 0.0, 1.0);
                // Smoothstep ramp. Example: threshold 0.2, softness 0.1 and ratio 0.25 give t 0.5
                // and mask 0.5, so alpha 255 becomes 128.
                maskStrength = t * t * (3.0 - 2.0 * t);
            }
            
            int alpha = Color.alpha(pixel);
            int newAlpha = RangesKt.coerceIn(MathKt.roundToInt((alpha * maskStrength)), 0, 255);
            
            // Only alpha is replaced and the RGB bits are kept; existing transparency is scaled
            // down and never raised.
            pixels[i] = (newAlpha << 24) | (pixel & 0xFFFFFF);
        }

        working.setPixels(pixels, 0, width, 0, 0, width, height);

        // Once a copy exists the decoded original is no longer needed; any throwable from recycle
        // is wrapped in a discarded failure and does not propagate.
        if (working != original) {
            try {
                original.recycle();
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
        }

        // The original reference is still passed so BitmapApplyTask can tell whether the result
        // and the original are the same object.
        target.post(new BitmapApplyTask(token, target, working, original));
    }
}
