/*
 * Immutable step of a motion path: a position, a duration in milliseconds and an easing name,
 * equal only when all four fields match.
 */
package app.animation;

import kotlin.jvm.internal.Intrinsics;

public final class MotionPoint {
    public final double posX;
    public final double posY;
    public final long durationMs;
    public final String easing;

    public MotionPoint(double posX, double posY, long durationMs, String easing) {
        this.posX = posX;
        this.posY = posY;
        this.durationMs = durationMs;
        this.easing = easing;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MotionPoint)) return false;
        MotionPoint that = (MotionPoint) other;
        if (Double.compare(posX, that.posX) != 0) return false;
        if (Double.compare(posY, that.posY) != 0) return false;
        if (durationMs != that.durationMs) return false;
        return Intrinsics.areEqual(easing, that.easing);
    }

    @Override
    public int hashCode() {
        int result = Double.hashCode(posX);
        result = 31 * result + Double.hashCode(posY);
        result = 31 * result + Long.hashCode(durationMs);
        // easing is dereferenced here, so a null easing makes hashCode throw even though equals
        // accepts null.
        return 31 * result + easing.hashCode();
    }

    @Override
    public String toString() {
        // posX and posY print under the shorter labels x and y, e.g. MotionPoint(x=0.5, y=1.0,
        // durationMs=300, easing=linear).
        return "MotionPoint(x=" + posX + ", y=" + posY + ", durationMs=" + durationMs + ", easing=" + easing + ")";
    }
}
