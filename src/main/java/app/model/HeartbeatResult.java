/*
 * Parses and holds the server's reply to a device heartbeat: screen status, lock state, which
 * manifest the device should have, optional app update and wall objects, the master's local
 * address and a display profile. fromJson is the only factory here. Every field except locked may
 * be null, and equals and hashCode both handle each null field.
 */
package app.model;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class HeartbeatResult {
   public static HeartbeatResult fromJson(JSONObject json) {
      // Null when the key is missing or not an object, in which case displayProfile stays null
      // rather than defaulting to a single screen.
      JSONObject profile = json.optJSONObject("displayProfile");
      // locked defaults to false through optBoolean, so a reply without the key leaves locked
      // false; the profile is parsed but not resolved, so callers that need clamped sizes must
      // call resolve on it.
      return new HeartbeatResult(JsonFields.optStringOrNull(json, "screenId"), JsonFields.optStringOrNull(json, "status"), json.optBoolean("locked"), JsonFields.optStringOrNull(json, "lockReason"), JsonFields.optLongOrNull(json, "desiredManifestVersion"), JsonFields.optStringOrNull(json, "desiredManifestId"), json.optJSONObject("appUpdate"), json.optJSONObject("wall"), JsonFields.optStringOrNull(json, "masterLocalIpAddress"), profile == null ? null : DisplayProfile.fromJson(profile));
   }

   public final String screenId;
   public final String status;
   public final boolean locked;
   public final String lockReason;
   /**
    * Boxed so that no target version can be null; equals compares it through areEqual, so two
    * boxes holding the same number are equal.
    */
   public final Long desiredManifestVersion;
   public final String desiredManifestId;
   public final JSONObject appUpdate;
   /**
    * appUpdate and wall stay as JSONObject; nothing in this class reads inside them.
    */
   public final JSONObject wall;
   public final String masterLocalIpAddress;
   public final DisplayProfile displayProfile;

   public HeartbeatResult(String screenId, String status, boolean locked, String lockReason, Long desiredManifestVersion, String desiredManifestId, JSONObject appUpdate, JSONObject wall, String masterLocalIpAddress, DisplayProfile displayProfile) {
      this.screenId = screenId;
      this.status = status;
      this.locked = locked;
      this.lockReason = lockReason;
      this.desiredManifestVersion = desiredManifestVersion;
      this.desiredManifestId = desiredManifestId;
      this.appUpdate = appUpdate;
      this.wall = wall;
      this.masterLocalIpAddress = masterLocalIpAddress;
      this.displayProfile = displayProfile;
   }

   public boolean equals(Object other) {
      // The same object returns true at once; otherwise each field is checked in turn and the
      // first mismatch returns false, with areEqual treating two nulls as equal.
      if (this != other) {
         if (!(other instanceof HeartbeatResult)) {
            return false;
         }

         HeartbeatResult that = (HeartbeatResult)other;
         if (!Intrinsics.areEqual(this.screenId, that.screenId)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.status, that.status)) {
            return false;
         }
         if (this.locked != that.locked) {
            return false;
         }
         if (!Intrinsics.areEqual(this.lockReason, that.lockReason)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.desiredManifestVersion, that.desiredManifestVersion)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.desiredManifestId, that.desiredManifestId)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.appUpdate, that.appUpdate)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.wall, that.wall)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.masterLocalIpAddress, that.masterLocalIpAddress)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.displayProfile, that.displayProfile)) {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // Every reference field is null-guarded, including screenId, so a reply that omits every key
      // still hashes; locked contributes Boolean.hashCode, 1231 or 1237.
      int result = this.screenId == null ? 0 : this.screenId.hashCode();
      result = 31 * result + (this.status == null ? 0 : this.status.hashCode());
      result = 31 * result + Boolean.hashCode(this.locked);
      result = 31 * result + (this.lockReason == null ? 0 : this.lockReason.hashCode());
      result = 31 * result + (this.desiredManifestVersion == null ? 0 : this.desiredManifestVersion.hashCode());
      result = 31 * result + (this.desiredManifestId == null ? 0 : this.desiredManifestId.hashCode());
      result = 31 * result + (this.appUpdate == null ? 0 : this.appUpdate.hashCode());
      result = 31 * result + (this.wall == null ? 0 : this.wall.hashCode());
      result = 31 * result + (this.masterLocalIpAddress == null ? 0 : this.masterLocalIpAddress.hashCode());
      return 31 * result + (this.displayProfile == null ? 0 : this.displayProfile.hashCode());
   }

   public String toString() {
      return "HeartbeatResult(screenId=" + this.screenId + ", status=" + this.status + ", locked=" + this.locked + ", lockReason=" + this.lockReason + ", desiredManifestVersion=" + this.desiredManifestVersion + ", desiredManifestId=" + this.desiredManifestId + ", appUpdate=" + this.appUpdate + ", wall=" + this.wall + ", masterLocalIpAddress=" + this.masterLocalIpAddress + ", displayProfile=" + this.displayProfile + ')';
   }
}
