/*
 * Immutable snapshot of a playback master's state, with equals, hashCode and toString covering all
 * nine fields in declaration order. Two snapshots are equal only when every field matches, Long
 * fields by value and nullable fields treating two nulls as equal.
 */
package app.animation;

import app.common.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class MasterState {
    public final String sessionId;
    public final String contentKey;
    public final long wallElapsedMs;
    public final long capturedAtElapsedMs;
    public final boolean advancing;
    public final String playbackState;
    public final Long visibleStartInMs;
    public final String playlistItemId;
    public final Long masterMediaPositionMs;

    /**
     * sessionId and playbackState are checked here and throw on null; contentKey,
     * visibleStartInMs, playlistItemId and masterMediaPositionMs may be null.
     */
    public MasterState(String sessionId, String contentKey, long wallElapsedMs, long capturedAtElapsedMs, boolean advancing, String playbackState, Long visibleStartInMs, String playlistItemId, Long masterMediaPositionMs) {
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(playbackState, "playbackState");
        this.sessionId = sessionId;
        this.contentKey = contentKey;
        this.wallElapsedMs = wallElapsedMs;
        this.capturedAtElapsedMs = capturedAtElapsedMs;
        this.advancing = advancing;
        this.playbackState = playbackState;
        this.visibleStartInMs = visibleStartInMs;
        this.playlistItemId = playlistItemId;
        this.masterMediaPositionMs = masterMediaPositionMs;
    }

    /**
     * Checks fields in declaration order and returns false at the first mismatch;
     * Intrinsics.areEqual is null-safe, so null fields compare without throwing.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MasterState)) {
            return false;
        }
        MasterState masterState = (MasterState) obj;
        if (!Intrinsics.areEqual(this.sessionId, masterState.sessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentKey, masterState.contentKey)) {
            return false;
        }
        if (this.wallElapsedMs != masterState.wallElapsedMs) {
            return false;
        }
        if (this.capturedAtElapsedMs != masterState.capturedAtElapsedMs) {
            return false;
        }
        if (this.advancing != masterState.advancing) {
            return false;
        }
        if (!Intrinsics.areEqual(this.playbackState, masterState.playbackState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.visibleStartInMs, masterState.visibleStartInMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.playlistItemId, masterState.playlistItemId)) {
            return false;
        }
        return Intrinsics.areEqual(this.masterMediaPositionMs, masterState.masterMediaPositionMs);
    }

    /**
     * Uses the 31-multiplier chain: null fields add 0, each long folds to an int as its low word
     * xor high word, and advancing adds 1231 or 1237. For example, wallElapsedMs 4294967297 (2^32
     * + 1) folds to 0 because both words are 1. Hashing.combine takes the running value, 31 and
     * playbackState, and its result continues the chain.
     */
    @Override
    public final int hashCode() {
        // sessionId is dereferenced directly; the constructor check keeps it non-null.
        int hash = this.sessionId.hashCode() * 31;
        String contentKey = this.contentKey;
        int hash2 = (hash + (contentKey == null ? 0 : contentKey.hashCode())) * 31;
        long wallElapsed = this.wallElapsedMs;
        long capturedAt = this.capturedAtElapsedMs;
        int hash3 = Hashing.combine((((hash2 + (int) (wallElapsed ^ (wallElapsed >>> 32))) * 31 + (int) (capturedAt ^ (capturedAt >>> 32))) * 31 + (this.advancing ? 1231 : 1237)) * 31, 31, this.playbackState);
        Long visibleStart = this.visibleStartInMs;
        int hash4 = (hash3 + (visibleStart == null ? 0 : visibleStart.hashCode())) * 31;
        String playlistItem = this.playlistItemId;
        int hash5 = (hash4 + (playlistItem == null ? 0 : playlistItem.hashCode())) * 31;
        Long masterPosition = this.masterMediaPositionMs;
        return hash5 + (masterPosition != null ? masterPosition.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "MasterState(sessionId=" + this.sessionId + ", contentKey=" + this.contentKey + ", wallElapsedMs=" + this.wallElapsedMs + ", capturedAtElapsedMs=" + this.capturedAtElapsedMs + ", advancing=" + this.advancing + ", playbackState=" + this.playbackState + ", visibleStartInMs=" + this.visibleStartInMs + ", playlistItemId=" + this.playlistItemId + ", masterMediaPositionMs=" + this.masterMediaPositionMs + ")";
    }
}
