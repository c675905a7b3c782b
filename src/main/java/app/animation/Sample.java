/*
 * Immutable record of one status reply as StatusProbe builds it: the master's values shifted to
 * the local moment of receipt, plus that local time and the measured round trip. equals, hashCode
 * and toString cover all nine fields in declaration order, with nullable fields treating two nulls
 * as equal.
 */
package app.animation;

import app.common.Hashing;
import kotlin.jvm.internal.Intrinsics;

public final class Sample {
    public final String sessionId;
    public final String contentKey;
    /**
     * The master's wallElapsedMs from the reply, clamped at 0, plus half the round trip.
     */
    public final long wallElapsedAtReceiveMs;
    /**
     * Local SystemClock.elapsedRealtime read right after the reply line arrived.
     */
    public final long receivedAtElapsedMs;
    /**
     * Time from send to reply in ms, clamped to at least 0.
     */
    public final long roundTripMs;
    public final String playbackState;
    /**
     * The master's value minus half the round trip, clamped at 0; null when the reply lacked it.
     */
    public final Long visibleStartInMs;
    public final String playlistItemId;
    /**
     * The master's position plus half the round trip, clamped at 0; null when the reply lacked it.
     */
    public final Long masterMediaPositionAtReceiveMs;

    /**
     * Unlike MasterState, nothing is checked for null here; a null sessionId only fails once
     * hashCode dereferences it.
     */
    public Sample(String sessionId, String contentKey, long wallElapsedAtReceiveMs, long receivedAtElapsedMs, long roundTripMs, String playbackState, Long visibleStartInMs, String playlistItemId, Long masterMediaPositionAtReceiveMs) {
        this.sessionId = sessionId;
        this.contentKey = contentKey;
        this.wallElapsedAtReceiveMs = wallElapsedAtReceiveMs;
        this.receivedAtElapsedMs = receivedAtElapsedMs;
        this.roundTripMs = roundTripMs;
        this.playbackState = playbackState;
        this.visibleStartInMs = visibleStartInMs;
        this.playlistItemId = playlistItemId;
        this.masterMediaPositionAtReceiveMs = masterMediaPositionAtReceiveMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Sample)) {
            return false;
        }
        Sample sample = (Sample) obj;
        if (!Intrinsics.areEqual(this.sessionId, sample.sessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentKey, sample.contentKey)) {
            return false;
        }
        if (this.wallElapsedAtReceiveMs != sample.wallElapsedAtReceiveMs) {
            return false;
        }
        if (this.receivedAtElapsedMs != sample.receivedAtElapsedMs) {
            return false;
        }
        if (this.roundTripMs != sample.roundTripMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.playbackState, sample.playbackState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.visibleStartInMs, sample.visibleStartInMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.playlistItemId, sample.playlistItemId)) {
            return false;
        }
        return Intrinsics.areEqual(this.masterMediaPositionAtReceiveMs, sample.masterMediaPositionAtReceiveMs);
    }

    /**
     * Same scheme as MasterState, with roundTripMs folded in as a third long; for example
     * roundTripMs 40 folds to 40, since its high word is 0.
     */
    @Override
    public final int hashCode() {
        int hash = this.sessionId.hashCode() * 31;
        String contentKey = this.contentKey;
        int hash2 = (hash + (contentKey == null ? 0 : contentKey.hashCode())) * 31;
        long wallElapsed = this.wallElapsedAtReceiveMs;
        long receivedAt = this.receivedAtElapsedMs;
        long roundTrip = this.roundTripMs;
        int hash3 = Hashing.combine((((((hash2 + ((int) (wallElapsed ^ (wallElapsed >>> 32)))) * 31) + ((int) (receivedAt ^ (receivedAt >>> 32)))) * 31) + ((int) (roundTrip ^ (roundTrip >>> 32)))) * 31, 31, this.playbackState);
        Long visibleStart = this.visibleStartInMs;
        int hash4 = (hash3 + (visibleStart == null ? 0 : visibleStart.hashCode())) * 31;
        String playlistItem = this.playlistItemId;
        int hash5 = (hash4 + (playlistItem == null ? 0 : playlistItem.hashCode())) * 31;
        Long masterPosition = this.masterMediaPositionAtReceiveMs;
        return hash5 + (masterPosition != null ? masterPosition.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Sample(sessionId=" + this.sessionId + ", contentKey=" + this.contentKey + ", wallElapsedAtReceiveMs=" + this.wallElapsedAtReceiveMs + ", receivedAtElapsedMs=" + this.receivedAtElapsedMs + ", roundTripMs=" + this.roundTripMs + ", playbackState=" + this.playbackState + ", visibleStartInMs=" + this.visibleStartInMs + ", playlistItemId=" + this.playlistItemId + ", masterMediaPositionAtReceiveMs=" + this.masterMediaPositionAtReceiveMs + ")";
    }
}
