/*
 * Wraps a manifest poll reply: whether content changed, the manifest's id, version and hash, and
 * the parsed manifest when the reply includes one. fromJson hands any "manifest" object to
 * ContentManifest.fromJson. getChanged and getManifest are the only getters.
 */
package app.model;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ManifestEnvelope {
   /**
    * A blank reply (204) arrives as {}, which gives an unchanged envelope without a manifest.
    */
   public static ManifestEnvelope fromJson(JSONObject json) {
      // Null when the key is absent or not an object, and then no ContentManifest is built, even
      // if changed is true.
      JSONObject manifest = json.optJSONObject("manifest");
      // version comes from optLong and reads 0 when absent, so an empty reply carries version 0
      // and changed false.
      return new ManifestEnvelope(json.optBoolean("changed"), JsonFields.optStringOrNull(json, "manifestId"), json.optLong("version"), JsonFields.optStringOrNull(json, "sha256Hex"), manifest == null ? null : ContentManifest.fromJson(manifest));
   }

   public final boolean changed;
   public final String manifestId;
   /**
    * This is a primitive, unlike HeartbeatResult's boxed desiredManifestVersion, so an absent
    * version and version 0 cannot be told apart.
    */
   public final long version;
   public final String sha256Hex;
   public final ContentManifest manifest;

   public ManifestEnvelope(boolean changed, String manifestId, long version, String sha256Hex, ContentManifest manifest) {
      this.changed = changed;
      this.manifestId = manifestId;
      this.version = version;
      this.sha256Hex = sha256Hex;
      this.manifest = manifest;
   }

   public final boolean getChanged() {
      return this.changed;
   }

   public final ContentManifest getManifest() {
      return this.manifest;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof ManifestEnvelope)) {
            return false;
         }

         ManifestEnvelope that = (ManifestEnvelope)other;
         if (this.changed != that.changed) {
            return false;
         }
         if (!Intrinsics.areEqual(this.manifestId, that.manifestId)) {
            return false;
         }
         if (this.version != that.version) {
            return false;
         }
         if (!Intrinsics.areEqual(this.sha256Hex, that.sha256Hex)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.manifest, that.manifest)) {
            return false;
         }
      }

      return true;
   }

   public int hashCode() {
      // manifestId, sha256Hex and manifest may be null and hash as 0; changed contributes 1231 or
      // 1237.
      int result = Boolean.hashCode(this.changed);
      result = result * 31 + (this.manifestId == null ? 0 : this.manifestId.hashCode());
      result = result * 31 + Long.hashCode(this.version);
      result = result * 31 + (this.sha256Hex == null ? 0 : this.sha256Hex.hashCode());
      return result * 31 + (this.manifest == null ? 0 : this.manifest.hashCode());
   }

   public String toString() {
      return "ManifestEnvelope(changed=" + this.changed + ", manifestId=" + this.manifestId + ", version=" + this.version + ", sha256Hex=" + this.sha256Hex + ", manifest=" + this.manifest + ')';
   }
}
