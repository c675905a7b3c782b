/*
 * Immutable pair of a transition type name and its duration in milliseconds, compared by both
 * fields.
 */
package app.animation;

import kotlin.jvm.internal.Intrinsics;

public final class PlaylistTransition {
    public final long durationMs;
    public final String type;

    public PlaylistTransition(String type, long durationMs) {
        this.type = type;
        this.durationMs = durationMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaylistTransition)) {
            return false;
        }
        PlaylistTransition playlistTransition = (PlaylistTransition) obj;
        // areEqual tolerates a null type here.
        if (!Intrinsics.areEqual(this.type, playlistTransition.type)) {
            return false;
        }
        return this.durationMs == playlistTransition.durationMs;
    }

    public final int hashCode() {
        // hashCode dereferences type directly, so a PlaylistTransition needs a non-null type
        // before it is hashed or used as a map key.
        return Long.hashCode(this.durationMs) + (this.type.hashCode() * 31);
    }

    public final String toString() {
        return "PlaylistTransition(type=" + this.type + ", durationMs=" + this.durationMs + ")";
    }
}
