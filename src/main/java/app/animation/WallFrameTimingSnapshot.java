/*
 * Immutable record of one frame's timing: a presentation time, a release time and a frame rate,
 * equal only when all three match.
 */
package app.animation;

public final class WallFrameTimingSnapshot {
    public final long presentationTimeUs;
    public final long releaseTimeNs;
    public final float frameRate;

    public WallFrameTimingSnapshot(long presentationTimeUs, long releaseTimeNs, float frameRate) {
        this.presentationTimeUs = presentationTimeUs;
        this.releaseTimeNs = releaseTimeNs;
        this.frameRate = frameRate;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof WallFrameTimingSnapshot)) return false;
        WallFrameTimingSnapshot that = (WallFrameTimingSnapshot) other;
        if (presentationTimeUs != that.presentationTimeUs) return false;
        if (releaseTimeNs != that.releaseTimeNs) return false;
        // Float.compare makes a NaN frame rate equal to another NaN, consistent with
        // floatToIntBits in hashCode, while rates of 0.0f and -0.0f compare unequal.
        return Float.compare(frameRate, that.frameRate) == 0;
    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the upper 32 bits into the lower 32, so large time values still
        // spread across the int hash.
        int result = Long.hashCode(presentationTimeUs);
        result = 31 * result + Long.hashCode(releaseTimeNs);
        return 31 * result + Float.floatToIntBits(frameRate);
    }

    @Override
    public String toString() {
        return "WallFrameTimingSnapshot(presentationTimeUs=" + presentationTimeUs + ", releaseTimeNs=" + releaseTimeNs + ", frameRate=" + frameRate + ")";
    }
}
