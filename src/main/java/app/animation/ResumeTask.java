package app.animation;

import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Ref;

/**
 * Holds the arguments for one deferred LayoutRenderer.startPlayer call. The same started flag
 * is passed on, so the caller sees any value it holds.
 */
public final class ResumeTask implements Runnable {
    public final Ref.BooleanRef callback;
    public final LayoutRenderer owner;
    public final ExoPlayer key;
    public final long position;
    public final boolean wasPlaying;
    public final long time;

    public ResumeTask(Ref.BooleanRef objectRef, LayoutRenderer owner, ExoPlayer player, long j, boolean start, long j2) {
        this.callback = objectRef;
        this.owner = owner;
        this.key = player;
        this.position = j;
        this.wasPlaying = start;
        this.time = j2;
    }

    @Override
    public final void run() {
        Ref.BooleanRef callback = this.callback;
        LayoutRenderer owner = this.owner;
        ExoPlayer key = this.key;
        long j = this.position;
        boolean start = this.wasPlaying;
        LayoutRenderer.startPlayer(callback, owner, key, j, start, this.time);
    }
}
