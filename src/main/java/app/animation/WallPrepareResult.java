/*
 * Immutable record of a prepare step's outcome: readiness, whether video is present, buffer and
 * media position in milliseconds, and an optional playlist item id. Equality, hashing and text all
 * cover the five fields, with the id allowed to be null.
 */
package app.animation;

import app.common.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class WallPrepareResult {
    public final long bufferMs;
    public final boolean hasVideo;
    public final long mediaPositionMs;
    public final String playlistItemId;
    public final boolean ready;

    public WallPrepareResult(boolean ready, boolean hasVideo, long bufferMs, long mediaPositionMs, String playlistItemId) {
        this.ready = ready;
        this.hasVideo = hasVideo;
        this.bufferMs = bufferMs;
        this.mediaPositionMs = mediaPositionMs;
        this.playlistItemId = playlistItemId;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WallPrepareResult)) {
            return false;
        }
        WallPrepareResult wallPrepareResult = (WallPrepareResult) obj;
        if (this.ready != wallPrepareResult.ready || this.hasVideo != wallPrepareResult.hasVideo || this.bufferMs != wallPrepareResult.bufferMs || this.mediaPositionMs != wallPrepareResult.mediaPositionMs || !Intrinsics.areEqual(this.playlistItemId, wallPrepareResult.playlistItemId)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int readyHash;
        int idHash;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        int videoHash = 1231;
        if (this.ready) {
            readyHash = 1231;
        } else {
            readyHash = 1237;
        }
        int result = readyHash * 31;
        if (!this.hasVideo) {
            videoHash = 1237;
        }
        result = (result + videoHash) * 31;
        long buffer = this.bufferMs;
        // Each long is folded as Long.hashCode does, XOR of its high and low 32 bits.
        result = (result + ((int) (buffer ^ (buffer >>> 32)))) * 31;
        long position = this.mediaPositionMs;
        result = (result + ((int) (position ^ (position >>> 32)))) * 31;
        String itemId = this.playlistItemId;
        // A null id hashes to 0, matching the null-safe comparison in equals.
        if (itemId == null) {
            idHash = 0;
        } else {
            idHash = itemId.hashCode();
        }
        // For ready true, hasVideo false, both longs 0 and a null id: 1231*31 = 38161, plus 1237
        // then *31 = 1221338, *31 twice more = 1173705818, plus 0.
        return result + idHash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("WallPrepareResult(ready=");
        sb.append(this.ready);
        sb.append(", hasVideo=");
        sb.append(this.hasVideo);
        sb.append(", bufferMs=");
        sb.append(this.bufferMs);
        sb.append(", mediaPositionMs=");
        sb.append(this.mediaPositionMs);
        sb.append(", playlistItemId=");
        // The id and closing parenthesis go to Hashing.finish, which produces the returned text.
        return Hashing.finish(sb, this.playlistItemId, ")");
    }
}
