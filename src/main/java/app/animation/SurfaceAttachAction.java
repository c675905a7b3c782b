/*
 * Callback that receives a Surface. If the renderer still lists the player, it attaches the
 * surface as that player's video output and then runs the given VideoPrepareTask. For a player
 * that has already been removed, it does nothing.
 */
package app.animation;

import android.view.Surface;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public final class SurfaceAttachAction extends Lambda<Unit> implements Function1<Surface, Unit> {
    public final LayoutRenderer renderer;
    public final ExoPlayer player;
    public final VideoPrepareTask surfaceReleaser;

    public SurfaceAttachAction(LayoutRenderer renderer, ExoPlayer player, VideoTextureView videoTextureView, VideoPrepareTask releaser) {
        super(1);
        this.renderer = renderer;
        this.player = player;
        this.surfaceReleaser = releaser;
    }

    @Override
    public final Unit invoke(Surface surface) {
        // A null surface throws here, before the player list is consulted.
        Intrinsics.checkNotNullParameter(surface, "surface");
        ArrayList<ExoPlayer> players = this.renderer.players;
        ExoPlayer player = this.player;
        if (players.contains(player)) {
            // An exception from the call goes to ResultKt.createFailure.
            try {
                player.setVideoSurface(surface);
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            // Runs even when setVideoSurface failed, since that failure was caught above.
            this.surfaceReleaser.invoke();
        }
        return Unit.INSTANCE;
    }
}
