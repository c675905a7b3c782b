/*
 * A no-argument function object that forwards its six captured values to
 * LayoutRenderer.startPlayer, unchanged and in constructor order, each time it is invoked. It
 * keeps no other state.
 */
package app.animation;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

/**
 * Holds the arguments for LayoutRenderer.startPlayer so the call can be made later.
 * The readyFlag object is held by reference, so its state at run time is what counts.
 */
public final class VideoPrepareTask extends FunctionReferenceImpl implements Function0 {
    public final Ref.BooleanRef readyFlag;
    public final LayoutRenderer owner;
    public final ExoPlayer mediaItem;
    public final long delayMs;
    public final boolean playWhenReady;
    public final long durationMs;

    public VideoPrepareTask(Ref.BooleanRef readyFlag, LayoutRenderer layoutRenderer, ExoPlayer playerControl, long delayMs, boolean playWhenReady, long durationMs) {
        // The name and signature strings only describe the referenced function in Kotlin's
        // function-reference metadata; invoke never reads them.
        super(0, Intrinsics.Kotlin.class, "prepareWhenSurfaceIsReady", "addVideo$prepareWhenSurfaceIsReady(Lkotlin/jvm/internal/Ref$BooleanRef;Lcom/example/app/player/LayoutRenderer;Landroidx/media3/exoplayer/ExoPlayer;JZJ)V", 0);
        this.readyFlag = readyFlag;
        this.owner = layoutRenderer;
        this.mediaItem = playerControl;
        this.delayMs = delayMs;
        this.playWhenReady = playWhenReady;
        this.durationMs = durationMs;
    }

    @Override
    public final Object invoke() {
        // Each invoke repeats the call; nothing in this class prevents a second invocation.
        LayoutRenderer.startPlayer(this.readyFlag, this.owner, this.mediaItem, this.delayMs, this.playWhenReady, this.durationMs);
        return Unit.INSTANCE;
    }
}
