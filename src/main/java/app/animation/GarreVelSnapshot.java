/*
 * Immutable reading of one video's playback: whether there is video, readiness, position and
 * buffer in milliseconds, and whether it is playing. equals compares all five fields and hashCode
 * folds them with a multiply-by-31 chain, so two readings with identical values are equal no
 * matter when they were taken.
 */
package app.animation;

public final class GarreVelSnapshot {
    public final boolean hasVideo;
    public final boolean ready;
    public final long playbackPositionMs;
    public final long bufferMs;
    public final boolean isPlaying;

    public GarreVelSnapshot(boolean hasVideo, boolean ready, long playbackPositionMs, long bufferMs, boolean isPlaying) {
        this.hasVideo = hasVideo;
        this.ready = ready;
        this.playbackPositionMs = playbackPositionMs;
        this.bufferMs = bufferMs;
        this.isPlaying = isPlaying;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GarreVelSnapshot)) return false;
        GarreVelSnapshot that = (GarreVelSnapshot) other;
        if (hasVideo != that.hasVideo) return false;
        if (ready != that.ready) return false;
        if (playbackPositionMs != that.playbackPositionMs) return false;
        if (bufferMs != that.bufferMs) return false;
        return isPlaying == that.isPlaying;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so each flag changes the hash;
        // flipping only isPlaying changes just the last term.
        int result = Boolean.hashCode(hasVideo);
        result = 31 * result + Boolean.hashCode(ready);
        result = 31 * result + Long.hashCode(playbackPositionMs);
        result = 31 * result + Long.hashCode(bufferMs);
        return 31 * result + Boolean.hashCode(isPlaying);
    }

    @Override
    public String toString() {
        return "GarreVelSnapshot(hasVideo=" + hasVideo + ", ready=" + ready + ", playbackPositionMs=" + playbackPositionMs + ", bufferMs=" + bufferMs + ", isPlaying=" + isPlaying + ")";
    }
}
