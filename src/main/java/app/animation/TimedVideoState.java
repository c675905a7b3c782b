/*
 * Immutable description of a timed video at one moment: whether it is visible, a target position,
 * the phase within and length of its visible window in milliseconds, a play index and an opacity.
 * All six fields take part in equals and hashCode.
 */
package app.animation;

public final class TimedVideoState {
    public final boolean visible;
    public final long targetPositionMs;
    public final long visiblePhaseMs;
    public final long visibleSpanMs;
    public final int playIndex;
    public final float alpha;

    public TimedVideoState(boolean visible, long targetPositionMs, long visiblePhaseMs, long visibleSpanMs, int playIndex, float alpha) {
        this.visible = visible;
        this.targetPositionMs = targetPositionMs;
        this.visiblePhaseMs = visiblePhaseMs;
        this.visibleSpanMs = visibleSpanMs;
        this.playIndex = playIndex;
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TimedVideoState)) return false;
        TimedVideoState that = (TimedVideoState) other;
        if (visible != that.visible) return false;
        if (targetPositionMs != that.targetPositionMs) return false;
        if (visiblePhaseMs != that.visiblePhaseMs) return false;
        if (visibleSpanMs != that.visibleSpanMs) return false;
        if (playIndex != that.playIndex) return false;
        // alpha is compared bit for bit by Float.compare, so two states that differ only in alpha,
        // e.g. 0.5f versus 0.51f, are unequal even when their positions match.
        return Float.compare(alpha, that.alpha) == 0;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(visible);
        result = 31 * result + Long.hashCode(targetPositionMs);
        result = 31 * result + Long.hashCode(visiblePhaseMs);
        result = 31 * result + Long.hashCode(visibleSpanMs);
        // playIndex is added as is, since an int is its own hash.
        result = 31 * result + playIndex;
        return 31 * result + Float.floatToIntBits(alpha);
    }

    @Override
    public String toString() {
        return "TimedVideoState(visible=" + visible + ", targetPositionMs=" + targetPositionMs + ", visiblePhaseMs=" + visiblePhaseMs + ", visibleSpanMs=" + visibleSpanMs + ", playIndex=" + playIndex + ", alpha=" + alpha + ")";
    }
}
