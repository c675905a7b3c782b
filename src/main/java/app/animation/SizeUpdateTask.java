/*
 * Stores new video dimensions and a width scale on a ChromaKeyThread, correcting out-of-range
 * values, and redraws at once.
 */
package app.animation;

import kotlin.jvm.internal.Intrinsics;

public final class SizeUpdateTask implements Runnable {

    public final ChromaKeyThread owner;
    public final int width;
    public final int height;
    public final float scale;

    public SizeUpdateTask(ChromaKeyThread owner, int width, int height, float scale) {
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    @Override
    public final void run() {
        ChromaKeyThread chromaKeyThread = this.owner;
        Intrinsics.checkNotNullParameter(chromaKeyThread, "this$0");
        // Negative sizes become 0, which makes drawFrame fall back to the unscaled quad.
        chromaKeyThread.videoWidth = this.width < 0 ? 0 : this.width;
        chromaKeyThread.videoHeight = this.height >= 0 ? this.height : 0;
        float scale = this.scale;
        // A scale of zero or less becomes 1, so the aspect ratio is left as is.
        chromaKeyThread.videoAspect = scale > 0.0f ? scale : 1.0f;
        chromaKeyThread.drawFrame(true);
    }
}
