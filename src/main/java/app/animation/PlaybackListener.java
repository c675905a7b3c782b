package app.animation;

import java.util.List;

/** Forwards video size changes to the playback view; other player events are ignored. */
public final class PlaybackListener implements z.L_2 {
    public final VideoTextureView playbackView;

    /**
     * Only the view is kept; this listener holds no player reference.
     */
    public PlaybackListener(VideoTextureView videoTextureView) {
        this.playbackView = videoTextureView;
    }

    @Override
    public final void A(int value) {
    }

    @Override
    public final void C(z.K_2 value) {
    }

    @Override
    public final void E(boolean value) {
    }

    @Override
    public final void F(int value, z.M_2 first, z.M_2 second) {
    }

    @Override
    public final void a(z.G_2 value) {
    }

    @Override
    public final void b(int value) {
    }

    @Override
    public final void c(z.D_2 value) {
    }

    @Override
    public final void d(int value) {
    }

    @Override
    public final void e(z.y_2 first, int second) {
    }

    @Override
    public final void f(z.X value) {
    }

    @Override
    public final void g(B.c_2 value) {
    }

    @Override
    public final void h(boolean value) {
    }

    @Override
    public final void i(int value) {
    }

    @Override
    public final void j() {
    }

    @Override
    public final void l(boolean value) {
    }

    @Override
    public final void m(z.Z_2 value) {
    }

    @Override
    public final void n(z.H_2 value) {
    }

    @Override
    public final void o(List list) {
    }

    @Override
    public final void p(z.J_2 value) {
    }

    @Override
    public final void q(int first, boolean second) {
    }

    @Override
    public final void r(int first, boolean second) {
    }

    @Override
    public final void s(z.G_2 value) {
    }

    @Override
    public final void t(float value) {
    }

    @Override
    public final void u(boolean value) {
    }

    @Override
    public final void w(z.B_2 value) {
    }

    @Override
    public final void y(int first, int second) {
    }

    /**
     * Runs for every size report; equal sizes are not filtered here, so updateVideoSize sees each
     * report.
     */
    @Override
    public final void z(z.c0_2 size) {
        // The fields go in the order c, a, b rather than a, b, c; reordering them changes what
        // updateVideoSize receives.
        this.playbackView.updateVideoSize(size.c, size.a, size.b);
    }
}
