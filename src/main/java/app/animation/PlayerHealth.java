/*
 * Mutable progress record for one player: the last position seen, when progress was last observed,
 * and a recovery count that starts at 0.
 */
package app.animation;

public final class PlayerHealth {
    public long lastPositionMs;
    public long lastProgressAtMs;
    public int recoveries;

    public PlayerHealth(long lastPositionMs, long lastProgressAtMs) {
        this.lastPositionMs = lastPositionMs;
        this.lastProgressAtMs = lastProgressAtMs;
        this.recoveries = 0;
    }

    /**
     * equals and hashCode read the current fields. Updating a record held in a hash-based set, or
     * used as a map key, therefore changes its hash and can hide it from lookups.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlayerHealth)) return false;
        PlayerHealth that = (PlayerHealth) other;
        if (lastPositionMs != that.lastPositionMs) return false;
        if (lastProgressAtMs != that.lastProgressAtMs) return false;
        return recoveries == that.recoveries;
    }

    @Override
    public int hashCode() {
        int result = Long.hashCode(lastPositionMs);
        result = 31 * result + Long.hashCode(lastProgressAtMs);
        return 31 * result + recoveries;
    }

    @Override
    public String toString() {
        return "PlayerHealth(lastPositionMs=" + lastPositionMs + ", lastProgressAtMs=" + lastProgressAtMs + ", recoveries=" + recoveries + ")";
    }
}
