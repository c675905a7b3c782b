/*
 * Forwards SurfaceTexture frame-available callbacks to a target. For a live ChromaKeyThread it
 * marks a frame pending and asks for a draw; callbacks after release, or for any other kind, are
 * ignored.
 */
package app.animation;

import android.graphics.SurfaceTexture;

/**
 * kind 0, the only one used, expects a ChromaKeyThread target. A mismatch fails the cast.
 */
public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

    public final int kind;
    public final Object target;

    public FrameAvailableListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        switch (this.kind) {
            case 0:
                ChromaKeyThread owner = (ChromaKeyThread) this.target;
                if (!owner.released) {
                    // The flag must be set first, because drawFrame(false) returns without drawing
                    // when no frame is pending.
                    owner.pendingFrame = true;
                    owner.drawFrame(false);
                }
                return;
            default:
                return;
        }
    }
}
