package app.animation;

import android.view.Surface;

import java.util.ArrayList;

/**
 * Takes one Surface argument and attaches it to the player, but only while the renderer still
 * lists that player.
 */
public final class SurfaceAttachAction extends r1.i_2 implements q1.l_2 {
    public final LayoutRenderer renderer;
    public final G.G_2 player;
    public final SurfaceReleaser surfaceReleaser;

    public SurfaceAttachAction(LayoutRenderer renderer, G.G_2 player, VideoTextureView videoTextureView, SurfaceReleaser releaser) {
        super(1);
        this.renderer = renderer;
        this.player = player;
        this.surfaceReleaser = releaser;
    }

    @Override
    public final Object b(Object object) {
        Surface surface = (Surface) object;
        r1.h_2.e(surface, "surface");
        ArrayList<G.G_2> players = this.renderer.players;
        G.G_2 player = this.player;
        // Once a player has been removed from the renderer, nothing is attached and the releaser
        // is not called.
        if (players.contains(player)) {
            // An exception from any of the four calls skips the remaining ones and goes to
            // M1.d_2.C.
            try {
                player.c0();
                player.O();
                player.V(surface);
                player.K(-1, -1);
            } catch (Throwable t) {
                M1.d_2.C(t);
            }
            // Runs after the calls whether they succeeded or threw.
            this.surfaceReleaser.release();
        }
        return f1.g_2.a;
    }
}
