/*
 * Holds session data for a screen: access and refresh tokens with their expiry strings, screen,
 * organization and location identity, a role, an optional wall group id and master address, a sync
 * port, a lock flag, an optional offline license expiry and a display profile. fromJson maps a
 * JSON object onto the fifteen constructor arguments and uses DisplayProfile.NORMAL as the profile
 * when that object is absent. The constructor rejects a null profile, which lets hashCode use it
 * without a null check. equals, hashCode and toString cover all fifteen fields.
 */
package app.model;

import app.common.Hashing;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class TvSession {
    public static TvSession fromJson(JSONObject json) {
        // optJSONObject returns null both when the key is missing and when its value is not a JSON
        // object, so either case falls back to NORMAL.
        JSONObject profile = json.optJSONObject("displayProfile");
        // optString turns missing string keys into "", syncPort defaults to 0 and locked to false;
        // the three fields read through JsonFields.optStringOrNull are the ones hashCode treats as
        // nullable.
        return new TvSession(json.optString("accessToken"), json.optString("accessTokenExpiresAtUtc"), json.optString("refreshToken"), json.optString("refreshTokenExpiresAtUtc"), json.optString("screenId"), json.optString("organizationId"), json.optString("locationId"), json.optString("screenName"), json.optString("role"), JsonFields.optStringOrNull(json, "wallGroupId"), JsonFields.optStringOrNull(json, "masterLocalIpAddress"), json.optInt("syncPort"), json.optBoolean("locked"), JsonFields.optStringOrNull(json, "offlineLicenseValidUntilUtc"), profile == null ? DisplayProfile.NORMAL : DisplayProfile.fromJson(profile));
    }

    public final String accessToken;
    public final String accessTokenExpiresAtUtc;
    /**
     * Never null once an instance is constructed.
     */
    public final DisplayProfile displayProfile;
    public final String locationId;
    public final boolean locked;
    public final String masterLocalIpAddress;
    public final String offlineLicenseValidUntilUtc;
    public final String organizationId;
    public final String refreshToken;
    public final String refreshTokenExpiresAtUtc;
    public final String role;
    public final String screenId;
    public final String screenName;
    public final int syncPort;
    public final String wallGroupId;

    public TvSession(String accessToken, String accessTokenExpiresAtUtc, String refreshToken, String refreshTokenExpiresAtUtc, String screenId, String organizationId, String locationId, String screenName, String role, String wallGroupId, String masterLocalIpAddress, int syncPort, boolean locked, String offlineLicenseValidUntilUtc, DisplayProfile displayProfile) {
        // Construction fails with an exception naming displayProfile, so no instance ever holds a
        // null profile.
        Intrinsics.checkNotNullParameter(displayProfile, "displayProfile");
        this.accessToken = accessToken;
        this.accessTokenExpiresAtUtc = accessTokenExpiresAtUtc;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiresAtUtc = refreshTokenExpiresAtUtc;
        this.screenId = screenId;
        this.organizationId = organizationId;
        this.locationId = locationId;
        this.screenName = screenName;
        this.role = role;
        this.wallGroupId = wallGroupId;
        this.masterLocalIpAddress = masterLocalIpAddress;
        this.syncPort = syncPort;
        this.locked = locked;
        this.offlineLicenseValidUntilUtc = offlineLicenseValidUntilUtc;
        this.displayProfile = displayProfile;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TvSession)) {
            return false;
        }
        TvSession tvSession = (TvSession) other;
        // Compares all fifteen fields null-safely with Kotlin areEqual, in the constructor's
        // parameter order.
        if (!Intrinsics.areEqual(this.accessToken, tvSession.accessToken) || !Intrinsics.areEqual(this.accessTokenExpiresAtUtc, tvSession.accessTokenExpiresAtUtc) || !Intrinsics.areEqual(this.refreshToken, tvSession.refreshToken) || !Intrinsics.areEqual(this.refreshTokenExpiresAtUtc, tvSession.refreshTokenExpiresAtUtc) || !Intrinsics.areEqual(this.screenId, tvSession.screenId) || !Intrinsics.areEqual(this.organizationId, tvSession.organizationId) || !Intrinsics.areEqual(this.locationId, tvSession.locationId) || !Intrinsics.areEqual(this.screenName, tvSession.screenName) || !Intrinsics.areEqual(this.role, tvSession.role) || !Intrinsics.areEqual(this.wallGroupId, tvSession.wallGroupId) || !Intrinsics.areEqual(this.masterLocalIpAddress, tvSession.masterLocalIpAddress) || this.syncPort != tvSession.syncPort || this.locked != tvSession.locked || !Intrinsics.areEqual(this.offlineLicenseValidUntilUtc, tvSession.offlineLicenseValidUntilUtc) || !Intrinsics.areEqual(this.displayProfile, tvSession.displayProfile)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the nine leading strings through Hashing.combine, starting from accessToken, in
        // the same order that equals checks them.
        int withRole = Hashing.combine(Hashing.combine(Hashing.combine(Hashing.combine(Hashing.combine(Hashing.combine(Hashing.combine(Hashing.combine(this.accessToken.hashCode() * 31, 31, this.accessTokenExpiresAtUtc), 31, this.refreshToken), 31, this.refreshTokenExpiresAtUtc), 31, this.screenId), 31, this.organizationId), 31, this.locationId), 31, this.screenName), 31, this.role);
        String wallGroup = this.wallGroupId;
        int withWallGroup = (withRole + (wallGroup == null ? 0 : wallGroup.hashCode())) * 31;
        String masterAddress = this.masterLocalIpAddress;
        // Adds the master address (0 when null), then the port, then the lock flag as 1231 or
        // 1237, matching Boolean.hashCode.
        int withLocked = ((((withWallGroup + (masterAddress == null ? 0 : masterAddress.hashCode())) * 31) + this.syncPort) * 31 + (this.locked ? 1231 : 1237)) * 31;
        String license = this.offlineLicenseValidUntilUtc;
        int withLicense = (withLocked + (license != null ? license.hashCode() : 0)) * 31;
        // The profile's own hash is added last, after the license expiry has contributed its hash
        // or 0 when null.
        return this.displayProfile.hashCode() + withLicense;
    }

    public final String toString() {
        return "TvSession(accessToken=" + this.accessToken + ", accessTokenExpiresAtUtc=" + this.accessTokenExpiresAtUtc + ", refreshToken=" + this.refreshToken + ", refreshTokenExpiresAtUtc=" + this.refreshTokenExpiresAtUtc + ", screenId=" + this.screenId + ", organizationId=" + this.organizationId + ", locationId=" + this.locationId + ", screenName=" + this.screenName + ", role=" + this.role + ", wallGroupId=" + this.wallGroupId + ", masterLocalIpAddress=" + this.masterLocalIpAddress + ", syncPort=" + this.syncPort + ", locked=" + this.locked + ", offlineLicenseValidUntilUtc=" + this.offlineLicenseValidUntilUtc + ", displayProfile=" + this.displayProfile + ")";
    }
}
