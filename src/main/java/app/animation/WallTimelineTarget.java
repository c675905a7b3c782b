/*
 * Immutable value naming a position on a playlist timeline: the playlist, one of its items with
 * its index, an offset in milliseconds and the item's duration. Equality covers all five fields in
 * that order, returning at the first mismatch.
 */
package app.animation;

import app.model.PlaylistDef;
import app.model.PlaylistItemDef;
import kotlin.jvm.internal.Intrinsics;

public final class WallTimelineTarget {
    public final long itemDurationMs;
    public final PlaylistItemDef item;
    public final int index;
    public final long offsetMs;
    public final PlaylistDef playlist;

    public WallTimelineTarget(PlaylistDef playlist, PlaylistItemDef item, int index, long offsetMs, long itemDurationMs) {
        this.playlist = playlist;
        this.item = item;
        this.index = index;
        this.offsetMs = offsetMs;
        this.itemDurationMs = itemDurationMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WallTimelineTarget)) {
            return false;
        }
        WallTimelineTarget wallTimelineTarget = (WallTimelineTarget) obj;
        if (!Intrinsics.areEqual(this.playlist, wallTimelineTarget.playlist)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.item, wallTimelineTarget.item)) {
            return false;
        }
        if (this.index != wallTimelineTarget.index) {
            return false;
        }
        if (this.offsetMs != wallTimelineTarget.offsetMs) {
            return false;
        }
        if (this.itemDurationMs != wallTimelineTarget.itemDurationMs) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // equals is null-safe, but hashCode calls playlist.hashCode() and item.hashCode()
        // directly, so both must be non-null for hashing.
        int playlistHash = this.playlist.hashCode() * 31;
        int itemHash = (((this.item.hashCode() + playlistHash) * 31) + this.index) * 31;
        long offset = this.offsetMs;
        // Each long is folded as high XOR low 32 bits; an offset of 5000 folds to 5000 because its
        // high bits are zero.
        int offsetHash = (itemHash + ((int) (offset ^ (offset >>> 32)))) * 31;
        long duration = this.itemDurationMs;
        return ((int) (duration ^ (duration >>> 32))) + offsetHash;
    }

    public final String toString() {
        return "WallTimelineTarget(playlist=" + this.playlist + ", item=" + this.item + ", index=" + this.index + ", offsetMs=" + this.offsetMs + ", itemDurationMs=" + this.itemDurationMs + ")";
    }
}
