/*
 * Wraps two kinds of deferred work as a Runnable so either can be posted to a handler or view. For
 * id 6 it builds, in order, the EGL display, config, context and window surface, makes them
 * current, and builds the shader program. It then creates the decoder's external texture with its
 * SurfaceTexture and Surface, storing each piece on the ChromaKeyThread as it goes. The order
 * matters: GL calls need a current context, and the decoder Surface goes out through
 * owner.callback only after everything exists. Any failure is logged and handed to
 * releaseResources.
 */
package app.util;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import app.animation.ChromaKeyThread;
import app.animation.FrameAvailableListener;

import kotlin.jvm.functions.Function0;

/**
 * Posted actions chosen by $id: 6 sets up a chroma-key thread's GL state on that thread, 7 runs a
 * Function0 (a deferred player start).
 */
public final class ActionRunnable implements Runnable {
    public final int $id;
    public final Object target;

    public ActionRunnable(int id, Object target) {
        this.$id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.$id) {
            case 6: {
                ChromaKeyThread owner = (ChromaKeyThread) this.target;
                try {
                    // An RGBA8888 window surface with alpha on the view's SurfaceTexture, so the
                    // keyed-out pixels stay transparent.
                    EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                    int[] version = new int[2];
                    // Writes the major version into version[0] and the minor into version[1];
                    // nothing reads them afterwards.
                    EGL14.eglInitialize(display, version, 0, version, 1);
                    owner.eglDisplay = display;
                    int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                            EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
                    EGLConfig[] configs = new EGLConfig[1];
                    int[] count = new int[1];
                    // Asks for at most one matching config, and configs[0] is the one used for
                    // both the context and the surface.
                    EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
                    owner.eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                            new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                    owner.eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], owner.inputTexture,
                            new int[]{EGL14.EGL_NONE}, 0);
                    EGL14.eglMakeCurrent(display, owner.eglSurface, owner.eglSurface, owner.eglContext);
                    // Comes after eglMakeCurrent because compiling shaders needs a current context
                    // on this thread.
                    owner.program = ChromaKeyThread.createProgram();
                    // The decoder draws into an external OES texture; its frames wake drawFrame on
                    // this thread.
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    owner.textureId = textures[0];
                    GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, owner.textureId);
                    // External OES textures allow only nearest or linear filtering with
                    // clamp-to-edge wrapping and have no mipmaps, so these are the settings they
                    // accept.
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    SurfaceTexture decoderTexture = new SurfaceTexture(owner.textureId);
                    // Passing owner.handler makes frame callbacks arrive on that handler's thread,
                    // the one where this context is current.
                    decoderTexture.setOnFrameAvailableListener(new FrameAvailableListener(0, owner), owner.handler);
                    owner.surfaceTexture = decoderTexture;
                    owner.surface = new Surface(decoderTexture);
                    // Hands the decoder surface to the view, which attaches it to the player.
                    owner.callback.invoke(owner.surface);
                } catch (Throwable e) {
                    Log.w("ChromaKey", "GL setup failed", e);
                    // Catches every EGL, GL and callback failure above; releaseResources gets
                    // whatever partial state was already stored on owner.
                    owner.releaseResources();
                }
                return;
            }
            // Any id other than 6, not only 7, treats target as a Function0.
            default:
                ((Function0) this.target).invoke();
        }
    }
}
