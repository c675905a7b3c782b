/*
 * Deferred step that re-enters the overlay's measureAndScroll with one less than its stored delay.
 * It does so only if the overlay is still attached and its scrollToken still equals the stamp
 * captured when the step was built.
 */
package app.animation;

public final class HideRunnable implements Runnable {
    public final MenuGridView overlay;
    public final int delay;
    public final long stamp;

    public HideRunnable(long stamp, MenuGridView animatedOverlay, int delay) {
        this.overlay = animatedOverlay;
        this.delay = delay;
        this.stamp = stamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MenuGridView animatedOverlay = this.overlay;
        long currentToken = animatedOverlay.scrollToken;
        long stamp = this.stamp;
        if (stamp == currentToken && animatedOverlay.isAttachedToWindow()) {
            animatedOverlay.measureAndScroll(this.delay - 1, stamp);
        }
    }
}
