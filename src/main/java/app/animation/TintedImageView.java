package app.animation;

import android.content.Context;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TintedImageView extends ImageView {
    /**
     * Shared by all instances, so at most two tint jobs run at once and the rest wait in the
     * queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
    // Bumped on every detach so results of earlier work can be recognised as stale
    public long detachCount;

    public TintedImageView(Context context) {
        super(context);
    }

    @Override
    public final void onDetachedFromWindow() {
        this.detachCount++;
        super.onDetachedFromWindow();
    }
}
