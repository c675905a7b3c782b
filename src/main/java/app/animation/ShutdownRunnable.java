/*
 * One Runnable type serves three teardown and hand-off jobs. owner and argument are cast according
 * to $id at run time, so each id needs its matching pair: a ChromaKeyThread with a Boolean, a
 * VideoTextureView with a Surface, or any owner with an ExoPlayer.
 */
package app.animation;

import android.view.Surface;

import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;

/**
 * Posted actions chosen by $id: 1 runs on a chroma-key thread and releases its GL state, its input
 * texture when asked, and then quits the thread; 8 hands a decoder surface to its keyed view on the
 * UI thread, unless the view is released; 9 releases one player of a torn-down layout.
 */
public final class ShutdownRunnable implements Runnable {
    public final Object owner;
    public final Object argument;
    public final int $id;

    public ShutdownRunnable(Object owner, Object argument, int id) {
        this.owner = owner;
        this.argument = argument;
        this.$id = id;
    }

    @Override
    public final void run() {
        switch (this.$id) {
            case 1: {
                ChromaKeyThread thread = (ChromaKeyThread) this.owner;
                thread.releaseResources();
                // The Boolean argument decides whether the input texture is released as well.
                if ((Boolean) this.argument) {
                    // A failed texture release is swallowed into a discarded failure result, so
                    // the thread still quits.
                    try {
                        thread.inputTexture.release();
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                }
                thread.quitSafely();
                return;
            }
            case 8: {
                VideoTextureView view = (VideoTextureView) this.owner;
                Function1<? super Surface, kotlin.Unit> onReady = view.onVideoSurfaceReady;
                // Nothing happens once the view is released or when no callback is set.
                if (!view.released && onReady != null) {
                    onReady.invoke((Surface) this.argument);
                }
                return;
            }
            default:
                // Any other id releases the player; a failure is swallowed the same way.
                try {
                    ((ExoPlayer) this.argument).release();
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
        }
    }
}
