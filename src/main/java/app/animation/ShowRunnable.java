/*
 * Deferred step that calls the overlay's measureAndScroll with a count of 90 and its captured
 * token. It does nothing once the overlay's scrollToken no longer matches or the view is no longer
 * attached to a window.
 */
package app.animation;

public final class ShowRunnable implements Runnable {
    public final int mode;
    public final long token;
    public final MenuGridView overlay;

    public ShowRunnable(long token, MenuGridView animatedOverlay, int mode) {
        this.mode = mode;
        this.token = token;
        this.overlay = animatedOverlay;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 and every other mode run identical steps, so the mode value does not change the
        // outcome.
        switch (this.mode) {
            case 0: {
                MenuGridView animatedOverlay = this.overlay;
                long currentToken = animatedOverlay.scrollToken;
                long token = this.token;
                if (token == currentToken && animatedOverlay.isAttachedToWindow()) {
                    animatedOverlay.measureAndScroll(90, token);
                }
                return;
            }
            default: {
                MenuGridView animatedOverlay = this.overlay;
                long currentToken = animatedOverlay.scrollToken;
                long token = this.token;
                if (token == currentToken && animatedOverlay.isAttachedToWindow()) {
                    animatedOverlay.measureAndScroll(90, token);
                }
                return;
            }
        }
    }
}
