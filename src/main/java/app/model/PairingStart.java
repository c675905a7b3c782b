/*
 * Carries pairing start data: a screen id, a pairing token and code, a QR payload, an optional
 * expiry and a sync port. fromJson builds it from a JSON object, and equals, hashCode and toString
 * cover all six fields.
 */
package app.model;

import app.common.Hashing;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class PairingStart {
    public static PairingStart fromJson(JSONObject json) {
        // optString turns a missing string key into "", and optInt turns a missing syncPort into
        // 0; expiresAtUtc is the only field read through JsonFields.optStringOrNull.
        return new PairingStart(json.optString("screenId"), json.optString("pairingToken"), json.optString("pairingCode"), json.optString("qrPayload"), JsonFields.optStringOrNull(json, "expiresAtUtc"), json.optInt("syncPort"));
    }

    /**
     * The only field that hashCode checks for null before hashing it.
     */
    public final String expiresAtUtc;
    public final String pairingCode;
    public final String pairingToken;
    public final String qrPayload;
    public final String screenId;
    public final int syncPort;

    public PairingStart(String screenId, String pairingToken, String pairingCode, String qrPayload, String expiresAtUtc, int syncPort) {
        this.screenId = screenId;
        this.pairingToken = pairingToken;
        this.pairingCode = pairingCode;
        this.qrPayload = qrPayload;
        this.expiresAtUtc = expiresAtUtc;
        this.syncPort = syncPort;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairingStart)) {
            return false;
        }
        PairingStart pairingStart = (PairingStart) other;
        if (!Intrinsics.areEqual(this.screenId, pairingStart.screenId) || !Intrinsics.areEqual(this.pairingToken, pairingStart.pairingToken) || !Intrinsics.areEqual(this.pairingCode, pairingStart.pairingCode) || !Intrinsics.areEqual(this.qrPayload, pairingStart.qrPayload) || !Intrinsics.areEqual(this.expiresAtUtc, pairingStart.expiresAtUtc) || this.syncPort != pairingStart.syncPort) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the four leading strings through Hashing.combine in declaration order, then adds
        // the expiry (0 when null) and the port, matching the order that equals checks.
        int combined = Hashing.combine(Hashing.combine(Hashing.combine(this.screenId.hashCode() * 31, 31, this.pairingToken), 31, this.pairingCode), 31, this.qrPayload);
        String expires = this.expiresAtUtc;
        return ((combined + (expires == null ? 0 : expires.hashCode())) * 31) + this.syncPort;
    }

    public final String toString() {
        return "PairingStart(screenId=" + this.screenId + ", pairingToken=" + this.pairingToken + ", pairingCode=" + this.pairingCode + ", qrPayload=" + this.qrPayload + ", expiresAtUtc=" + this.expiresAtUtc + ", syncPort=" + this.syncPort + ")";
    }
}
