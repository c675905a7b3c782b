/*
 * Lets a renderer call site hold one of two targets as a plain no-argument Kotlin function and
 * call it later. invoke branches on $id, and any id other than 2 takes the default branch and
 * treats target as a CallbackTask.
 */
package app.remote;

import android.os.SystemClock;

import app.animation.CallbackTask;
import app.animation.LayoutRenderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * A Function0 serving two renderer call sites, chosen by $id: 2 is an effect's time source, the
 * synced clock in seconds or null while no synced clock runs; 3 starts a delayed reveal that was
 * held back while the renderer was suspended.
 */
public final class FloatSource extends Lambda implements Function0 {
    public final int $id;
    public final Object target;

    public FloatSource(int id, Object target) {
        super(0);
        this.$id = id;
        this.target = target;
    }

    public final Float value() {
        // Valid only for id 2. The other branch returns Unit, which this cast rejects with a
        // ClassCastException.
        return (Float) invoke();
    }

    @Override
    public final Object invoke() {
        switch (this.$id) {
            case 2: {
                Long syncedMs = ((LayoutRenderer) this.target).getSyncedTime(SystemClock.elapsedRealtime());
                // Turns milliseconds into seconds as a Float: 12345 ms gives 12.345f. A null from
                // getSyncedTime passes through unchanged.
                return syncedMs != null ? syncedMs / 1000.0F : null;
            }
            default:
                ((CallbackTask) this.target).run();
                return Unit.INSTANCE;
        }
    }
}
