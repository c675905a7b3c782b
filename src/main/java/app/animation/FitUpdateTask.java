/*
 * Applies a new key colour, threshold, softness and fit to a ChromaKeyThread and redraws at once.
 * Threshold is clamped to [0,1], and softness to [0.005,1].
 */
package app.animation;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;


public final class FitUpdateTask implements Runnable {

    public final ChromaKeyThread owner;
    public final int keyColor;
    public final float threshold;
    public final float softness;
    public final String fit;

    public FitUpdateTask(ChromaKeyThread owner, int color, float threshold, float softness, String fit) {
        this.owner = owner;
        this.keyColor = color;
        this.threshold = threshold;
        this.softness = softness;
        this.fit = fit;
    }

    @Override
    public final void run() {
        ChromaKeyThread chromaKeyThread = this.owner;
        String mode = this.fit;
        Intrinsics.checkNotNullParameter(chromaKeyThread, "this$0");
        Intrinsics.checkNotNullParameter(mode, "$fit");
        chromaKeyThread.keyColor = this.keyColor;
        // The 0.005 floor on softness keeps the two smoothstep edges apart, so the alpha ramp
        // never has zero width.
        chromaKeyThread.threshold = RangesKt.coerceIn(this.threshold, 0.0f, 1.0f);
        chromaKeyThread.softness = RangesKt.coerceIn(this.softness, 0.005f, 1.0f);
        chromaKeyThread.fit = mode;
        chromaKeyThread.drawFrame(true);
    }
}
