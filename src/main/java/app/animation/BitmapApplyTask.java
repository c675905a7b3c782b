/*
 * Runs on the view's thread after a background tint finishes. It installs the new bitmap only if
 * the view is still attached with the same detach count it had when the work began, and otherwise
 * recycles the unused result.
 */
package app.animation;

import android.graphics.Bitmap;
import kotlin.ResultKt;

public final class BitmapApplyTask implements Runnable {
    public final long token;
    public final TintedImageView target;
    public final Bitmap result;
    public final Bitmap original;

    public BitmapApplyTask(long token, TintedImageView tintedImageView, Bitmap result, Bitmap original) {
        this.token = token;
        this.target = tintedImageView;
        this.result = result;
        this.original = original;
    }

    @Override
    public final void run() {
        // Apply only if the view was not detached since the work started; otherwise free the result
        if (this.token == this.target.detachCount && this.target.isAttachedToWindow()) {
            this.target.setImageBitmap(this.result);
            return;
        }
        // The identity check keeps a result that is the original bitmap from being recycled here.
        if (this.result != this.original) {
            try {
                this.result.recycle();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
    }
}
