/*
 * Runs a dedicated handler thread that keys one colour out of video frames delivered through a
 * SurfaceTexture and draws the result with premultiplied alpha into an EGL surface. A
 * frame-available listener sets pendingFrame and calls drawFrame, which latches the new image and
 * renders a quad scaled to the chosen fit mode. Small Runnable tasks change the size, fit or key
 * settings and then force a redraw, so the last frame is shown again with the new values. stop
 * marks the thread released so no further drawing happens, then hands teardown to a posted task,
 * or releases the input and quits directly if posting fails.
 */
package app.animation;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class ChromaKeyThread extends HandlerThread {

    public final SurfaceTexture inputTexture;
    public final MultiFunction callback;
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer texCoordBuffer;
    public int viewWidth;
    public int viewHeight;
    public int videoWidth;
    public int videoHeight;
    /**
     * Packed colour int; drawFrame uses only its red, green and blue channels.
     */
    public int keyColor;
    /**
     * Normalized colour distance at which the shader's alpha ramp begins; pixels closer than this
     * to the key colour become fully transparent.
     */
    public float threshold;
    /**
     * Width of the alpha ramp above threshold; the ramp's upper edge is capped at 1 in the shader.
     */
    public float softness;
    /**
     * "fill" and "contain" are matched case-insensitively, and any other value falls back to the
     * cropping fit in drawFrame.
     */
    public String fit;
    /**
     * Multiplier on the video's width/height ratio; drawFrame never uses less than 0.01.
     */
    public float videoAspect;
    /**
     * Volatile because stop sets it while drawFrame and the frame listener read it; once true,
     * nothing more is drawn.
     */
    public volatile boolean released;
    /**
     * Set by the frame listener and cleared by drawFrame once updateTexImage succeeds.
     */
    public boolean pendingFrame;
    /**
     * Stays false until the first frame is latched; until then drawFrame presents only a cleared,
     * transparent surface.
     */
    public boolean hasFirstFrame;
    public Handler handler;
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLSurface eglSurface;
    public int textureId;
    public int program;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    /**
     * Texture transform filled in by getTransformMatrix each time a frame is latched, and passed
     * to the shader as uTexMatrix.
     */
    public final float[] texMatrix;

    public ChromaKeyThread(SurfaceTexture inputTexture, int width, int height, int color, float threshold, float softness, String fit, int videoWidth, int videoHeight, float videoAspect, MultiFunction callback) {
        super("Studio-ChromaKey");
        Intrinsics.checkNotNullParameter(fit, "initialFit");
        this.inputTexture = inputTexture;
        this.callback = callback;
        // Sizes are floored at 1 so that the viewport and the target aspect ratio never use a zero
        // dimension.
        this.viewWidth = width < 1 ? 1 : width;
        this.viewHeight = height < 1 ? 1 : height;
        this.keyColor = color;
        this.threshold = threshold;
        this.softness = softness;
        this.fit = fit;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoAspect = videoAspect;
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.texMatrix = new float[16];

        // GL reads vertex data through a native pointer, so the buffer must be direct and in
        // native byte order; at 4 bytes per float, the 8 floats take 32 bytes.
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD_POSITIONS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD_POSITIONS);
        ((Buffer) quad).position(0);
        // The position is reset to 0 after put, because GL reads from the buffer's current
        // position.
        this.vertexBuffer = quad;

        FloatBuffer texCoords = ByteBuffer.allocateDirect(QUAD_TEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoords.put(QUAD_TEX_COORDS);
        ((Buffer) texCoords).position(0);
        this.texCoordBuffer = texCoords;
    }

    /**
     * Compiles one shader and returns its handle, or throws IllegalStateException carrying the
     * driver's info log when compilation fails.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            String error = "Unable to compile chroma-key shader: " + GLES20.glGetShaderInfoLog(shader);
            throw new IllegalStateException(error.toString());
        }
        return shader;
    }

    /**
     * Builds the keying program. The vertex shader stretches the full-screen quad by uScale. The
     * fragment shader maps the texture coordinate through uTexMatrix, measures the normalized RGB
     * distance from the sample to uKeyColor, and applies smoothstep from uThreshold to min(1,
     * uThreshold + uSoftness) to get alpha. It then premultiplies the colour by that alpha.
     */
    public static int createProgram() {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, "\n                attribute vec4 aPosition;\n                attribute vec2 aTexCoord;\n                uniform vec2 uScale;\n                varying vec2 vTexCoord;\n                void main() {\n                    gl_Position = vec4(aPosition.x * uScale.x, aPosition.y * uScale.y, 0.0, 1.0);\n                    vTexCoord = aTexCoord;\n                }\n            ");
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, "\n                #extension GL_OES_EGL_image_external : require\n                precision mediump float;\n                uniform samplerExternalOES uTexture;\n                uniform mat4 uTexMatrix;\n                uniform vec3 uKeyColor;\n                uniform float uThreshold;\n                uniform float uSoftness;\n                varying vec2 vTexCoord;\n                void main() {\n                    vec2 uv = (uTexMatrix * vec4(vTexCoord, 0.0, 1.0)).xy;\n                    vec4 source = texture2D(uTexture, uv);\n                    float normalizedDistance = distance(source.rgb, uKeyColor) / 1.7320508;\n                    float alpha = smoothstep(uThreshold, min(1.0, uThreshold + uSoftness), normalizedDistance);\n                    gl_FragColor = vec4(source.rgb * alpha, alpha);\n                }\n            ");
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The shaders stay attached to the linked program, so deleting them here only marks them
        // to be freed along with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] != GLES20.GL_TRUE) {
            String error = "Unable to link chroma-key shader: " + GLES20.glGetProgramInfoLog(program);
            throw new IllegalStateException(error.toString());
        }
        return program;
    }

    /**
     * Only the first call does anything, because released is checked and set at once; setting it
     * before posting stops drawFrame and the listener right away.
     */
    public final void stop(boolean releaseInput) {
        if (this.released) {
            return;
        }
        this.released = true;
        ShutdownRunnable shutdown = new ShutdownRunnable(this, releaseInput, 1);
        Handler h = this.handler;
        if (h != null) {
            Object post;
            // An exception from post and a false result (for example, a looper that has already
            // quit) are both treated as "not posted", which sends control to the direct fallback
            // below.
            try {
                boolean posted = h.post(shutdown);
                post = Boolean.valueOf(posted);
            } catch (Throwable e) {
                post = ResultKt.createFailure(e);
            }
            Boolean b = Boolean.FALSE;
            if (post instanceof Result.Failure) {
                post = b;
            }
            // Once the task is queued, stop returns and leaves the remaining teardown to that
            // task.
            if (((Boolean) post).booleanValue()) {
                return;
            }
        }
        // The fallback runs when there is no handler or posting failed: it releases the input
        // texture when asked, ignoring any error, then quits once the messages already queued have
        // been handled.
        if (releaseInput) {
            try {
                this.inputTexture.release();
            } catch (Throwable e2) {
                ResultKt.createFailure(e2);
            }
        }
        quitSafely();
    }

    /**
     * Tears down in order: output surface, frame listener, SurfaceTexture, GL texture, program,
     * then EGL. Each step has its own try, so one failure does not skip the rest. The GL objects
     * are deleted before the context is unbound. Handles are reset to 0 or the EGL_NO_* values, so
     * a repeat call skips parts that are already gone.
     */
    public final void releaseResources() {
        try {
            Surface surface = this.surface;
            if (surface != null) {
                surface.release();
            }
        } catch (Throwable releaseSurface) {
            ResultKt.createFailure(releaseSurface);
        }
        this.surface = null;
        try {
            SurfaceTexture texture = this.surfaceTexture;
            if (texture != null) {
                // The listener is detached before the texture is released, so no callback arrives
                // for a released texture.
                texture.setOnFrameAvailableListener(null);
            }
        } catch (Throwable releaseSurface2) {
            ResultKt.createFailure(releaseSurface2);
        }
        try {
            SurfaceTexture texture2 = this.surfaceTexture;
            if (texture2 != null) {
                texture2.release();
            }
        } catch (Throwable releaseSurface3) {
            ResultKt.createFailure(releaseSurface3);
        }
        this.surfaceTexture = null;
        if (this.textureId != 0) {
            try {
                GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            } catch (Throwable t) {
                ResultKt.createFailure(t);
            }
            this.textureId = 0;
        }
        if (this.program != 0) {
            try {
                GLES20.glDeleteProgram(this.program);
            } catch (Throwable t2) {
                ResultKt.createFailure(t2);
            }
            this.program = 0;
        }
        if (!Intrinsics.areEqual(this.eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            try {
                EGLDisplay eGLDisplay = this.eglDisplay;
                EGLSurface eGLSurface = EGL14.EGL_NO_SURFACE;
                // The surface and context are unbound before they are destroyed, and the display
                // is terminated last.
                EGL14.eglMakeCurrent(eGLDisplay, eGLSurface, eGLSurface, EGL14.EGL_NO_CONTEXT);
            } catch (Throwable t3) {
                ResultKt.createFailure(t3);
            }
            if (!Intrinsics.areEqual(this.eglSurface, EGL14.EGL_NO_SURFACE)) {
                try {
                    EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
                } catch (Throwable t4) {
                    ResultKt.createFailure(t4);
                }
            }
            if (!Intrinsics.areEqual(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
                try {
                    EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
                } catch (Throwable t5) {
                    ResultKt.createFailure(t5);
                }
            }
            try {
                EGL14.eglTerminate(this.eglDisplay);
            } catch (Throwable t6) {
                ResultKt.createFailure(t6);
            }
        }
        // These handles are reset even if a destroy call above failed, so drawFrame sees that
        // there is no display or surface and returns early.
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
        this.eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    /**
     * With forceRender false it draws only when a new frame is pending. With forceRender true it
     * redraws with current settings, used after a size or key change; the last latched image is
     * reused when nothing new is pending.
     */
    public final void drawFrame(boolean forceRender) {
        if (this.released || Intrinsics.areEqual(this.eglDisplay, EGL14.EGL_NO_DISPLAY) || Intrinsics.areEqual(this.eglSurface, EGL14.EGL_NO_SURFACE)) {
            return;
        }

        if (this.program == 0 || (!forceRender && !this.pendingFrame)) {
            return;
        }

        SurfaceTexture st = this.surfaceTexture;
        if (st == null) {
            return;
        }

        // Latches the newest image; if updateTexImage throws, pendingFrame stays set and nothing
        // is drawn this time.
        if (this.pendingFrame) {
            try {
                st.updateTexImage();
                st.getTransformMatrix(this.texMatrix);
                this.pendingFrame = false;
                if (!this.hasFirstFrame) {
                    // Because hasFirstFrame is set right after, this line is logged once per
                    // thread.
                    Log.i("ContentValues", "first keyed video frame received");
                }
                this.hasFirstFrame = true;
            } catch (RuntimeException e) {
                return;
            }
        }

        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        // Clearing to fully transparent black means that any area the quad leaves uncovered, such
        // as contain letterbox bars, shows through.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (!this.hasFirstFrame) {
            // Before any video frame exists, a cleared surface is still presented, so the output
            // starts out transparent.
            EGL14.eglSwapBuffers(this.eglDisplay, this.eglSurface);
            return;
        }

        GLES20.glUseProgram(this.program);

        // Attribute and uniform locations are looked up again on every draw rather than cached.
        int position = GLES20.glGetAttribLocation(this.program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(this.program, "aTexCoord");
        int sampler = GLES20.glGetUniformLocation(this.program, "uTexture");
        int texMatrixLoc = GLES20.glGetUniformLocation(this.program, "uTexMatrix");
        int scaleLoc = GLES20.glGetUniformLocation(this.program, "uScale");
        int keyColorLoc = GLES20.glGetUniformLocation(this.program, "uKeyColor");
        int thresholdLoc = GLES20.glGetUniformLocation(this.program, "uThreshold");
        int softnessLoc = GLES20.glGetUniformLocation(this.program, "uSoftness");

        ((Buffer) this.vertexBuffer).position(0);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);

        ((Buffer) this.texCoordBuffer).position(0);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);

        // The external OES texture is bound to unit 0, and the sampler uniform is set to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        GLES20.glUniform1i(sampler, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, this.texMatrix, 0);

        // Quad scale that maps the video's aspect ratio onto the view for the chosen fit mode
        Pair scale;
        // Worked example: a 1920×1080 video with aspect 1 gives source 1.778; a 1080×1920 view
        // gives target 0.5625. contain gives (1, 0.316): full width and a shorter height, leaving
        // bars above and below. The default gives (3.16, 1): full height with the sides pushed
        // beyond the view, which crops them. fill stretches the quad to the whole view.
        if (this.videoWidth > 0 && this.videoHeight > 0 && this.viewWidth > 0 && this.viewHeight > 0) {
            float sourceAspect = Math.max(this.videoAspect, 0.01f) * ((float) this.videoWidth) / ((float) this.videoHeight);
            float targetAspect = ((float) this.viewWidth) / ((float) this.viewHeight);
            // Lower-casing with Locale.ROOT makes the fit match independent of the device locale.
            String mode = this.fit.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(mode, "toLowerCase(...)");

            switch (mode) {
                case "fill":
                    scale = new Pair(1.0f, 1.0f);
                    break;
                case "contain":
                    if (sourceAspect > targetAspect) {
                        float wRatio = targetAspect / sourceAspect;
                        scale = new Pair(1.0f, wRatio);
                    } else {
                        float hRatio = sourceAspect / targetAspect;
                        scale = new Pair(hRatio, 1.0f);
                    }
                    break;
                default:
                    if (sourceAspect > targetAspect) {
                        float wRatio = sourceAspect / targetAspect;
                        scale = new Pair(wRatio, 1.0f);
                    } else {
                        float hRatio = targetAspect / sourceAspect;
                        scale = new Pair(1.0f, hRatio);
                    }
            }
        } else {
            // Without known video and view sizes, the quad simply fills the view.
            scale = new Pair(1.0f, 1.0f);
        }

        GLES20.glUniform2f(
                scaleLoc,
                ((Number) scale.getFirst()).floatValue(),
                ((Number) scale.getSecond()).floatValue()
        );
        // Each colour channel is converted from 0–255 to the 0–1 range that the shader compares
        // against.
        GLES20.glUniform3f(
                keyColorLoc,
                ((float) Color.red(this.keyColor)) / 255.0f,
                ((float) Color.green(this.keyColor)) / 255.0f,
                ((float) Color.blue(this.keyColor)) / 255.0f
        );
        GLES20.glUniform1f(thresholdLoc, this.threshold);
        GLES20.glUniform1f(softnessLoc, this.softness);

        // Four vertices drawn as a triangle strip cover the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        // The frame's SurfaceTexture timestamp is set as its presentation time before the swap.
        EGLExt.eglPresentationTimeANDROID(this.eglDisplay, this.eglSurface, st.getTimestamp());
        EGL14.eglSwapBuffers(this.eglDisplay, this.eglSurface);
    }

    /**
     * Corners in clip space, ordered bottom-left, bottom-right, top-left, top-right for the
     * triangle strip; the texture coordinates below follow the same order in the 0–1 range.
     */
    public static final float[] QUAD_POSITIONS = new float[]{-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] QUAD_TEX_COORDS = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
}
