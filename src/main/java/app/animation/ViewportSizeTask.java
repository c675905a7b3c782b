/*
 * Stores a new output viewport size on a ChromaKeyThread and redraws at once.
 */
package app.animation;

import kotlin.jvm.internal.Intrinsics;

public final class ViewportSizeTask implements Runnable {

    public final ChromaKeyThread owner;
    public final int viewportWidth;
    public final int viewportHeight;

    public ViewportSizeTask(ChromaKeyThread owner, int viewportWidth, int viewportHeight) {
        this.owner = owner;
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
    }

    @Override
    public final void run() {
        ChromaKeyThread chromaKeyThread = this.owner;
        Intrinsics.checkNotNullParameter(chromaKeyThread, "this$0");
        // Each side is floored at 1, so the viewport and the target aspect ratio never use zero.
        chromaKeyThread.viewWidth = this.viewportWidth < 1 ? 1 : this.viewportWidth;
        chromaKeyThread.viewHeight = this.viewportHeight < 1 ? 1 : this.viewportHeight;
        chromaKeyThread.drawFrame(true);
    }
}
