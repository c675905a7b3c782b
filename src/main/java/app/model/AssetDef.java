/*
 * Immutable value for one asset entry of a content manifest, built by ContentManifest.fromJson
 * from each object under "assets". Equality and hashing cover all seven fields, so two entries
 * that differ only in download URL are distinct.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class AssetDef {
   public final String id;
   public final String assetType;
   public final String mimeType;
   public final String sha256Hex;
   public final long fileSizeBytes;
   /**
    * Boxed so an absent duration can be null; fromJson reads it with JsonFields.optLongOrNull,
    * while fileSizeBytes uses optLong, which gives 0 for a missing key.
    */
   public final Long durationMs;
   public final String downloadUrl;

   public AssetDef(String id, String assetType, String mimeType, String sha256Hex, long fileSizeBytes, Long durationMs, String downloadUrl) {
      this.id = id;
      this.assetType = assetType;
      this.mimeType = mimeType;
      this.sha256Hex = sha256Hex;
      this.fileSizeBytes = fileSizeBytes;
      this.durationMs = durationMs;
      this.downloadUrl = downloadUrl;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof AssetDef)) {
         return false;
      } else {
         AssetDef that = (AssetDef)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.assetType, that.assetType)) {
            return false;
         } else if (!Intrinsics.areEqual(this.mimeType, that.mimeType)) {
            return false;
         } else if (!Intrinsics.areEqual(this.sha256Hex, that.sha256Hex)) {
            return false;
         } else if (this.fileSizeBytes != that.fileSizeBytes) {
            return false;
         } else if (!Intrinsics.areEqual(this.durationMs, that.durationMs)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.downloadUrl, that.downloadUrl);
         }
      }
   }

   @Override
   public int hashCode() {
      // Nullable sha256Hex and durationMs hash as 0; id, assetType, mimeType and downloadUrl are
      // dereferenced, so they must be non-null here (fromJson's optString supplies "" rather than
      // null for missing keys).
      var result = this.id.hashCode();
      result = result * 31 + this.assetType.hashCode();
      result = result * 31 + this.mimeType.hashCode();
      int shaHash;
      if (this.sha256Hex == null) {
         shaHash = 0;
      } else {
         shaHash = this.sha256Hex.hashCode();
      }

      result = (result * 31 + shaHash) * 31 + Long.hashCode(this.fileSizeBytes);
      int durationHash;
      if (this.durationMs == null) {
         durationHash = 0;
      } else {
         durationHash = this.durationMs.hashCode();
      }

      int urlHash = this.downloadUrl.hashCode();
      return (result * 31 + durationHash) * 31 + urlHash;
   }

   @Override
   public String toString() {
      return "AssetDef(id=" + this.id + ", assetType=" + this.assetType + ", mimeType=" + this.mimeType + ", sha256Hex=" + this.sha256Hex + ", fileSizeBytes=" + this.fileSizeBytes + ", durationMs=" + this.durationMs + ", downloadUrl=" + this.downloadUrl + ')';
   }
}
