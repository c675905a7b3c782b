package app.animation;

import kotlin.jvm.internal.Ref;

import player.PlayerControl;

/**
 * Holds the arguments for one deferred LayerRenderer.startPlayer call. The same ObjectRef instance
 * is passed on, so the caller sees any value it holds.
 */
public final class ResumeTask implements Runnable {
    public final Ref.ObjectRef callback;
    public final LayerRenderer owner;
    public final PlayerControl key;
    public final long position;
    public final boolean wasPlaying;
    public final long time;

    public ResumeTask(Ref.ObjectRef objectRef, LayerRenderer owner, PlayerControl player, long j, boolean start, long j2) {
        this.callback = objectRef;
        this.owner = owner;
        this.key = player;
        this.position = j;
        this.wasPlaying = start;
        this.time = j2;
    }

    @Override
    public final void run() {
        Ref.ObjectRef callback = this.callback;
        LayerRenderer owner = this.owner;
        PlayerControl key = this.key;
        long j = this.position;
        boolean start = this.wasPlaying;
        LayerRenderer.startPlayer(callback, owner, key, j, start, this.time);
    }
}
