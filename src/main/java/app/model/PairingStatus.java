/*
 * Value object holding a status string plus claimed and readyToComplete flags, with equals,
 * hashCode and toString over all three.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class PairingStatus {
    public final boolean claimed;
    public final boolean readyToComplete;
    public final String status;

    public PairingStatus(String status, boolean claimed, boolean readyToComplete) {
        this.status = status;
        this.claimed = claimed;
        this.readyToComplete = readyToComplete;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairingStatus)) {
            return false;
        }
        PairingStatus pairingStatus = (PairingStatus) other;
        if (!Intrinsics.areEqual(this.status, pairingStatus.status) || this.claimed != pairingStatus.claimed || this.readyToComplete != pairingStatus.readyToComplete) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses 31 as the multiplier and 1231/1237 for true/false, the values Boolean.hashCode
        // gives, in the same field order as equals.
        return (((this.status.hashCode() * 31) + (this.claimed ? 1231 : 1237)) * 31) + (this.readyToComplete ? 1231 : 1237);
    }

    public final String toString() {
        return "PairingStatus(status=" + this.status + ", claimed=" + this.claimed + ", readyToComplete=" + this.readyToComplete + ")";
    }
}
