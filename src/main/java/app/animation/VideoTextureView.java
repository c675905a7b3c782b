/*
 * A TextureView that feeds its surface to a chroma-key render thread. The key settings from
 * configure and the layout from updateLayout are stored on the view. When a live render thread
 * with a handler exists, they are also posted to that thread, and a thread created later starts
 * from the stored values. Each new SurfaceTexture stops any previous thread and starts a fresh
 * one, given a callback that posts the decoder surface back to this view. Destroying the texture
 * stops the thread and clears renderThread.
 */
package app.animation;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import app.util.ActionRunnable;
import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

public final class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    public Function1<? super Surface, Unit> onVideoSurfaceReady;
    public Function0 onVideoSurfaceDestroyed;
    public ChromaKeyThread renderThread;
    public boolean released;
    public int colorRgb;
    public float threshold;
    public float softness;
    public String fitMode;
    public int videoWidth;
    public int videoHeight;
    public float scale;

    public VideoTextureView(Context context) {
        super(context);
    }

    public final void setOnVideoSurfaceReady(Function1<? super Surface, Unit> listener) {
        onVideoSurfaceReady = listener;
    }

    public final void setOnVideoSurfaceDestroyed(Function0 listener) {
        onVideoSurfaceDestroyed = listener;
    }

    public final Function1<? super Surface, Unit> getOnVideoSurfaceReady() {
        return onVideoSurfaceReady;
    }

    public final Function0 getOnVideoSurfaceDestroyed() {
        return onVideoSurfaceDestroyed;
    }

    public final void configure(final int color, final float sensitivity, final float feather, final String fitMode) {
        this.colorRgb = color;
        // Sensitivity is clamped to 0..1 and feather to 0.005..1, so 1.5 becomes 1 and 0 becomes
        // 0.005. The log masks the color to its low 24 bits.
        float normalized = RangesKt.coerceIn(sensitivity, 0, 1f);
        this.threshold = normalized;
        float normalizedFeather = RangesKt.coerceIn(feather, 0.005f, 1f);
        this.softness = normalizedFeather;
        this.fitMode = fitMode;
        Log.i("ContentValues", String.format("configure color=#%06X threshold=%.4f softness=%.4f fit=%s", color & 16777215, normalized, normalizedFeather, fitMode));
        ChromaKeyThread renderer = this.renderThread;
        // Without a live thread the values are only stored, and they take effect when
        // onSurfaceTextureAvailable builds the next thread.
        if (renderer == null || renderer.handler == null || renderer.released) {
            return;
        }
        renderer.handler.post(new FitUpdateTask(renderer, this.colorRgb, this.threshold, this.softness, this.fitMode));
    }

    public final void updateLayout(final float scale, int videoWidth, int videoHeight) {
        // Negative video sizes become 0, and a scale that is zero or negative becomes 1.
        int vw = videoWidth < 0 ? 0 : videoWidth;
        this.videoWidth = vw;
        int vh = videoHeight < 0 ? 0 : videoHeight;
        this.videoHeight = vh;
        float finalScale = scale > 0f ? scale : 1f;
        this.scale = finalScale;
        ChromaKeyThread renderer = this.renderThread;
        if (renderer == null || renderer.handler == null || renderer.released) {
            return;
        }
        renderer.handler.post(new SizeUpdateTask(renderer, vw, vh, finalScale));
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A view already marked released frees the incoming texture at once instead of rendering
        // into it; a failure while releasing is swallowed.
        if (this.released) {
            try {
                surface.release();
                return;
            } catch (Throwable e) {
                ResultKt.createFailure(e);
                return;
            }
        }
        Pair<Integer, Integer> safeSurface = VideoTextureView.safeSurfaceSize(width, height);
        int rw = safeSurface.getFirst().intValue();
        int rh = safeSurface.getSecond().intValue();
        try {
            surface.setDefaultBufferSize(rw, rh);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        final ChromaKeyThread chromaKeyThread = this.renderThread;
        if (chromaKeyThread != null) {
            // Any earlier thread is stopped first, so an older thread does not keep drawing
            // alongside the new one.
            chromaKeyThread.stop(true);
        }
        final ChromaKeyThread chromaKeyThread2 = new ChromaKeyThread(surface, rw, rh, this.colorRgb, this.threshold, this.softness, this.fitMode, this.videoWidth, this.videoHeight, this.scale, new MultiFunction(0, this));
        chromaKeyThread2.start();
        // The handler is built only after start, from the thread's looper, and renderThread is
        // assigned last, after the first task has been queued.
        chromaKeyThread2.handler = new Handler(chromaKeyThread2.getLooper());
        Handler handler = chromaKeyThread2.handler;
        handler.post(new ActionRunnable(6, chromaKeyThread2));
        this.renderThread = chromaKeyThread2;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Pair<Integer, Integer> safeSurface = VideoTextureView.safeSurfaceSize(width, height);
        int rw = safeSurface.getFirst().intValue();
        int rh = safeSurface.getSecond().intValue();
        try {
            surface.setDefaultBufferSize(rw, rh);
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
        ChromaKeyThread renderer = this.renderThread;
        if (renderer == null || renderer.handler == null || renderer.released) {
            return;
        }
        Handler handler = renderer.handler;
        // The viewport change uses the same capped size as the buffer, so the renderer's viewport
        // matches the buffer.
        handler.post(new ViewportSizeTask(renderer, rw, rh));
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The listener is notified before the thread stops, and only while the view is not
        // released.
        if (!this.released) {
            Function0 listener = this.onVideoSurfaceDestroyed;
            if (listener != null) {
                listener.invoke();
            }
        }
        ChromaKeyThread chromaKeyThread = this.renderThread;
        this.renderThread = null;
        // Under the TextureView contract, returning true lets the framework release the
        // SurfaceTexture; when a thread existed, false is returned and TextureView does not
        // release it.
        if (chromaKeyThread == null) {
            return true;
        }
        chromaKeyThread.stop(true);
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Intrinsics.checkNotNullParameter(surface, "surface");
    }

    // Caps the larger side at 3840 px, keeping the aspect ratio.
    public static final Pair<Integer, Integer> safeSurfaceSize(final int width, final int height) {
        int w = width < 1 ? 1 : width;
        int h = height < 1 ? 1 : height;
        // Sizes below 1 are raised to 1. Otherwise both sides scale by 3840 divided by the larger
        // side, so 7680x4320 becomes 3840x2160, with each side truncated and kept at 1 or more.
        int maxSide = Math.max(w, h);
        if (maxSide <= 3840) {
            return new Pair<>(w, h);
        }
        float scale = 3840f / maxSide;
        int sw = Math.max(1, (int)(w * scale));
        int sh = Math.max(1, (int)(h * scale));
        Pair<Integer, Integer> out = new Pair<>(sw, sh);
        Log.i("ContentValues", "safe EGL output " + w + "x" + h + " -> " + sw + "x" + sh);
        return out;
    }
}
